/*
 * Hosts the app's four-tab shell and its sliding side menu. onCreate sets up the Ants networking
 * layer, accounts and favorites store, wires four radio buttons to four embedded activities, and
 * registers receivers for session expiry and connectivity. The side menu is filled from server
 * parameter lists: category rows (fzlm) open a second panel listing items (ks), and icon-type rows
 * (ta) fill a grid. Clicks in both are forwarded to the static onItemClickListner. A first-run
 * help overlay of six web views is loaded from the server and shown until the read_share flag is
 * stored.
 */
package com.telnonix.tshirt;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonix.BurroDebug;
import com.telnonix.ants.Ants;
import com.telnonix.ants.IData;
import com.telnonix.ants.INetService;
import com.telnonix.ants.response.Record;
import com.telnonix.app.broadcast.ConnectionStateReceiver;
import com.telnonix.app.util.AppUtils;
import com.telnonix.service.Accounts;
import com.telnonix.service.ActiveDevice;
import com.telnonix.tshirt.store.ShoucangStore;

import java.util.List;

public class MainActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener, INetService.Damon, AdapterView.OnItemClickListener, View.OnClickListener{
	/**
	 * Time of the last back press that only showed the exit toast; -1 means there has been none
	 * yet.
	 */
	long lastExit = -1;
	SlideView slidingPaneLayout;
	ScrollView scrollView;
	
	LinearLayout tableLayout;
	RadioGroup radioGroup;
	
	/**
	 * textViews[i] and radioButtons[i] are paired by index, and that index is also the tab index
	 * fixed by the addTab order in initialTab.
	 */
	TextView[] textViews = new TextView[4];
	RadioButton[] radioButtons = new RadioButton[4];
	
	private RelativeLayout linearLayout_mask;
	
	private RelativeLayout imageView_mask;
	
	TabHost tabHost;
	int currentTab = 0;
	LinearLayout kslLayout,fzlmlLayout;
	ListView listView;
	
	/**
	 * Set in onCreate by Ants.data; every server request in this class goes through it.
	 */
	IData iData = null;
	
	/**
	 * Whether the user has seen the help overlay; read once in setMask and not refreshed when
	 * clickHelp later stores the flag.
	 */
	boolean isread =true;
	
	@Override
	public void finish() {
		// Integer division stretches the window to just under three seconds: a second press 2999
		// ms later gives 2 and exits, while one 3000 ms later gives 3, shows the toast again and
		// restarts the timer.
		if(lastExit!=-1 && (System.currentTimeMillis()-lastExit)/1000 <= 2){
			super.finish();
		}else{
			lastExit = System.currentTimeMillis();
			Toast.makeText(this, "再按一次退出Iuv", Toast.LENGTH_SHORT).show();
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		BurroDebug.printDatas = true;
		BurroDebug.gumsInject = true;
		Ants.onlyLoadBitmapInWifi = false;
		// The server hosts come from the Setting preferences and fall back to built-in defaults
		// when no value is stored.
		SharedPreferences setting = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		Ants.init(getApplicationContext(), setting.getString("host", "http://203.0.113.10:8080/Tshirtmis"), setting.getString("imageHost", "http://203.0.113.10:8080"));
		// Configures the Accounts singleton with the login screen and the login and logout paths
		// before anything here calls smartLogin.
		Accounts accounts= Accounts.init(getApplicationContext());
		accounts.setLoginActivity(DengLuActivity.class);
		accounts.setLoginUrl("/userlogin");
		accounts.setLogOutUrl("/userlogout");
		
		ShoucangStore.init(getApplicationContext());
		
		slidingPaneLayout = (SlideView) this.findViewById(R.id.slidingpanellayout);
		slidingPaneLayout.setInd(0);
		scrollView = (ScrollView) this.findViewById(R.id.scrollView1);
		fzlmlLayout = (LinearLayout) this.findViewById(R.id.linearLayout1);
		kslLayout = (LinearLayout) this.findViewById(R.id.linearLayout2);
		tableLayout = (LinearLayout) this.findViewById(R.id.tableLayout1);
		listView = (ListView) this.findViewById(R.id.listView1);
		
		radioGroup = (RadioGroup) this.findViewById(R.id._tabs_);
		
		radioButtons[0] = (RadioButton) this.findViewById(R.id.radioButton1);
		radioButtons[1] = (RadioButton) this.findViewById(R.id.radioButton2);
		radioButtons[2] = (RadioButton) this.findViewById(R.id.radioButton3);
		radioButtons[3] = (RadioButton) this.findViewById(R.id.radioButton4);
		
		radioButtons[0].setOnCheckedChangeListener(this);
		radioButtons[1].setOnCheckedChangeListener(this);
		radioButtons[2].setOnCheckedChangeListener(this);
		radioButtons[3].setOnCheckedChangeListener(this);
		
		textViews[0] = (TextView) this.findViewById(R.id.textView1);
		textViews[1] = (TextView) this.findViewById(R.id.textView2);
		textViews[2] = (TextView) this.findViewById(R.id.textView3);
		textViews[3] = (TextView) this.findViewById(R.id.textView4);
		
		// The tabs must exist before the first button is checked, because checking it runs
		// onCheckedChanged, which calls tabHost.setCurrentTab.
		initialTab();
		radioButtons[0].setChecked(true);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Ants.ANTS_TODO_ACTION);
		
		// Leaves the item list: slides the list panel out to the right and the category scroll
		// view back in from the left, the reverse of lmclick.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				kslLayout.setVisibility(View.INVISIBLE);
				scrollView.setVisibility(View.VISIBLE);
				kslLayout.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_out_right));
				scrollView.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_in_left));
			}
		});
		
		// Any Ants task broadcast whose task string contains "nosession" starts an automatic
		// re-login through Accounts.
		antstodo = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String task = intent.getStringExtra(Ants.ANTS_TODO_TASK);
				if(task.contains("nosession")){
					Accounts.me(MainActivity.this).smartLogin();
				}
			}
		};
		
		registerReceiver(antstodo, intentFilter);
		
		intentFilter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		netStatus = new ConnectionStateReceiver();
		registerReceiver(netStatus, intentFilter);
		
		// Must be set before ActiveDevice, initLeft and initMask run, since all of them send
		// requests through it.
		iData = Ants.data(this);
		ActiveDevice.init(this).active(iData, "/sys/activedevice/add");
		
		initLeft();
		
		initMask();
		
		// These views are looked up before setMask, which changes the visibility of
		// linearLayout_mask.
		linearLayout_mask = (RelativeLayout) findViewById(R.id.linearLayout_mask);
		imageView_mask = (RelativeLayout) findViewById(R.id.imageView_mask1);
		linearLayout_mask.setOnClickListener(this);
		
		setMask();	
	}
	
	private void setMask(){
		// read_share defaults to false, so on first launch the overlay is visible; clickHelp is
		// what stores true.
		SharedPreferences aps = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		isread =aps.getBoolean("read_share", false);
		
		if(!isread){
			DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
	        int width = dm.widthPixels;
	        int height = (int) (width / 48f * 31);
			
			linearLayout_mask.setVisibility(View.VISIBLE);
		}else{
			linearLayout_mask.setVisibility(View.GONE);
		}
	}
	
	private void initMask(){
		WebView webView1 = (WebView) findViewById(R.id.webView1);
		WebView webView2 = (WebView) findViewById(R.id.webView2);
		WebView webView3 = (WebView) findViewById(R.id.webView3);
		WebView webView4 = (WebView) findViewById(R.id.webView4);
		WebView webView5 = (WebView) findViewById(R.id.webView5);
		WebView webView6 = (WebView) findViewById(R.id.webView6);
		webView1.setBackgroundColor(Color.TRANSPARENT);
		webView2.setBackgroundColor(Color.TRANSPARENT);
		webView3.setBackgroundColor(Color.TRANSPARENT);
		webView4.setBackgroundColor(Color.TRANSPARENT);
		webView5.setBackgroundColor(Color.TRANSPARENT);
		webView6.setBackgroundColor(Color.TRANSPARENT);
		// The rows are taken in order: the content of the first six is loaded into webView1
		// through webView6 as UTF-8 HTML with a blank base URL.
		iData.get("/shuoming", new RecordResponse() {
			@Override
			public void onSuccess(String action, Record result) {
				fzlm = result.getRecordList("rows");
				String string1 = fzlm.get(0).getString("content");
				String string2 = fzlm.get(1).getString("content");
				String string3 = fzlm.get(2).getString("content");
				String string4 = fzlm.get(3).getString("content");
				String string5 = fzlm.get(4).getString("content");
				String string6 = fzlm.get(5).getString("content");
				
				webView1.loadDataWithBaseURL("about:blank", string1, "text/html; charset=UTF-8", "utf-8", null);
			    webView2.loadDataWithBaseURL("about:blank", string2, "text/html; charset=UTF-8", "utf-8", null);
			    webView3.loadDataWithBaseURL("about:blank", string3, "text/html; charset=UTF-8", "utf-8", null);
			    webView4.loadDataWithBaseURL("about:blank", string4, "text/html; charset=UTF-8", "utf-8", null);
			    webView5.loadDataWithBaseURL("about:blank", string5, "text/html; charset=UTF-8", "utf-8", null);
			    webView6.loadDataWithBaseURL("about:blank", string6, "text/html; charset=UTF-8", "utf-8", null);
			}
		});
	}
	
	
	/**
	 * antstodo and netStatus are kept so that onDestroy can unregister them.
	 */
	BroadcastReceiver antstodo ;
	
	BroadcastReceiver netStatus;
	
	/**
	 * fzlm holds the category rows and ta the icon-type rows; each is replaced by its server
	 * response and then rendered.
	 */
	List<Record> fzlm = null;
	List<Record> ta = null;
	
	/**
	 * Sends the two requests independently; each callback stores its own rows and builds its own
	 * part of the menu, so the order in which they complete does not matter.
	 */
	public void initLeft(){
		
		iData.get("/sys/param/list?category=fz.lm", new RecordResponse() {
			
			@Override
			public void onSuccess(String action, Record result) {
				fzlm = result.getRecordList("rows");
				initFzlm();
			}
		});
		
		iData.get("/sys/param/list?category=icon.type", new RecordResponse() {
			
			@Override
			public void onSuccess(String action, Record result) {
				ta = result.getRecordList("rows");
				initTa();
			}
		});
		
	}
	
	/**
	 * With items, it shows each item's name field in a simple list and reports the first item to
	 * the listener as a default selection; with none, it clears the list.
	 */
	private void initKs(){
		if(ks!=null&&ks.size()>0){
			SimpleAdapter simpleAdapter = new SimpleAdapter(this, ks, android.R.layout.simple_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1});
			listView.setAdapter(simpleAdapter);
			listView.setOnItemClickListener(this);
			if(onItemClickListner!=null){
				onItemClickListner.onKsClick(ks.get(0));
			}
		}else{
			listView.setAdapter(null);
		}
		
	}
	/**
	 * Items of the category last opened. Reset to null when a category is clicked, so item clicks
	 * are not forwarded until the new list arrives.
	 */
	List<Record> ks = null;
	/**
	 * Shared by every category row. It slides the category list out and the item panel in, records
	 * the clicked label in fzlmstr, and requests that category's items with the row's tag (its
	 * value) substituted for %s.
	 */
	private View.OnClickListener lmclick = new View.OnClickListener() {
		public void onClick(View v) {
			scrollView.setVisibility(View.INVISIBLE);
			kslLayout.setVisibility(View.VISIBLE);
			scrollView.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_out_left));
			kslLayout.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_in_right));
			ks = null;
			
			// Public and static, so it can be read without an instance of this activity.
			fzlmstr = ((TextView)v).getText().toString();
			
			iData.get("/sp/dzfz/list?fzlm=%s", new RecordResponse() {
				@Override
				public void onSuccess(String action, Record result) {
					ks = result.getRecordList("rows");
					initKs();
				}
			}, v.getTag());
		};
	};
	
	
	/**
	 * For each category row it adds a clickable label, tagged with the row's value, followed by a
	 * 1dp divider line. Afterwards it clicks the first label so that category's items load without
	 * user input.
	 */
	private void initFzlm(){
		if(fzlm!=null && fzlm.size()>0){
			TextView first = null;
			for(Record r:fzlm){
				TextView textView = new TextView(this);
				textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
				textView.setTextColor(Color.GRAY);
				textView.setOnClickListener(lmclick);
				textView.setBackgroundResource(R.drawable.clickable_background_sel);
				textView.setText(r.getString("label"));
				textView.setTag(r.getString("value"));
				textView.setPadding(AppUtils.dip2px(this, 40), AppUtils.dip2px(this, 10), AppUtils.dip2px(this, 20), AppUtils.dip2px(this, 10));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				fzlmlLayout.addView(textView,layoutParams);
				
				View view = new View(this);
				view.setBackgroundColor(getResources().getColor(R.color.primary));
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dip2px(this, 1));
				fzlmlLayout.addView(view,layoutParams2);
				if(first==null){
					first = textView;
				}
			}
			if(first!=null&&lmclick!=null){
				lmclick.onClick(first);
			}
		}
	}
	public static String fzlmstr = "";

	/**
	 * Closes the side menu, then maps the list position straight into ks, which matches the
	 * adapter built from that same list in initKs.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		slidingPaneLayout.closePane();
		if(onItemClickListner!=null&&ks!=null){
			onItemClickListner.onKsClick(ks.get(position));
		}
	}
	
	/**
	 * Adds one centered gray label per icon type, tagged with its value, and reports the first
	 * value to the listener as the initial selection.
	 */
	private void initTa(){
		if(ta!=null&&ta.size()>0){
			for(int i=0;i<ta.size();i++){
				Record r = ta.get(i);
				TextView textView = new TextView(this);
				textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
				textView.setBackgroundColor(Color.GRAY);
				textView.setGravity(Gravity.CENTER);
				textView.setText(r.getString("label"));
				textView.setTag(r.getString("value"));
				textView.setOnClickListener(onIcons);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.topMargin = AppUtils.dip2px(this, 6);
				layoutParams.leftMargin = AppUtils.dip2px(this, 6);
				tableLayout.addView(textView,layoutParams);
			}
			if(onItemClickListner!=null){
				onItemClickListner.onIconClick(ta.get(0).getString("value"));
			}
		}
	}
	
	
	
	/**
	 * Reads the code from the tag set in initTa, closes the side menu and forwards the code.
	 */
	View.OnClickListener onIcons = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String code = (String) v.getTag();
			slidingPaneLayout.closePane();
			if(onItemClickListner!=null){
				onItemClickListner.onIconClick(code);
			}
		}
	};
	

	/**
	 * Callbacks from the side menu to whichever screen registers: an item record, an icon-type
	 * code, or changeTips when the help overlay is dismissed.
	 */
	public static interface OnItemsClickListner{
		public void onKsClick(Record record);
		
		public void onIconClick(String code);
		
		public void changeTips(int state);
	}
	
	/**
	 * Static and null by default; while it is null, menu clicks only close the pane.
	 */
	public static OnItemsClickListner onItemClickListner = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered in onCreate. DingzhiActivity's static listener is cleared
		// because its anonymous class refers to this activity.
		if(antstodo!=null)unregisterReceiver(antstodo);
		if(netStatus!=null)unregisterReceiver(netStatus);
		Ants.stop(this);
		Ants.stop();
		DingzhiActivity.onLeftClickListner = null;
	}
	
	/**
	 * tap共4个 我要定制=1、商城=2、圈子=3、我的iuv=4
	 */
	protected void initialTab(){
		// Each tab hosts a full activity, and the order of the addTab calls fixes the indices used
		// by onCheckedChanged.
		tabHost = getTabHost();
		Intent intent = new Intent();
		intent.setClass(this, DingzhiActivity.class);
		tabHost.addTab(buildTabSpec("tab_1", "tab_1", null, intent));
		// Stored as a static on DingzhiActivity, so that screen's left button toggles this
		// activity's side menu and its help button reopens the overlay.
		DingzhiActivity.onLeftClickListner = new DingzhiActivity.OnLeftClickListner() {
			@Override
			public void onLeftClick() {
				if(slidingPaneLayout.isOpen()){
					slidingPaneLayout.closePane();
				}else{
					slidingPaneLayout.openPane();
				}
			}
			@Override
			public void clickHelp() {
				linearLayout_mask.setVisibility(View.VISIBLE);
				//记录已经看过使用指南了
				getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putBoolean("read_share", true).commit();
			}
		};
		
		intent = new Intent();
		intent.setClass(this, ShangchengActivity.class);
		tabHost.addTab(buildTabSpec("tab_2", "tab_2", null, intent));
		
		intent = new Intent();
		intent.setClass(this, QuanziActivity.class);
		tabHost.addTab(buildTabSpec("tab_3", "tab_3", null, intent));
		
		intent = new Intent();
		intent.setClass(this, MyIuvActivity.class);
		tabHost.addTab(buildTabSpec("tab_4", "tab_4", null, intent));
	}
	
	/**
	 * The same string serves as both tag and label; the icon is null for all four tabs here.
	 */
	protected TabHost.TabSpec buildTabSpec(String tag, String resLabel, Drawable resIcon, final Intent content){
		return tabHost.newTabSpec(tag).setIndicator(resLabel, resIcon).setContent(content);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the check event does work. Unchecking the other buttons below calls back with
		// isChecked false, which does nothing, so there is no recursion.
		if(isChecked){
			// Example: checking radioButtons[2] sets currentTab to 2 and shows tab 2 with white
			// text and the bottom drawable, while buttons 0, 1 and 3 get black text, no drawable,
			// and are unchecked.
			for(int i = 0; i < radioButtons.length; i++){
				if(radioButtons[i] == buttonView){
					currentTab = i;
					slidingPaneLayout.setInd(i);
					textViews[i].setTextColor(Color.WHITE);
					radioButtons[i].setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.tab_btn_bottom_shape));
					tabHost.setCurrentTab(i);
				}else{
					textViews[i].setTextColor(Color.BLACK);
					radioButtons[i].setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					radioButtons[i].setChecked(false);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the overlay hides it. On a first run (isread false), and when
		// DingzhiActivity.ifhelp is false, the listener is told through changeTips(0).
		switch (v.getId()) {
		case R.id.linearLayout_mask:
			linearLayout_mask.setVisibility(View.GONE);
			if(!isread&&!DingzhiActivity.ifhelp){
				onItemClickListner.changeTips(0);
			}
			break;
		case R.id.imageView_mask:
			linearLayout_mask.setVisibility(View.GONE);
			if(!isread&&!DingzhiActivity.ifhelp){
				onItemClickListner.changeTips(0);
			}
			break;

		default:
			break;
		}
		
	}
	
}
