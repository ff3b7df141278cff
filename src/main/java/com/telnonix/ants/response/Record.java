/*
 * An ordered map of loosely typed values, with getters that convert each value through the Nutz
 * castor registry. Nested maps and lists of maps come back as new Record copies, and lists are
 * converted element by element. A key holding the wrong kind of value gives null.
 */
package com.telnonix.ants.response;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.nutz.castor.Castors;

public class Record extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;
	
	// An absent key or a null value gives 0, 0.0 or false.
	public int getInt(String key) {
		return Castors.me().castTo(get(key), int.class);
	}
	
	public double getDouble(String key) {
		return Castors.me().castTo(get(key), double.class);
	}
	
	public boolean getBoolean(String key) {
		return Castors.me().castTo(get(key), boolean.class);
	}
	
	/**
	 * A missing key or a null value gives an empty string, not null.
	 */
	public String getString(String key) {
		return getString(key, "");
	}
	
	/**
	 * 获取String，值为null时返回默认值
	 */
	public String getString(String key, String defalut) {
		Object o = get(key);
		if (null != o) {
			return Castors.me().castTo(o, String.class);
		}
		return defalut;
	}
	
	public Date getDateStr(String key) {
		return Castors.me().castTo(get(key), Date.class);
	}
	
	/**
	 * 获取实体
	 * 
	 * @param key
	 *            键值
	 * @param pojo
	 *            实体类型
	 * @return
	 */
	public <T> T getEntity(String key, Class<T> pojo) {
		return Castors.me().castTo(get(key), pojo);
	}
	
	/**
	 * 获取实体列表
	 * 
	 * @param key
	 *            键值
	 * @param pojo
	 *            实体类型
	 * @return
	 */
	public <T> List<T> getEntityList(String key, Class<T> pojo) {
		Object o = get(key);
		// Each element is cast to pojo in order. A missing key or a non-list value gives null, not
		// an empty list.
		if (o instanceof List<?>) {
			List<?> list = (List<?>) o;
			List<T> pojoList = new ArrayList<T>();
			for (Object object : list) {
				T entity = Castors.me().castTo(object, pojo);
				pojoList.add(entity);
			}
			return pojoList;
		} else {
			return null;
		}
	}
	
	@SuppressWarnings({ "unchecked" })
	public Record getRecord(String key) {
		Object data = get(key);
		if (data instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) data;
			Record record = new Record();
			// The copy is shallow: its values are the same objects as in the source map.
			record.putAll(map);
			return record;
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public List<Record> getRecordList(String key) {
		Object dataList = get(key);
		if (dataList instanceof List<?>) {
			List<?> list = (List<?>) dataList;
			List<Record> records = new ArrayList<Record>();
			for (Object object : list) {
				// Elements that are not maps are skipped, so the result can be shorter than the
				// source list.
				if (object instanceof Map) {
					Map<String, Object> map = (Map<String, Object>) object;
					Record record = new Record();
					record.putAll(map);
					records.add(record);
				}
			}
			return records;
		}
		return null;
	}
	
	
}
