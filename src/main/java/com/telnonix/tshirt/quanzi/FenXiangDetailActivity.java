/*
 * Lets the user write a share with text and picked images, then posts it to the share endpoint.
 * The parent activity handles image picking and fills the files map that the publish click reads.
 * After each pick, compress(80) is applied and the picked image's thumbnail is shown in the
 * current image view. Posting needs at least one image. On a successful response, the server's msg
 * is shown and the screen closes.
 */
package com.telnonix.tshirt.quanzi;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.response.Record;
import com.telnonix.app.activity.TelnonixImageAwareActivity;
import com.telnonix.app.annotation.Gum;
import com.telnonix.tshirt.R;
import com.telnonix.tshirt.RecordResponse;

import java.io.File;
import java.util.Collection;

public class FenXiangDetailActivity extends TelnonixImageAwareActivity {
	@Gum(resId = R.id.imageView1)
	ImageView imageView;
	@Gum(resId = R.id.editText1)
	EditText editText;
	@Gum(resId = R.id.linearLayout1)
	LinearLayout linearLayout;
	@Gum(resId = R.id.button1)
	Button faBu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fenxiangxiangqin);
		actionBar.setTitle("分享");
		step(linearLayout, imageView, 3);
		faBu.setOnClickListener(this);
	}

	@Override
	public void onImagePicked(File file) {
		super.onImagePicked(file);
		compress(80);
		currentImageView.setImageBitmap(thumb(file));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == faBu) {
			String content = editText.getText().toString();
			Collection<File> fs = files.values();
			if (fs.size() != 0) {
				AntsParams params = new AntsParams();
				params.put("content", content);
				int idx = 0;
				for (File f : fs) {
					// Each image gets its own key, photo@0, photo@1 and so on, in the order that
					// files.values() iterates.
					params.put("photo@" + idx, f, null);
					idx++;
				}
				iData.post("/qz/share/add", params, new RecordResponse(this) {

					@Override
					public void onSuccess(String actionName, Record t) {
						// The message is shown and the screen closes only when prePost reports
						// SUCCESS; otherwise the screen stays open with its input.
						if (prePost(actionName, t) == SUCCESS) {
							FenXiangDetailActivity.this.showShort(t.getString("msg"));
							FenXiangDetailActivity.this.finish();
						}
					}
				});
			} else {
				showLong("未添加图片");
			}
		}
	}

}
