/*
 * Builds a swipeable image viewer from a comma-separated intent extra, with blank entries dropped.
 * The URL list and iBitmap go to an ImageGalleryAdapter, and an anonymous subclass sends each
 * imageUrl lookup to the subclass's oimageUrl. save() takes whatever drawable the selected gallery
 * item holds and writes it as a JPEG into a subfolder of the public pictures directory chosen by
 * selfDir().
 */
package com.telnonix.app.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.telnonix.R;
import com.telnonix.app.TelnonixHttpActivity;
import com.telnonix.widget.adapter.ImageGalleryAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.nutz.lang.Strings;

/**
 * Shows the comma-separated image URLs of the extra displau_urls in a Gallery: each URL first,
 * then the one oimageUrl names. 保存 writes the image on show into Pictures/selfDir().
 */
public abstract class TelnonixImageViewerActivity extends TelnonixHttpActivity {

	protected Gallery gallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telnonix___image_viewer);
		actionBar.setTitle("查看图片");
		actionBar.rightTextAction("保存").setOnClickListener(this);
		gallery = (Gallery) findViewById(R.id.gallery);
		// Blank pieces are dropped, so ",a,,b," yields two URLs.
		String[] urls = Strings.splitIgnoreBlank(getIntent().getStringExtra("displau_urls"), ",");
		gallery.setAdapter(new ImageGalleryAdapter(this, urls, iBitmap) {
			@Override
			public String imageUrl(int position, String ourl) {
				return oimageUrl(position, ourl);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The save action added in onCreate is recognised by its R.id.right id.
		if (v.getId() == R.id.right) {
			save();
		}
	}

	/**
	 * Writes the bitmap on show as JPEG into Pictures/selfDir().
	 */
	protected void save() {
		// There is no selected view when the gallery is empty. A view that holds no bitmap-backed
		// drawable yet is rejected with a message instead of being saved.
		ImageView view = (ImageView) gallery.getSelectedView();
		Drawable drawable = view == null ? null : view.getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			showShort("图片尚未加载完成");
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), selfDir());
		// The result of mkdirs is not checked. If the folder still does not exist, opening the
		// stream throws and the failure message is shown.
		dir.mkdirs();
		// Named by the current milliseconds, so successive saves get different names unless they
		// fall in the same millisecond.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			showLong("图片已保存到" + file.getAbsolutePath());
		} catch (IOException e) {
			showShort("保存失败");
		}
	}

	/**
	 * The URL to load after the one given, or blank for none.
	 */
	protected abstract String oimageUrl(int position, String url);

	/**
	 * The folder under the pictures folder that saved images go into.
	 */
	protected abstract String selfDir();

}
