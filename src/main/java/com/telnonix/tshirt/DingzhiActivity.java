/*
 * Customisation screen. Every choice is written to the shared DingzhiDetail.the() object, and the
 * preview is redrawn from it. The style arrives from MainActivity through onKsClick, the icon list
 * through onIconClick and tip changes through changeTips, because onCreate registers this activity
 * as MainActivity's static listener. The colour comes from colorGallery, the position from five
 * buttons and the icon from iconGallery. The tip steps advance from 0 to 1 to 2 to 3 only if
 * something outside first sets step 0. dingzhi() checks style, colour and at least one placed icon
 * before opening the order detail screen.
 */
package com.telnonix.tshirt;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.response.Record;
import com.telnonix.app.TelnonixHttpActivity;
import com.telnonix.app.annotation.Gum;
import com.telnonix.app.util.AppUtils;
import com.telnonix.tshirt.adapter.ColorAdapter;
import com.telnonix.tshirt.adapter.IconAdapter;
import com.telnonix.tshirt.dingzhi.DzDingDanDetailActivity;
import com.telnonix.tshirt.dingzhi.IconSearchActivity;

import java.util.Arrays;
import java.util.List;

import org.nutz.lang.Strings;

/**
 * 我要定制：款式、颜色、位置、图案
 */
public class DingzhiActivity extends TelnonixHttpActivity implements MainActivity.OnItemsClickListner, AdapterView.OnItemClickListener {

	/**
	 * Handler for the action bar's left button and help button, supplied from outside through the
	 * static field below.
	 */
	public static interface OnLeftClickListner {
		public void onLeftClick();

		public void clickHelp();
	}

	/**
	 * Static, so it is shared by every instance. While it is null, the left button does nothing,
	 * and the help button only sets ifhelp.
	 */
	public static OnLeftClickListner onLeftClickListner = null;

	/** 点过帮助 */
	public static boolean ifhelp = false;

	/** 位置：前 后 左袖 右袖 领 */
	private static final String[] TAGS = { "qian", "hou", "zuo", "you", "ling" };
	/**
	 * Parallel to TAGS: index i is where the preview sits for TAGS[i]. For example, zuo at index 2
	 * sits top-left.
	 */
	private static final int[] GRAVITYS = { Gravity.CENTER, Gravity.CENTER, Gravity.LEFT | Gravity.TOP,
			Gravity.RIGHT | Gravity.TOP, Gravity.CENTER_HORIZONTAL | Gravity.TOP };
	/**
	 * Indexed by tipStep. Step 3, or any other value outside 0 to 2, hides the tip.
	 */
	private static final String[] TIPS = { "第一步：点击左上角按钮，选择款式", "第二步：在下方选择颜色", "第三步：选择位置，再点选图案" };

	@Gum(resId = R.id.kuanshi)
	ImageView kuanshi;
	@Gum(resId = R.id.tuan)
	ImageView tuan;
	@Gum(resId = R.id.tips)
	TextView tips;
	@Gum(resId = R.id.btn_qian)
	Button qian;
	@Gum(resId = R.id.btn_hou)
	Button hou;
	@Gum(resId = R.id.btn_zuo)
	Button zuo;
	@Gum(resId = R.id.btn_you)
	Button you;
	@Gum(resId = R.id.btn_ling)
	Button ling;
	@Gum(resId = R.id.gallery_color)
	Gallery colorGallery;
	@Gum(resId = R.id.gallery_icon)
	Gallery iconGallery;
	@Gum(resId = R.id.search)
	Button search;
	@Gum(resId = R.id.price)
	TextView price;
	@Gum(resId = R.id.dingzhi)
	Button dingzhi;

	/**
	 * Built in the same order as TAGS, so a button's index is also its position tag's index.
	 */
	Button[] weiZhiButtons;
	/** 当前位置在TAGS中的下标，未选为-1 */
	int weiZhi = -1;
	/**
	 * -1 until changeTips is called, so no tip advances before that.
	 */
	int tipStep = -1;

	ColorAdapter colorAdapter;
	IconAdapter iconAdapter;
	/**
	 * The full list from the last fetch; groupSize counts within it.
	 */
	List<Record> icons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingzhi);
		actionBar.setTitle("我要定制");
		((TextView) actionBar.getLeft()).setText("菜单");
		actionBar.getRight().setVisibility(View.VISIBLE);
		actionBar.getRight().setImageResource(R.drawable.dingzhi_help);

		weiZhiButtons = new Button[] { qian, hou, zuo, you, ling };
		colorGallery.setOnItemClickListener(this);
		iconGallery.setOnItemClickListener(this);
		// The price reflects whatever the shared DingzhiDetail already holds, which may include
		// earlier choices.
		showPrice();

		// Static registration, so MainActivity's later calls reach the most recently created
		// instance.
		MainActivity.onItemClickListner = this;
	}

	/**
	 * 当前位置，未选时为null
	 */
	public String getCurrentTag() {
		return weiZhi < 0 ? null : TAGS[weiZhi];
	}

	@Override
	public void onClick(View v) {
		// The left and right buttons are handled first and return, so they never reach the
		// position logic.
		if (v.getId() == R.id.left) {
			// 在tab里，左边按钮开关侧边菜单
			if (onLeftClickListner != null) {
				onLeftClickListner.onLeftClick();
			}
			return;
		}
		if (v.getId() == R.id.right) {
			ifhelp = true;
			if (onLeftClickListner != null) {
				onLeftClickListner.clickHelp();
			}
			return;
		}
		// indexOf gives -1 for any other view, which then falls through to the search and order
		// checks.
		int index = Arrays.asList(weiZhiButtons).indexOf(v);
		if (index >= 0) {
			weiZhi = index;
			for (int i = 0; i < weiZhiButtons.length; i++) {
				weiZhiButtons[i].setSelected(i == index);
			}
			// 图案大小随位置变
			if (iconAdapter != null) {
				// iconAdapter is null until the first icon list arrives in onIconClick.
				iconAdapter.notifyDataSetChanged();
			}
			// Switches the preview to the icon saved for the newly chosen position, or hides it.
			showIcon();
		}
		if (v == search) {
			startActivity(IconSearchActivity.class);
		}
		if (v == dingzhi) {
			dingzhi();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DingzhiDetail detail = DingzhiDetail.the();
		if (parent == colorGallery) {
			// colorAdapter exists here because colorGallery gets its adapter only in onKsClick.
			detail.setColor(colorAdapter.getRecord(position));
			showColor();
			if (tipStep == 1) {
				changeTips(2);
			}
		} else if (parent == iconGallery) {
			Record record = iconAdapter.getRecord(position);
			// 有多个颜色的图案先列出它的各个颜色
			if (!iconAdapter.isInMode() && groupSize(record) > 1) {
				// The first tap on a grouped icon only opens its group. For example, an icon whose
				// sort is shared by 3 icons switches the gallery to that group and goes back to
				// item 0; a second tap places the chosen icon.
				iconAdapter.changeMode(record);
				iconAdapter.notifyDataSetChanged();
				iconGallery.setSelection(0);
				return;
			}
			// Checked after grouping, so a group can be browsed before a position is chosen.
			if (weiZhi < 0) {
				showShort("请先选择位置");
				return;
			}
			detail.setWeiZhi(TAGS[weiZhi], record);
			if (iconAdapter.isInMode()) {
				// After placing an icon, the gallery goes back to the full list.
				iconAdapter.resetMode();
				iconAdapter.notifyDataSetChanged();
			}
			showIcon();
			showPrice();
			if (tipStep == 2) {
				changeTips(3);
			}
		}
	}

	/**
	 * A blank sort counts as a group of one. Otherwise the result is the number of fetched icons
	 * sharing the sort, the icon itself included.
	 */
	private int groupSize(Record record) {
		String sort = record.getString("sort");
		if (Strings.isBlank(sort)) {
			return 1;
		}
		int size = 0;
		for (Record icon : icons) {
			if (sort.equals(icon.getString("sort"))) {
				size++;
			}
		}
		return size;
	}

	@Override
	public void onKsClick(Record record) {
		DingzhiDetail detail = DingzhiDetail.the();
		detail.setKuangshi(record);
		actionBar.setTitle(MainActivity.fzlmstr + " " + record.getString("name"));
		iBitmap.display(kuanshi, record.getString("image"));

		// An empty list leaves the colour null, which shows as transparent.
		List<Record> colors = record.getRecordList("colors");
		colorAdapter = new ColorAdapter(this, colors);
		colorGallery.setAdapter(colorAdapter);
		// 默认第一个颜色
		detail.setColor(colors.isEmpty() ? null : colors.get(0));
		showColor();
		showPrice();
		// The tip moves on only if the user is at step 0.
		if (tipStep == 0) {
			changeTips(1);
		}
	}

	@Override
	public void onIconClick(String code) {
		// The result replaces the adapter and the icon list, so any open group mode is lost and
		// groupSize uses the new rows.
		iData.get("/sp/icon/list", new AntsParams("type", code), new RecordResponse(this) {
			@Override
			public void onSuccess(String action, Record result) {
				DingzhiActivity.this.progressBar(true);
				icons = result.getRecordList("rows");
				iconAdapter = new IconAdapter(DingzhiActivity.this, icons);
				iconGallery.setAdapter(iconAdapter);
			}
		});
	}

	@Override
	public void changeTips(int state) {
		tipStep = state;
		// Placing an icon at step 2 sets state 3, which is out of range and therefore hides the
		// tip.
		if (state >= 0 && state < TIPS.length) {
			tips.setText(TIPS[state]);
			tips.setVisibility(View.VISIBLE);
		} else {
			tips.setVisibility(View.GONE);
		}
	}

	private void showColor() {
		Record color = DingzhiDetail.the().getColor();
		// The colour field goes through Color.parseColor, for example "#FF0000"; an unparsable
		// string throws IllegalArgumentException.
		kuanshi.setBackgroundColor(color == null ? Color.TRANSPARENT : Color.parseColor(color.getString("color")));
	}

	/**
	 * 预览当前位置上的图案
	 */
	private void showIcon() {
		Record icon = weiZhi < 0 ? null : DingzhiDetail.the().getWeiZhi(TAGS[weiZhi], true);
		if (icon == null) {
			tuan.setVisibility(View.INVISIBLE);
			return;
		}
		// 前、后用大图，袖子和领用小图
		boolean large = weiZhi < 2;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tuan.getLayoutParams();
		// Indexes 0 and 1 (front and back) use the large size, and the sleeves and collar use the
		// small one.
		params.width = (int) getResources().getDimension(large ? R.dimen.icon_image_size : R.dimen.icon_image_ssize);
		// The preview is kept square.
		params.height = params.width;
		params.gravity = GRAVITYS[weiZhi];
		// Small previews get a 16 dip margin, for example 24 px at density 1.5.
		int margin = large ? 0 : AppUtils.dip2px(this, 16);
		params.setMargins(margin, margin, margin, margin);
		tuan.setLayoutParams(params);
		tuan.setVisibility(View.VISIBLE);
		iBitmap.display(tuan, icon.getString("image"));
	}

	private void showPrice() {
		// Rounds to two decimals. For example, 59.5 shows as 单价：￥59.50.
		price.setText(String.format("单价：￥%.2f", DingzhiDetail.the().sPrice()));
	}

	private void dingzhi() {
		DingzhiDetail detail = DingzhiDetail.the();
		boolean placed = false;
		for (String tag : TAGS) {
			// placed becomes true as soon as any position holds an icon. The checks then run in
			// the order style, colour, icon, so only the first missing step is reported.
			placed = placed || detail.getWeiZhi(tag, true) != null;
		}
		if (detail.getKuangshi() == null) {
			showShort("请先选择款式");
		} else if (detail.getColor() == null) {
			showShort("请先选择颜色");
		} else if (!placed) {
			showShort("请至少选择一个图案");
		} else {
			startActivity(DzDingDanDetailActivity.class);
		}
	}
}
