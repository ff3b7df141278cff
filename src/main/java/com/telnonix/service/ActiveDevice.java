/*
 * Reports the device to a server once per install. active posts device details to the given URL
 * unless a flag in its SharedPreferences store shows that an earlier post succeeded. The callback
 * sets that flag only when the reply code is 1. init must run first to supply the Context used by
 * the store and by defalutParams.
 */
package com.telnonix.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnonix.ants.IData;
import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.response.DataResponse;
import com.telnonix.ants.response.Record;
import com.telnonix.app.util.AppUtils;

public class ActiveDevice {

    // 设备激活状态的存储
    public static String ActiveDevice_INFO_STORE = "_active_info_";
    public static String ActiveDevice_IS = "_is_actived_";
    /**
     * Created only once; later init calls keep the first Context.
     */
    private static ActiveDevice me = null;


    Context context;

    private ActiveDevice(Context context) {
        this.context = context;
    }

    public static ActiveDevice init(Context context) {
        if (me == null) me = new ActiveDevice(context);
        return me;
    }

    public void active(IData iData, String url) {
        active(iData, url, defalutParams());
    }

    public void active(IData iData, String url, AntsParams antsParams) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(ActiveDevice_INFO_STORE, Context.MODE_PRIVATE);
        boolean isActived = sharedPreferences.getBoolean(ActiveDevice_IS, false);

        // A failed or rejected post leaves the flag false, so the next call tries again.
        if (!isActived) iData.post(url, antsParams, new DataResponse<Record>() {
            @Override
            public void onSuccess(String action, Record t) {
                int code = t.getInt("code");

                if (code == 1) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(ActiveDevice_IS, true);
                    editor.commit();
                }
            }
        });
    }

    public AntsParams defalutParams(){
        AntsParams antsParams = new AntsParams();
        antsParams.put("os", AppUtils.androidVersionString());
        antsParams.put("device", AppUtils.androidPhoneTypeString());
        antsParams.put("app", AppUtils.packageInfo(context).versionName);
        antsParams.put("deviceId", AppUtils.deviceId(context));
        return antsParams;
    }
}
