/*
 * Activity base that lets the user attach up to max images, shown as a row of thumbnails, each
 * backed by its own cache file. step wires up the row and its add button, bootsrap. Tapping the
 * add button creates a thumbnail and its file, then offers gallery or camera. Tapping an existing
 * thumbnail also offers delete. onActivityResult fills the file and calls onImagePicked or
 * onImageCroped. compress, thumb and cropImage all work on the file of currentImageView.
 */
package com.telnonix.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnonix.app.TelnonixHttpActivity;
import com.telnonix.app.dialog.TelnonixProgress;
import com.telnonix.app.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.nutz.lang.Streams;

public class TelnonixImageAwareActivity extends TelnonixHttpActivity implements
		AdapterView.OnItemClickListener {

	Dialog toast;

	protected TelnonixProgress telnonixProgress;

	/**
	 * Maps each thumbnail view to its backing file. The map's size is the image count that is
	 * compared with max.
	 */
	protected Map<ImageView, File> files = new HashMap<ImageView, File>();

	protected LinearLayout imagesArea;
	protected ImageView bootsrap;

	public final static int PICK_IMAGE = 44678;

	public final static int CAPTURE_IMAGE = 44679;

	public final static int CROP_IMAGE = 44680;

	/**
	 * Scratch copy used as the crop input, because the crop writes its output over the current
	 * image's file.
	 */
	protected File temp = null;

	/**
	 * Incremented before each new file, so names start at _telnonix_upload0.jpg.
	 */
	protected int currentIndex = -1;

	protected ImageView currentImageView;

	protected String[] items = new String[] { "相册", "拍照" };

	protected boolean croped = false;

	protected int max = 0;

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == bootsrap) {
			// files.size() is checked before the new file is added. After createTempImageFile the
			// count can reach max, and the add button is then hidden.
			if (files.size() < max) {
				bootsrap.setVisibility(View.VISIBLE);
				currentImageView = new ImageView(this);
				currentImageView.setTag(files.size());
				currentImageView
						.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
				// Inserted just before the last child and sized like the add button, which assumes
				// the add button is the last child of imagesArea.
				imagesArea.addView(currentImageView,
						imagesArea.getChildCount() - 1, bootsrap
								.getLayoutParams());
				currentImageView.setOnClickListener(speClickListener);
				if (createTempImageFile()) {
					if (files.size() == max) {
						bootsrap.setVisibility(View.INVISIBLE);
					}
					pick();
				}
			} else {
				bootsrap.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Tapping an existing thumbnail makes it current and offers the three-item chooser that
	 * includes delete.
	 */
	protected View.OnClickListener speClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currentImageView = (ImageView) v;
			pick(true);
		}
	};

	/**
	 * Removes thumbnails that are no longer keys in files, such as one just deleted, and shows the
	 * add button again once the count is below max.
	 */
	protected void reloadImages() {
		for (int i = 0; i < imagesArea.getChildCount(); i++) {
			View view = imagesArea.getChildAt(i);
			if (view == bootsrap)
				continue;
			if (view instanceof ImageView) {
				ImageView image = (ImageView) view;
				if (files.keySet().contains(image))
					continue;
				else
					imagesArea.removeView(image);
			}
		}
		if (files.keySet().size() < max) {
			bootsrap.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Must be called before any click, because onClick and reloadImages read imagesArea, bootsrap
	 * and max.
	 */
	protected void step(LinearLayout imagesArea, ImageView bootsrap, int max) {
		this.imagesArea = imagesArea;
		this.bootsrap = bootsrap;
		this.max = max;
		this.bootsrap.setOnClickListener(this);
	}

	/**
	 * Deletes the files on disk but leaves the map entries and the views in place; only the name
	 * counter restarts.
	 */
	protected void clearFiles() {
		for (File file : files.values()) {
			if (file.exists()) {
				file.delete();
			}
		}
		currentIndex = -1;
	}

	/**
	 * Rewrites the current file as a JPEG at the given quality, downsampled to about screen size.
	 * The sample size is the larger of the rounded height and width ratios: a 4000x3000 image on a
	 * 1080x1920 screen gives ratios 2 and 4, so the sample size is 4.
	 */
	protected void compress(int quality) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 只解析图片的大小
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(files.get(currentImageView).getPath(), opts);

		int w = AppUtils.getScreenWidth(this);
		int h = AppUtils.getScreenHeight(this);
		int hh = opts.outHeight;// 图片实际高度
		int ww = opts.outWidth;// 图片实际宽度
		int sampleSize = 1;
		if (ww > w || hh > h) {
			int heightRatio = Math.round((float) hh / (float) h);
			int widthRatio = Math.round((float) ww / (float) w);
			if (heightRatio < widthRatio) {
				sampleSize = widthRatio;
			} else {
				sampleSize = heightRatio;
			}
		}
		opts.inSampleSize = sampleSize;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(files.get(currentImageView)
				.getPath(), opts);
		try {
			FileOutputStream fos = new FileOutputStream(files
					.get(currentImageView));
			bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the current image sampled down to about currentImageView's size. The view needs a
	 * non-zero width and height.
	 */
	protected Bitmap thumb(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 只解析图片的大小
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(files.get(currentImageView).getPath(), opts);

		int w = currentImageView.getWidth();
		int h = currentImageView.getHeight();
		int hh = opts.outHeight;// 图片实际高度
		int ww = opts.outWidth;// 图片实际宽度
		int sampleSize = 1;
		// Uses the same rule as compress but against the view size: a 1200x900 image in a 300x300
		// view gives ratios 3 and 4, so it is decoded at a quarter of each dimension.
		if (ww > w || hh > h) {
			int heightRatio = Math.round((float) hh / (float) h);
			int widthRatio = Math.round((float) ww / (float) w);
			if (heightRatio < widthRatio) {
				sampleSize = widthRatio;
			} else {
				sampleSize = heightRatio;
			}
		}
		opts.inSampleSize = sampleSize;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(files.get(currentImageView)
				.getPath(), opts);
	}

	/**
	 * Each call takes the next numbered name in the external cache dir, replaces any leftover file
	 * with that name, and maps the new file to currentImageView. On an IOException the counter
	 * still advances, nothing is mapped, and the method returns false.
	 */
	protected boolean createTempImageFile() {
		currentIndex++;
		File file = new File(AppUtils.getExternalCacheDir(this.getBaseContext()),
				"_telnonix_upload" + currentIndex + ".jpg");
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
			files.put(currentImageView, file);
			return true;
		} catch (IOException e) {
		}
		return false;
	}

	/**
	 * Copies the current image into temp, then asks the system crop activity to read temp and
	 * write the cropped result over the current image's file. width and height set the output
	 * size, and x and y set the aspect ratio.
	 */
	public void cropImage(int width, int height, int x, int y) {

		final Intent in = new Intent("com.android.camera.action.CROP");
		try {
			Streams.writeAndClose(Streams.fileOut(temp),
					new FileInputStream(files.get(currentImageView)));

			in.setDataAndType(Uri.fromFile(temp), "image/*");
			in.putExtra("crop", "true");
			in.putExtra("outputX", width);
			in.putExtra("outputY", height);
			in.putExtra("aspectX", x);
			in.putExtra("aspectY", y);
			in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(files
					.get(currentImageView)));
			in.putExtra("return-data", false);
			startActivityForResult(in, CROP_IMAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CROP_IMAGE) {
				onImageCroped(files.get(currentImageView));
			}
			// The camera has already written into the current file through EXTRA_OUTPUT, so no
			// copy is needed here.
			if (requestCode == CAPTURE_IMAGE) {
				onImagePicked(files.get(currentImageView));
			}
			if (requestCode == PICK_IMAGE) {
				// A gallery pick returns a content URI, whose bytes are streamed into the current
				// file in 512-byte chunks before onImagePicked runs.
				if (result != null) {
					Uri uri = result.getData();
					File target = files.get(currentImageView);
					ContentResolver cr = this.getContentResolver();

					// 将选中的图片复制到目标文件
					InputStream is = null;
					OutputStream op = null;
					try {
						is = cr.openInputStream(uri);
						op = new FileOutputStream(target);

						byte[] buffer = new byte[512];
						int len;
						while ((len = is.read(buffer)) != -1) {
							op.write(buffer, 0, len);
						}
						op.flush();
						is.close();
						op.close();
						onImagePicked(target);
					} catch (Exception e) {
						showShort("图片读取失败");
					} finally {
						Streams.safeClose(is);
						Streams.safeClose(op);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		temp = new File(
				AppUtils.getExternalCacheDir(this.getBaseContext()),
				"_telnonix_uploadtemp.jpg");
	}

	@Override
	public void progressBar(boolean isHidde) {
		// When isHidde is true, the upload dialog is dismissed. When it is false, the dialog is
		// created once and then reused.
		if (isHidde) {
			if (toast != null)
				toast.dismiss();
		} else {
			if (toast == null) {
				toast = toastDialog("上传中...");
			}
			toast.show();
		}
	}

	public void onImageCroped(File file) {
		Log.d("TelnonixImageAwareActivity", "Croped:" + file.getName() + "[" + file.length() + "B]");
		croped = true;
	}

	public void onImagePicked(File file) {
		if (file != null && file.exists())
			Log.d("TelnonixImageAwareActivity", "Picked:" + file.getName() + "[" + file.length() + "B]");
	}

	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view,
			int position, long id) {
		// Positions follow the chooser labels: 0 is gallery, 1 is camera and 2 is delete. Delete
		// is offered only by pick(boolean).
		if (position == 0) {
			Intent in = new Intent(Intent.ACTION_GET_CONTENT);
			in.setType("image/*");
			in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(files
					.get(currentImageView)));
			in.putExtra("return-data", false);
			startActivityForResult(in, PICK_IMAGE);
		} else if (position == 2) {
			files.remove(currentImageView);
			reloadImages();
		} else {
			Intent in = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(files
					.get(currentImageView)));
			startActivityForResult(in, CAPTURE_IMAGE);
		}
	}

	protected void pick() {
		croped = false;
		choice("选择一张图片",
				new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, items), this);
	}

	protected void pick(boolean del) {
		croped = false;
		choice("选择一张图片",
				new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, new String[] {
								"相册", "拍照", "删除" }), this);
	}

}
