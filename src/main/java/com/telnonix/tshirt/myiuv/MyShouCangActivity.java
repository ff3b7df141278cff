/*
 * Shows the user's favourites list, loaded from the "/sp/sc/soucang" action, with one row per
 * product showing image, name and price. Before the rows reach the base list, preDatas records
 * each product id in the shared ShoucangStore, so the store holds every product the server
 * returned. Tapping a row opens SpDetailActivity for that product.
 */
package com.telnonix.tshirt.myiuv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnonix.ants.response.Record;
import com.telnonix.app.activity.TelnonixRefreshListActivity;
import com.telnonix.app.activity.MapEntityView;
import com.telnonix.app.annotation.Gum;
import com.telnonix.tshirt.R;
import com.telnonix.tshirt.shangcheng.SpDetailActivity;
import com.telnonix.tshirt.store.ShoucangStore;

import java.util.List;

public class MyShouCangActivity extends TelnonixRefreshListActivity {

	@Override
	protected List<Record> preDatas(List<Record> datas) {
		final ShoucangStore store = ShoucangStore.me();
		for (Record r : datas) {
			int spId = r.getInt("id");
			// The isStore check skips ids already held, so a refresh that returns the same
			// products calls store only for the new ones.
			if (!store.isStore(spId)) {
				store.store(spId);
			}
		}
		return super.preDatas(datas);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setTitle("我的收藏");
	}

	@Override
	public void config() {
		listAction = "/sp/sc/soucang";
	}

	@Override
	public MapEntityView bronItemView() {
		return new MapEntityView(this, R.layout.cell_mf_wdsc, this) {
			@Gum(resId = R.id.imageView1, jsonField = "image")
			ImageView imageView;
			@Gum(resId = R.id.textView1, jsonField = "name")
			TextView name;
			@Gum(resId = R.id.textView3, jsonField = "price")
			TextView price;

			@Override
			public void onClick(View v) {

			}
		};
	}

	/**
	 * 跳转到商品详情界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Record map = listAdapter.getItem(position);
		int ids = map.getInt("id");
		Intent intent = new Intent(MyShouCangActivity.this,
				SpDetailActivity.class);
		// The product id goes under the "id" extra, the same record field that preDatas reads.
		intent.putExtra("id", ids);
		startActivity(intent);
	}

}
