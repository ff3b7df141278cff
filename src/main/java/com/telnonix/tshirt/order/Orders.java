/*
 * Maps the short order status and type codes declared in the nested interfaces to display labels;
 * any code that matches no constant, null included, gives an empty string.
 */
package com.telnonix.tshirt.order;

public class Orders {
	public static String orderStatus(String status) {
		if (Status.DFK.equals(status)) {
			return "待付款";
		}
		if (Status.YQX.equals(status)) {
			return "已取消";
		}
		if (Status.DFH.equals(status)) {
			return "已付款,待发货";
		}
		if (Status.YFH.equals(status)) {
			return "已发货,待收货";
		}
		if (Status.YSH.equals(status)) {
			return "已收货";
		}
		return "";
	}

	public static String orderType(String type) {
		if (Type.SC.equals(type)) {
			return "商城";
		}
		if (Type.DZ.equals(type)) {
			return "定制";
		}
		return "";
	}

	public static interface Status {
		/**
		 * 待付款
		 */
		String DFK = "DFK";
		/**
		 * 已取消
		 */
		String YQX = "YQX";
		/**
		 * 待发货
		 */
		String DFH = "DFH";
		/**
		 * 已发货
		 */
		String YFH = "YFH";
		/**
		 * Status after delivery is received, shown by orderStatus as 已收货.
		 */
		String YSH = "YSH";
	}

	public static interface Type {
		String SC = "SC";
		String DZ = "DZ";
	}
}
