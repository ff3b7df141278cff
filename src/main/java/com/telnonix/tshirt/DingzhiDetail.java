/*
 * A single shared record of the shirt being customised: the chosen style, the colour and a map
 * from position tag to the graphic placed there, all read and written through the() from anywhere
 * in the app.
 */
package com.telnonix.tshirt;

import com.telnonix.ants.response.Record;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前的定制：款式、颜色和各位置（qian/hou/zuo/you/ling）上放的图案
 */
public class DingzhiDetail {
	private static DingzhiDetail detail = new DingzhiDetail();

	private Record kuangshi = null;
	private Record color = null;
	private Map<String, Record> weiZhi = new HashMap<String, Record>();

	public static DingzhiDetail the() {
		return detail;
	}

	public Record getKuangshi() {
		return kuangshi;
	}

	public void setKuangshi(Record kuangshi) {
		this.kuangshi = kuangshi;
	}

	public Record getColor() {
		return color;
	}

	public void setColor(Record color) {
		this.color = color;
	}

	/**
	 * 在位置tag放上图案
	 */
	public void setWeiZhi(String tag, Record icon) {
		weiZhi.put(tag, icon);
	}

	/**
	 * 位置tag上放的图案（image、price），没放时为null。调用方都传true。
	 */
	public Record getWeiZhi(String tag, boolean placed) {
		return weiZhi.get(tag);
	}

	/**
	 * 单价：款式价格加上已放图案的价格
	 */
	public double sPrice() {
		// The price is the style's price plus every placed graphic's price, for example 59 + 10 +
		// 15 = 84; the colour never enters it, and a position given a second graphic replaces the
		// first, so it is counted once.
		double price = kuangshi == null ? 0 : kuangshi.getDouble("price");
		for (Record icon : weiZhi.values()) {
			price += icon.getDouble("price");
		}
		return price;
	}
}
