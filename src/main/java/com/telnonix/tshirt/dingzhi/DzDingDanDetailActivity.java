/*
 * Shows the custom shirt assembled in the shared DingzhiDetail singleton and turns it into an
 * order. onCreate calls load, which fills in the style name, the colour swatch and the base price.
 * For each of the five print positions, load shows that position's price and image, or hides its
 * row when the position has no record. The plus and minus buttons change the quantity and
 * recompute the total from DingzhiDetail.sPrice. The select button opens ShAddressActivity for a
 * result, whose returned map fills the contact views; submit needs that address and posts the
 * whole order, then opens the order view in the myiuv package.
 */
package com.telnonix.tshirt.dingzhi;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.response.Record;
import com.telnonix.app.TelnonixHttpActivity;
import com.telnonix.app.annotation.Gum;
import com.telnonix.app.gum.Gums;
import com.telnonix.service.Accounts;
import com.telnonix.service.UnLoginException;
import com.telnonix.tshirt.DingzhiDetail;
import com.telnonix.tshirt.MainActivity;
import com.telnonix.tshirt.R;
import com.telnonix.tshirt.RecordResponse;
import com.telnonix.tshirt.myiuv.ShAddressActivity;

import java.util.Map;

import org.nutz.lang.Strings;

public class DzDingDanDetailActivity extends TelnonixHttpActivity {
	
	
	@Gum(resId=R.id.jian)
	Button jian;	
	@Gum(resId=R.id.jia)
	Button jia;		
	@Gum(resId=R.id.imageView01)
	ImageView color;	
	@Gum(resId=R.id.textView2)
	TextView name;	
	@Gum(resId=R.id.textView07)
	TextView mprice;
	@Gum(resId=R.id.imageView_qian)
	ImageView qianImageView;
	
	@Gum(resId=R.id.imageView_hou)
	ImageView houImageView;
	
	@Gum(resId=R.id.imageView_ling)
	ImageView lingImageView;
	
	@Gum(resId=R.id.imageView_you)
	ImageView youImageView;
	
	@Gum(resId=R.id.imageView_zuo)
	ImageView zuoImageView;
	
	@Gum(resId=R.id.pricehou)
	TextView pricehou;
	
	@Gum(resId=R.id.priceyou)
	TextView priceyou;
	
	@Gum(resId=R.id.priceling)
	TextView priceling;
	
	@Gum(resId=R.id.pricezuo)
	TextView pricezuo;
	
	@Gum(resId=R.id.priceqian)
	TextView priceqian;	
	
	@Gum(resId=R.id.shuliang)
	TextView shuliang;	
	
	@Gum(resId=R.id.textView15)
	TextView zongJia;
		
	@Gum(resId=R.id.xuanze)
	Button xuanze;
	
	//联系信息	
	@Gum(resId=R.id.textView9, jsonField="addr")
	TextView addrTextView;
	
	@Gum(resId=R.id.textView11, jsonField="lxr")
	TextView lxrTextView;
	
	/**
	 * Bound to the same resource id as lxrTextView, and dzPhone shares one with phoneTextView
	 * below.
	 */
	@Gum(resId=R.id.textView11)
	TextView dzName;
	
	@Gum(resId=R.id.textView13)
	TextView dzPhone;
	
	@Gum(resId=R.id.textView13, jsonField="phone")
	TextView phoneTextView;
			
	
	@Gum(resId=R.id.qian)
	RelativeLayout layoutQian;
	@Gum(resId=R.id.hou)
	RelativeLayout layoutHou;
	@Gum(resId=R.id.you)
	RelativeLayout layoutYou;
	@Gum(resId=R.id.ling)
	RelativeLayout layoutLing;
	@Gum(resId=R.id.zuo)
	RelativeLayout layoutZuo;
	
	@Gum(resId=R.id.textView8)
	EditText shengGao;
	
	@Gum(resId=R.id.textView10)
	EditText tiZhong;
	
	@Gum(resId=R.id.liuyan)
	EditText liuyan;
	
	@Gum(resId=R.id.tjdd)
	Button tjdd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dzdd);
		this.actionBar.setTitle("定制");
		
		
		load();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v==jia){
			// The quantity is parsed from the shown text, so that text must be a plain integer;
			// otherwise Integer.valueOf throws NumberFormatException.
			String shu = shuliang.getText().toString();
			int shu1 = Integer.valueOf(shu);
			shu1++;
			shuliang.setText(String.valueOf(shu1));
			// The total is the quantity times the per-shirt sum from sPrice; for example, 3 shirts
			// at 42.5 give ￥127.50.
			this.zongJia.setText(String.format("￥%.2f", shu1*DingzhiDetail.the().sPrice() ));
		}
		if(v==jian){
			String shu = shuliang.getText().toString();
			int shu1 = Integer.valueOf(shu);
			// Minus stops at 1, so this button never takes the quantity below one.
			if(shu1 > 1){
				shu1--;
				shuliang.setText(String.valueOf(shu1));
				this.zongJia.setText(String.format("￥%.2f", shu1*DingzhiDetail.the().sPrice() ));
			}			
		}
		if(v==tjdd){
			submit();
		}
		if(v==xuanze){
			selectAddr();
		}
	}

	
	private void load(){
		DingzhiDetail dingzhiDetail = DingzhiDetail.the();
		// The title is the fzlmstr prefix from MainActivity, then a space, then the style name.
		name.setText(MainActivity.fzlmstr + " "+dingzhiDetail.getKuangshi().getString("name"));
		
		OvalShape myoval=new OvalShape();//create a oval shape object
		ShapeDrawable myShapeDrawable=new ShapeDrawable (myoval);
		// Color.parseColor throws IllegalArgumentException if the stored colour string is not in a
		// form it accepts.
		myShapeDrawable.getPaint ().setColor(Color.parseColor( dingzhiDetail.getColor().getString("color")));
		this.color.setBackgroundDrawable(myShapeDrawable);
		
		this.mprice.setText(String.format("%.2f", dingzhiDetail.getKuangshi().getDouble("price")));
		
		// All five positions are handled the same way: getWeiZhi returns null when a position has
		// nothing, and that row is then set to GONE so it takes no space.
		Record record = dingzhiDetail.getWeiZhi("qian", true);
		if(record  != null){
			this.priceqian.setText(String.format("%.2f", record.getDouble("price")));
			iBitmap.display(this.qianImageView, record.getString("image"));
		}else{
			this.layoutQian.setVisibility(View.GONE);
		}
		record = dingzhiDetail.getWeiZhi("hou", true);
		if(record  != null){
			this.pricehou.setText(String.format("%.2f", record.getDouble("price")));
			iBitmap.display(this.houImageView, record.getString("image"));
		}else{
			this.layoutHou.setVisibility(View.GONE);
		}
		record = dingzhiDetail.getWeiZhi("zuo", true);
		if(record  != null){
			this.pricezuo.setText(String.format("%.2f", record.getDouble("price")));
			iBitmap.display(this.zuoImageView, record.getString("image"));
		}else{
			this.layoutZuo.setVisibility(View.GONE);
		}
		record = dingzhiDetail.getWeiZhi("you", true);
		if(record  != null){
			this.priceyou.setText(String.format("%.2f", record.getDouble("price")));
			iBitmap.display(this.youImageView, record.getString("image"));
		}else{
			this.layoutYou.setVisibility(View.GONE);
		}
		record = dingzhiDetail.getWeiZhi("ling", true);
		if(record  != null){
			this.priceling.setText(String.format("%.2f", record.getDouble("price")));
			iBitmap.display(this.lingImageView, record.getString("image"));
		}else{
			this.layoutLing.setVisibility(View.GONE);
		}
		// The first total is sPrice alone, with no quantity factor and without the ￥ sign that
		// onClick adds.
		this.zongJia.setText(String.format("%.2f", dingzhiDetail.sPrice() ));
	}
	
	private void submit(){
		String addr = addrTextView.getText().toString();
		// A blank address stops the order before the login check or any request.
		if(Strings.isBlank(addr)){
			showShort("请选择收货地址");
			return;
		}
		DingzhiDetail dingzhiDetail = DingzhiDetail.the();
		try {
			// 我的账号
			Accounts.UserView me = Accounts.me(this).userView();			
			
			AntsParams params = new AntsParams();
			params.put("userId", me.userId());
			params.put("userName", me.userName());
			
			//联系信息
			params.put("addr", addrTextView.getText());
			params.put("lxr", lxrTextView.getText());
			params.put("phone", phoneTextView.getText());
			//订单信息
			params.put("dzId", dingzhiDetail.getKuangshi().get("id"));
			params.put("dzName", name.getText());
			params.put("num", shuliang.getText());
			params.put("dzColor", dingzhiDetail.getColor().get("color"));
			// Image and price keys are added only for positions that have a record, so unused
			// positions are left out of the request rather than sent empty.
			Record record = dingzhiDetail.getWeiZhi("qian", true);
			if(record  != null){				
				params.put("qian", record.get("image"));
				params.put("qPrice", record.get("price"));
			}
		    record = dingzhiDetail.getWeiZhi("hou", true);
			if(record  != null){				
				params.put("hou", record.get("image"));
				params.put("hPrice", record.get("price"));
			}
			record = dingzhiDetail.getWeiZhi("zuo", true);
			if(record  != null){				
				params.put("zuo", record.get("image"));
				params.put("zPrice", record.get("price"));
			}
			record = dingzhiDetail.getWeiZhi("you", true);
			if(record  != null){				
				params.put("you", record.get("image"));
				params.put("yPrice", record.get("price"));
			}
			record = dingzhiDetail.getWeiZhi("ling", true);
			if(record  != null){				
				params.put("ling", record.get("image"));
				params.put("lPrice", record.get("price"));
			}
			
			params.put("shengao", shengGao.getText());
			params.put("tizhong", tiZhong.getText());
			params.put("remark", liuyan.getText());
			
			// The request runs asynchronously, and the callback acts only when prePost reports
			// SUCCESS.
			iData.post("/od/order/newDzOrder", params, new RecordResponse(this) {
				@Override
				public void onSuccess(String action, Record t) {
					if (prePost(action, t) == SUCCESS) {
						DzDingDanDetailActivity.this.showShort("提交成功，请及时处理");
						// Fully qualified because the order view in myiuv has the same simple name
						// as this class. The response body record goes over under DATA, and this
						// screen finishes so Back does not return to the submitted form.
						Intent itt = new Intent(DzDingDanDetailActivity.this, com.telnonix.tshirt.myiuv.DzDingDanDetailActivity.class);
						itt.putExtra(DzDingDanDetailActivity.DATA, t.getRecord("body"));
						DzDingDanDetailActivity.this.startActivity(itt);
						DzDingDanDetailActivity.this.finish();
					}
				}
			});

		} catch (UnLoginException e) {
			// 未登录
			Accounts.me(this).smartLogin();
		}
		
	}	
	
	private void selectAddr(){
		Intent it = new Intent();
		it.setClass(this, ShAddressActivity.class);
		// Started for a result with SELECT_CODE; the picked address comes back through
		// onActivityResult.
		it.putExtra("SELECT_MODE", true);
		startActivityForResult(it, ShAddressActivity.SELECT_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent rsData) {
		// The data map from the returned intent is written into the views under relativeLayout1,
		// filling the address, contact and phone fields that submit reads; requestCode is not
		// examined.
		if(resultCode == RESULT_OK){
			Map<String, Object> data = getData(rsData);
			Gums.dumpData(this, this, findViewById(R.id.relativeLayout1), data, null);
		}
	}
}
