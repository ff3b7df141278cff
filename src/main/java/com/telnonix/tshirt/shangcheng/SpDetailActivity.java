/*
 * Shows one product by id. It loads the detail record, binds its fields to the annotated views and
 * renders the HTML description in a web view nested in the scroll view. It also offers buy and
 * favourite actions. The loaded record is kept in data, from which the buy button forwards name,
 * price, image and stock to the purchase screen. Favourite state is read from ShoucangStore and
 * written to it, keyed by the product id.
 */
package com.telnonix.tshirt.shangcheng;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.response.Record;
import com.telnonix.app.annotation.Gum;
import com.telnonix.app.gum.Gums;
import com.telnonix.tshirt.MyScrollView;
import com.telnonix.tshirt.MyWebView;
import com.telnonix.tshirt.NestScrollViewActivity;
import com.telnonix.tshirt.R;
import com.telnonix.tshirt.RecordResponse;
import com.telnonix.tshirt.store.ShoucangStore;

public class SpDetailActivity extends NestScrollViewActivity {
	@Gum(resId = R.id.scrollView1)
	MyScrollView msv;
	@Gum(resId = R.id.webView1)
	MyWebView mwv;
	@Gum(jsonField = "image", resId = R.id.imageView1)
	ImageView imageView;
	@Gum(jsonField = "name", resId = R.id.textView1)
	TextView name;
	@Gum(jsonField = "price", resId = R.id.textView3)
	TextView jiaGe;
	@Gum(jsonField = "xlno", resId = R.id.textView8)
	TextView xiaoLiang;
	@Gum(jsonField = "kcno", resId = R.id.textView10)
	TextView kuCun;
	@Gum(resId = R.id.textView6)
	TextView jianJie;
	@Gum(resId = R.id.button1)
	Button gouMai;
	@Gum(resId = R.id.textView5)
	TextView pingJia;
	@Gum(resId = R.id.imageView2)
	ImageButton shoucang;
	@Gum(resId = R.id.imageView3)
	ImageView tuiJian;
	Record data;
	int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shangpinxiangqing);
		actionBar.setTitle("商品详情");
		Intent intent = getIntent();
		// The id is -1 when no extra is given; the value is still used for the favourite lookup
		// and the detail request.
		id = intent.getIntExtra("id", -1);
		shoucang.setOnClickListener(this);
		// An already stored product shows the filled favourite icon before any request is made.
		if (ShoucangStore.me().isStore(id)) {
			shoucang.setImageResource(R.drawable.shoucang2);
		}

		// %d in the path is filled with id, the argument passed after the callback.
		iData.get("/sp/sc/detail?id=%d", new RecordResponse(this) {
			@Override
			public void onSuccess(String actionName, Record t) {
				SpDetailActivity.this.progressBar(true);
				data = pre(actionName, t);
				if (data != null) {
					// An istj value of "Y" shows the recommendation badge; any other value hides
					// it.
					if (data.getString("istj").equals("Y")) {
						tuiJian.setVisibility(View.VISIBLE);
					} else {
						tuiJian.setVisibility(View.GONE);
					}
					// Fills each view whose jsonField matches a key in data, such as image, name,
					// price, xlno and kcno.
					Gums.dumpData(SpDetailActivity.this, SpDetailActivity.this, data, null);
					// The base URL comes from the imageHost setting, so relative links in the
					// description resolve against that host; a fixed default is used when the
					// setting is unset.
					mwv.loadDataWithBaseURL(getSharedPreferences("Setting", MODE_PRIVATE).getString("imageHost", "http://203.0.113.10:8080"), data.getString("description"), "text/html",
							"utf-8", null);
				}
			}
		}, id);
		gouMai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Nothing happens until the detail record has loaded, because data is assigned
				// only in the detail response.
				if (data == null)
					return;
				Intent intent = new Intent(SpDetailActivity.this, DingDanDetailActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("image", data.getString("image"));
				intent.putExtra("price", data.getDouble("price"));
				intent.putExtra("name", data.getString("name"));
				intent.putExtra("kcno", data.getInt("kcno"));
				startActivity(intent);
			}
		});
		// The page background shows behind the web content.
		mwv.setBackgroundColor(Color.TRANSPARENT);
		makeNest(msv, mwv);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == shoucang) {
			// Only a product not yet stored is posted, with flag Y; pressing it again once stored
			// just shows a notice.
			if (!ShoucangStore.me().isStore(id)) {
				iData.post("/sp/share/soucang", new AntsParams("scSpId", id, "flag", "Y"),
						new RecordResponse() {
					@Override
					public void onSuccess(String actionName, Record t) {
						if (prePost(actionName, t) == SUCCESS) {
							shoucang.setImageResource(R.drawable.shoucang2);
							// The local store is updated only after the server reports success, so
							// a failed post leaves the product unstored and a later press tries
							// again.
							ShoucangStore.me().store(id);
						}
					}
				});
			} else {
				showShort("已收藏");
			}
		}
	}

}
