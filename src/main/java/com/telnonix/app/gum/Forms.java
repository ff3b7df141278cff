/*
 * Collects form input by reflection. check() walks a container's own declared fields, reads the
 * text of each EditText field that carries a Valid annotation and puts it into an AntsParams under
 * a JSON key. The result comes back wrapped in a Checkd. valid() tests a string against one of the
 * regex constants.
 */
package com.telnonix.app.gum;

import android.util.Log;
import android.widget.EditText;

import com.telnonix.ants.request.AntsParams;
import com.telnonix.app.annotation.Gum;
import com.telnonix.app.annotation.Valid;
import com.telnonix.app.gum.check.Checkd;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.nutz.lang.Strings;

/**
 * 表单接口
 */
public abstract class Forms {
	public static final String TAG = "Forms";
	public static final String EMAIL = "^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,3}){1,2})$";
	public static final String PHONENUM = "^((13[0-9])|(15[^4,\\D])|(18[0,2,5-9]))\\d{8}$";
	public static final String NUMBER = "^\\d+$";
	/**
	 * A letter followed by at least five letters or digits, so six characters is the minimum.
	 */
	public static final String ACCOUNT = "^[a-zA-Z]{1}[a-zA-Z0-9]{5,}$";
	public static final String CHINESE = "^[\u4e00-\u9fa5]+$";
	
	
	/**
	 * 提交检验
	 * 
	 * @param contaner
	 * @return 包含表单参数的 Checkd，容器为空时返回 null
	 */
	public static Checkd check(Object contaner) {
		if (contaner != null) {
			Class<?> clazz = contaner.getClass();
			Log.d(TAG, clazz.getName() + "开始检查------");
			// getDeclaredFields covers only this class's fields, not inherited ones.
			Field[] fields = clazz.getDeclaredFields();
			boolean notEable = false;
			Checkd checkd=null;
			AntsParams params=new AntsParams();
			for (Field field : fields) {
				if (!field.isAccessible()) {
					field.setAccessible(true);
				}
				Object oView = null;
				// A field that cannot be read leaves oView null, which fails the EditText test and
				// is skipped.
				try {
					oView = field.get(contaner);
				} catch (Exception e) {
				}
				if (oView instanceof EditText) {
					Valid valid = field.getAnnotation(Valid.class);
					if (valid != null) {
						// The key comes from Valid.jsonField, falling back to Gum.jsonField; a
						// field with neither set to a non-blank value is left out.
						String keystr = valid.jsonField();
						if (Strings.isBlank(keystr)) {
							Gum gum = field.getAnnotation(Gum.class);
							if (gum != null) {
								keystr = gum.jsonField();
								if (Strings.isBlank(keystr)) {
									continue;
								}
							}else{
								continue;
							}
						}
						EditText view = (EditText) oView;

						String value = view.getText().toString();
						Log.d(TAG, field.getName() + ":" + value);
						if (notEable) {
							break;
						}
						params.put(keystr, value);
					}
				}

			}
			if(!notEable){
				checkd=new Checkd();
				checkd.params=params;
			}
			Log.d(TAG, clazz.getName() + "结束检查------");
			return checkd;
		}
		return null;
	}

	/**
	 * matches() must cover the whole string, so NUMBER accepts "123" but rejects "12a"; the
	 * pattern is compiled again on each call.
	 */
	public static boolean valid(String value, String reg) {
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(value);
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}
}
