/*
 * Binds annotated fields to views and fills those views with data by reflection. bindViews looks
 * up each Gum field's resId and stores the view in the field. dumpData reads those fields back, so
 * binding must come first. For each field it builds a string from the data under the Gum's JSON
 * keys and hands it to the registered ViewInjector set. An optional listener can veto each value
 * or hear about it afterwards.
 */
package com.telnonix.app.gum;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnonix.BurroDebug;
import com.telnonix.ants.INetService;
import com.telnonix.app.annotation.Gum;
import com.telnonix.app.gum.inject.EditTextViewInjector;
import com.telnonix.app.gum.inject.ImageViewInjector;
import com.telnonix.app.gum.inject.TextViewInjector;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**
 * 表单赋值与绑定类
 */
public abstract class Gums {
	//除图片外默认按照json值赋给字符串
	public static Map<Class<? extends View>, ViewInjector> injectors = new HashMap<Class<? extends View>, ViewInjector>();

	static {
		// These three default injectors sit in a HashMap, so injectorValue tries them in no fixed
		// order and the first that accepts a view wins.
		addInjector(TextView.class, new TextViewInjector());
		addInjector(EditText.class, new EditTextViewInjector());
		addInjector(ImageView.class, new ImageViewInjector());
	}

	/**
	 * 绑定view与字段
	 * 
	 * @param contaner
	 *            视图容器，activity或view
	 * @param fromView
	 *            view的定义从哪里查找，如果是容器为视图，此处不能为空，
	 */
	public static void bindViews(Object contaner, View fromView,OnBindViewListener onBindViewListener) {
		if (contaner == null) {
			return;
		}
		if(fromView==null){
			// Without fromView, views can only be looked up through an Activity, so other
			// containers are not bound.
			if(!Activity.class.isAssignableFrom(contaner.getClass())){
				return;
			}
		}
		Class<?> clazz = contaner.getClass();
		if (BurroDebug.gumsBindEable()) {
			BurroDebug.gumsBind(clazz.getName() + "开始绑定------");
		}
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			Gum gum = field.getAnnotation(Gum.class);
			if (gum != null) {
				int resId = gum.resId();
				if (resId > 0) {
					if (!field.isAccessible()) {
						field.setAccessible(true);
					}
					View sub=null;
					if(fromView!=null){
						sub = fromView.findViewById(resId);
					}else{
						sub = ((Activity)contaner).findViewById(resId);
					}
					
					// Type must match exactly: a field declared TextView holding an EditText is
					// logged as a mismatch and left unset.
					if (sub != null && sub.getClass() == field.getType()) {
						try {
							// A failed set is swallowed, and the bind listener is only told about
							// views that were actually stored.
							field.set(contaner, sub);
							if (BurroDebug.gumsBindEable()) {
								BurroDebug.gumsBind("绑定:(" + field.getName() + ")["
										+ sub + "]");
							}
							if(onBindViewListener!=null){
								onBindViewListener.onBinded(sub);
							}
						} catch (Exception e) {
						}
					} else if (sub != null) {
						if (BurroDebug.gumsBindEable()) {
							BurroDebug.gumsBind(contaner.getClass().getName()
									+ ":[" + field.getName() + "]类型不匹配。");
						}
					}
				}
			}
		}
		if (BurroDebug.gumsBindEable()) {
			BurroDebug.gumsBind(clazz.getName() + "结束绑定------");
		}
	}

	/**
	 * 将数据注入到字段
	 * 
	 * @param contaner
	 */
	public static void dumpData(INetService.Damon damon,Object contaner, Object data,OnInjectedValueListener lisener) {
		dumpData(damon,contaner,null,data,lisener);
	}

	public static void dumpData(INetService.Damon damon,Object contaner,View parent, Object data,OnInjectedValueListener lisener) {
		if (contaner == null) {
			return;
		}
		if (data == null) {
			return;
		}
		Map<String, Object> datas;
		if (data instanceof Map) {
			datas = (Map<String, Object>) data;
		} else {
			// Non-map data is turned into a map by a JSON round trip.
			datas = (Map<String, Object>) Json.fromJson(Json.toJson(data));
		}

		Class<?> clazz = contaner.getClass();
		if (BurroDebug.gumsInjectEable()) {
			BurroDebug.gumsInject(clazz.getName() + "开始注值------");
		}
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			Gum gum = field.getAnnotation(Gum.class);
			if (gum != null) {
				String keystr = gum.jsonField();
				if (Strings.isBlank(keystr)) {
					continue;
				}
				// A key string such as "first, last" yields two keys, with blank pieces dropped.
				String[] keys = Strings.splitIgnoreBlank(keystr, ",");
				if (!field.isAccessible()) {
					field.setAccessible(true);
				}
				Object oView = null;
				try {
					oView = field.get(contaner);
				} catch (Exception e) {
				}

				if (oView instanceof View) {
					// With a parent given, only fields whose resId exists inside that parent are
					// filled.
					if(parent!=null){
						if(parent.findViewById(gum.resId())==null){
							continue;
						}
					}
					View view = (View) oView;
					String value="";
					String format=gum.format();
					if(Strings.isBlank(format)){
						// Values are joined with no separator and missing keys add nothing: keys
						// "first,last" over {first:"A"} give "A".
						for(String key:keys){
							if(datas.get(key)!=null){
								value+=datas.get(key);
							}
						}
					}else{
						// Each key fills one format argument and missing ones become "", so
						// "%s-%s" with only the first key present gives "1-".
						Object[] parmas=new Object[keys.length];
						for(int i=0;i<keys.length;i++){
							Object object=datas.get(keys[i]);
							if(object!=null){
								parmas[i]=object;
							}else{
								parmas[i]="";
							}
						}
						
						value=String.format(format, parmas);
					}
				
					if(lisener!=null){
						// preInject returning false skips the field; onInjected fires only if some
						// injector accepted the view.
						if(lisener.preInject(view, value)){
							
							if (BurroDebug.gumsInjectEable()) {
								BurroDebug.gumsInject(field.getName() + ":");
							}
							if(injectorValue(damon,view, value, gum, field)){
								lisener.onInjected(view, value);
							}
						}
					}else{
						injectorValue(damon,view, value, gum, field);
					}
				
					
				}

			}

		}
		if (BurroDebug.gumsInjectEable()) {
			BurroDebug.gumsInject(clazz.getName() + "结束注值------");
		}
	}

	public static void addInjector(Class<? extends View> clazz,ViewInjector viewInjector){
		// Registering a class that is already present replaces its injector.
		injectors.put(clazz, viewInjector);
	}
	/**
	 * 注入值
	 */
	public static boolean injectorValue(INetService.Damon damon,View view, Object value, Gum gum, Field field) {
		for (ViewInjector viewInjector : injectors.values()) {
			if(viewInjector.inject(damon,view, value, gum, field)){
				if (BurroDebug.gumsInjectEable()) {
					BurroDebug.gumsInject(view + "注入值:" + value);
				}
				return true;
			}
		}
		return false;
	}
}
