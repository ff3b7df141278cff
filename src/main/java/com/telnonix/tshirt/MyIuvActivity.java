/*
 * Shows the signed-in user's profile and routes to the settings, order, address, favorites and
 * edit screens. userInfo switches the layout between signed-in and signed-out states and fills the
 * annotated views from the stored user info; it runs at creation and again on every login
 * broadcast. Changing the portrait runs pick, then a 120 by 120 crop, then an upload, then updates
 * both the image and the saved user info. Name and phone edits come back through onActivityResult.
 */
package com.telnonix.tshirt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnonix.ants.impl.display.Displays;
import com.telnonix.ants.impl.display.RoundBitmap;
import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.response.Record;
import com.telnonix.app.activity.TelnonixImageAwareActivity;
import com.telnonix.app.annotation.Gum;
import com.telnonix.app.annotation.Image;
import com.telnonix.app.gum.Gums;
import com.telnonix.service.Accounts;
import com.telnonix.service.UnLoginException;
import com.telnonix.tshirt.myiuv.DingDanGuanLiActivity;
import com.telnonix.tshirt.myiuv.MyQuanziActivity;
import com.telnonix.tshirt.myiuv.MyShouCangActivity;
import com.telnonix.tshirt.myiuv.ShAddressActivity;
import com.telnonix.tshirt.myiuv.SheZhiActivity;
import com.telnonix.tshirt.myiuv.XiuGaiNameActivity;
import com.telnonix.tshirt.myiuv.XiuGaiPasswordActivity;
import com.telnonix.tshirt.myiuv.XiuGaiPhoneActivity;

import java.io.File;

public class MyIuvActivity extends TelnonixImageAwareActivity{

	/**
	 * Extra key under which the edit screens return their new value.
	 */
	public static final String RE_VALUE = "_value_";
	/**
	 * Request codes that tell onActivityResult whether a phone number or a nickname came back.
	 */
	public static final int RE_PHONE = 44688;
	public static final int RE_NIKE = 44689;

	/**
	 * jsonField names the user-info key whose value Gums.dumpData writes into the view; fields
	 * with only a resId are not filled from user info.
	 */
	@Gum(resId =  R.id.touxiang,jsonField = "portrait")
	@Image(display = RoundBitmap.class)
	ImageView imageView;
	
	@Gum(resId = R.id.textView1,jsonField = "phone")
	TextView phone;
	
	@Gum(resId = R.id.name,jsonField = "name")
	TextView nick;
	
	@Gum(resId = R.id.ggmm)
	Button password;
	
	@Gum(resId = R.id.denglu)
	Button denglu;
	
	@Gum(resId = R.id.phoneLayout)
	RelativeLayout phoneLayout;

	@Gum(resId = R.id.ggnc)
	Button name;
	
	@Gum(resId = R.id.fxjl)
	Button fxjl;
	
	@Gum(resId = R.id.ddgl)
	Button ddgl;
	
	@Gum(resId = R.id.shdzgl)
	Button shdzgl;
	
	@Gum(resId = R.id.wodeshoucang)
	Button wdsc;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mf);
		
		actionBar.setTitle("");
		actionBar.getLeft().setVisibility(View.INVISIBLE);
		actionBar.getRight().setVisibility(View.VISIBLE);
		actionBar.getRight().setImageResource(R.drawable.icon_set);
		
		// The avatar is both a click target and the base class's currentImageView.
		imageView.setOnClickListener(this);
		this.currentImageView = imageView;
		
		phoneLayout.setOnClickListener(this);
		
		// Runs once now and again from the login receiver, so signing in from elsewhere refreshes
		// this screen.
		userInfo();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Accounts.BURRO_LOGIN_ACTION);
		login = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				userInfo();
			}
		};
		
		registerReceiver(login, intentFilter);
	}
	
	BroadcastReceiver login;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(login!=null)unregisterReceiver(login);
	}
	
	
	private void userInfo(){
		try {
			// userView throws UnLoginException when no one is signed in, which sends control to
			// the catch branch and the signed-out layout.
			Accounts.UserView userView = Accounts.me(this).userView();
			
			denglu.setVisibility(View.INVISIBLE);
			this.findViewById(R.id.include1).setVisibility(View.VISIBLE);
			phoneLayout.setVisibility(View.VISIBLE);
			this.findViewById(R.id.include3).setVisibility(View.VISIBLE);
			
			Gums.dumpData(this, this, userView.getUserInfo(), null);
		} catch (UnLoginException e) {
			nick.setText("未登陆");
			phone.setText("");
			imageView.setImageDrawable(null);
			denglu.setVisibility(View.VISIBLE);
			this.findViewById(R.id.include1).setVisibility(View.INVISIBLE);
			phoneLayout.setVisibility(View.INVISIBLE);
			this.findViewById(R.id.include3).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Independent checks rather than else-if; each view matches at most one of them, and the
		// settings button is matched by its id.
		if(v.getId() == R.id.right){
			startActivity(SheZhiActivity.class);
		}
		if(v == password){
			startActivity(XiuGaiPasswordActivity.class);
		}
		if(v == name){
			Intent intent = new Intent();
			intent.setClass(this, XiuGaiNameActivity.class);
			startActivityForResult(intent, RE_NIKE);
		}
		if(v == phoneLayout){
			Intent intent = new Intent();
			intent.setClass(this, XiuGaiPhoneActivity.class);
			startActivityForResult(intent, RE_PHONE);
		}
		
		if(v == fxjl){
			startActivity(MyQuanziActivity.class);
		}
		
		if(v == ddgl){
			startActivity(DingDanGuanLiActivity.class);
		}
		
		if(v == shdzgl){
			startActivity(ShAddressActivity.class);
		}
		
		if(v == wdsc){
			startActivity(MyShouCangActivity.class);
		}
		
		if(v == denglu){
			Accounts.me(this).smartLogin();
		}
		
		// Picking starts only for a signed-in user, and only after a temp file for the result has
		// been created.
		if(v == imageView){
			if(Accounts.me(this).isLogin()){
				if(createTempImageFile()){
					pick();
				}
			}else{
				showShort("点你妹啊");
			}
		}
	}
	
	
	@Override
	public void onImagePicked(File file) {
		super.onImagePicked(file);
		// Crops the picked file to 120 by 120 with a 1:1 aspect ratio.
		cropImage(120, 120, 1, 1);
	}
	
	@Override
	public void onImageCroped(final File file) {
		super.onImageCroped(file);
		
		// Uploads the cropped file as the portrait part. On SUCCESS, the local file is shown at
		// once as a round bitmap, and the returned body is saved as the new portrait value so the
		// next userInfo call shows it too. If the user is no longer signed in, only the on-screen
		// image changes.
		AntsParams antsParams = new AntsParams();
		antsParams.put("portrait", file, null);
		iData.post("/user/account/rePortrait", antsParams, new RecordResponse() {
			@Override
			public void onSuccess(String action, Record result) {
				if(prePost(action, result)==SUCCESS){
					showShort("头像修改成功");
					Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
					imageView.setImageBitmap(Displays.get(RoundBitmap.class).preDisplay(bitmap));
					try {
						Accounts accounts = Accounts.me(MyIuvActivity.this);
						accounts.userView().getUserInfo().put("portrait", result.getString("body"));
						accounts.saveUserInfo();
					} catch (UnLoginException e) {}
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled edits are ignored; a returned value is shown directly without reloading user
		// info.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case RE_NIKE:
				String nike = data.getStringExtra(RE_VALUE);
				nick.setText(nike);
				break;
			case RE_PHONE:
				String value = data.getStringExtra(RE_VALUE);
				phone.setText(value);
				break;
			}
		}
	}
	
}
