/*
 * Supplies a gallery with one full-size image view per string in the array. Each view is first
 * loaded from its own string with the white color resource, then, if the subclass returns a
 * non-blank URL for that position, loaded again from that URL. A new view is built only when no
 * recycled one is passed in.
 */
package com.telnonix.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.telnonix.R;
import com.telnonix.ants.IBitmap;
import com.telnonix.widget.image.ScaleImageView;

import org.nutz.lang.Strings;

/**
 * 图片展示适配器
 */
public abstract class ImageGalleryAdapter extends BaseAdapter {
    private Context context;
    private String[] mItems;
    private IBitmap iBitmap;

    public ImageGalleryAdapter(Context context, String[] data, IBitmap iBitmap) {
        this.context = context;
        this.mItems = data;
        this.iBitmap = iBitmap;
    }

    @Override
    public int getCount() {
        // A null array counts as an empty gallery.
        return mItems != null ? mItems.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ScaleImageView view = new ScaleImageView(context);
            // Both dimensions fill the parent.
            view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
            convertView = view;
        }
        String ourl = (String) getItem(position);
        iBitmap.display(convertView, ourl, R.color.white);
        // A null or blank result skips the second load and keeps the first image shown.
        String url = imageUrl(position, ourl);
        if (!Strings.isBlank(url))
            iBitmap.display(convertView, url);
        return convertView;
    }

    /**
     * 在原图之后再加载显示的图片URL，为空则不再加载
     */
    public abstract String imageUrl(int position, String ourl);
}
