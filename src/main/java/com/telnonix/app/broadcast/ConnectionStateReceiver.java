/*
 * Network change receiver that records in shared static fields on Ants whether an active network
 * exists and, if so, its type.
 */
package com.telnonix.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.util.Log;

import com.telnonix.ants.Ants;
import com.telnonix.app.util.AppUtils;

/**
 * 网络连接广播
 * 
 */
public class ConnectionStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo net = AppUtils.activeNetworkInfo(context);
		boolean ok = net != null;
		// With no active network nettype is left untouched, so it keeps the type of the last
		// connection.
		if (ok) Ants.nettype = net.getType();
		Ants.isConnect = ok;
		Log.d("ConnectionStateReceiver", "网络连接：" + (ok ? "有效" : "无效"));
	}
}
