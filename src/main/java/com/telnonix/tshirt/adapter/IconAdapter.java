/*
 * Adapter for the icon Gallery in DingzhiActivity. The constructor sorts records into a large list
 * and a small list by "size", and groups records that share a non-blank "sort" into colorsMap.
 * Only the first record of each group enters the display lists. While changeMode has picked a
 * group, count and items come from that group's list instead. Outside that mode, the activity's
 * current tag chooses between the large and small lists, and getView sizes each image to match.
 */
package com.telnonix.tshirt.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telnonix.ants.response.Record;
import com.telnonix.app.util.AppUtils;
import com.telnonix.tshirt.DingzhiActivity;
import com.telnonix.tshirt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nutz.lang.Strings;

public class IconAdapter extends BaseAdapter {
	private List<Record> showLargeData;
	private List<Record> showSmallData;
	private Map<String, List<Record>> colorsMap;
	private List<Record> colorMode;
	private DingzhiActivity activity;

	public IconAdapter(DingzhiActivity activity, List<Record> data) {
		this.activity = activity;

		this.colorsMap = new HashMap<String, List<Record>>();
		this.showLargeData = new ArrayList<Record>();
		this.showSmallData = new ArrayList<Record>();
		// 对数据进行初始化，自动
		for (Record record : data) {
			// A record with a blank "sort" stands alone and is placed only by its size.
			String group = record.getString("sort");
			if (Strings.isBlank(group)) {
				// 正常显示
				String size = record.getString("size");
				// "A" goes in both lists, "L" only in the large list and "S" only in the small
				// list. Any other size goes in neither.
				if ("A".equals(size)) {
					this.showLargeData.add(record);
					this.showSmallData.add(record);
				}
				if ("L".equals(size))
					this.showLargeData.add(record);
				if ("S".equals(size))
					this.showSmallData.add(record);
			} else {
				// 判断有没有
				if (colorsMap.containsKey(group)) {
					List<Record> cList = colorsMap.get(group);
					cList.add(record);
				} else {
					String size = record.getString("size");
					if ("A".equals(size)) {
						this.showLargeData.add(record);
						this.showSmallData.add(record);
					}

					if ("L".equals(size))
						this.showLargeData.add(record);
					if ("S".equals(size))
						this.showSmallData.add(record);

					// For example, X (sort g, size A) followed by Y (sort g, size L) puts X in
					// both display lists and sets colorsMap[g] = [X, Y].
					List<Record> cList = new ArrayList<Record>();
					cList.add(record);
					colorsMap.put(group, cList);
				}
			}
		}
	}

	@Override
	public int getCount() {
		// The color-mode list takes priority. Otherwise the size of the list chosen by isLarge is
		// used.
		return (colorMode != null) ? colorMode.size() : (isLarge() ? showLargeData.size() : showSmallData.size());
	}

	public boolean isLarge() {
		// A null tag, "qian" or "hou" selects large. Any other tag selects small.
		return activity.getCurrentTag() == null || "qian".equals(activity.getCurrentTag())
				|| "hou".equals(activity.getCurrentTag());
	}

	public void changeMode(Record record) {
		// A record whose "sort" is not a group key leaves color mode, just as resetMode does.
		boolean exists = colorsMap.containsKey(record.get("sort"));
		if (exists)
			colorMode = colorsMap.get(record.get("sort"));
		else
			colorMode = null;
	}

	public void resetMode() {
		colorMode = null;
	}

	public boolean isInMode() {
		return colorMode != null;
	}

	public boolean isColorMode(Record record) {

		// Tells whether a record heads a group. A null record gives false.
		return record == null ? false : colorsMap.containsKey(record.get("sort"));
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {

			view = activity.getLayoutInflater().inflate(R.layout.cell_icon, null);
			view.setLayoutParams(new Gallery.LayoutParams(AppUtils.dip2px(activity, 240),
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// 获取对象
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
		Record item = getRecord(position);
		// 计算
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		// Large and small modes set a square image and a bottom margin from different dimension
		// resources.
		if (isLarge()) {
			params.width = (int) activity.getResources().getDimension(R.dimen.icon_image_size);
			params.height = params.width;
			params.bottomMargin = (int) activity.getResources().getDimension(R.dimen.icon_image_mg);
		} else {
			params.width = (int) activity.getResources().getDimension(R.dimen.icon_image_ssize);
			params.height = params.width;
			params.bottomMargin = (int) activity.getResources().getDimension(R.dimen.icon_image_smg);
		}
		imageView.setLayoutParams(params);
		// 显示位图
		activity.bitmap().display(imageView, item.getString("image"));

		return view;
	}

	public Record getRecord(int position) {
		Record item = null;
		// Follows the same order as getCount. It returns null when the chosen display list is
		// empty.
		if (colorMode != null) {
			item = colorMode.get(position);
		} else {
			if (isLarge()) {
				if (showLargeData.size() != 0)
					item = showLargeData.get(position);
			} else {
				if (showSmallData.size() != 0)
					item = showSmallData.get(position);
			}
		}
		return item;
	}
}
