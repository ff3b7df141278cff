/*
 * Static entry point that wires up a shared HTTP stack once and then hands out network services.
 * init builds everything through an AntsClient: one shared HTTP client, a thread pool for data, a
 * thread pool for bitmaps, and memory and disk caches. data and bitmap create a service the first
 * time a Damon is seen, store it in a map, and return the same instance on later calls. downLoad
 * builds a new DownLoader on every call. Every public method reads these static fields, so init
 * must run first; otherwise the null maps or null client cause a NullPointerException.
 */
package com.telnonix.ants;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.telnonix.BurroDebug;
import com.telnonix.BurroVersion;
import com.telnonix.R;
import com.telnonix.ants.cache.Cache;
import com.telnonix.ants.impl.AntsBitmap;
import com.telnonix.ants.impl.AntsHttp;
import com.telnonix.ants.impl.DownLoader;
import com.telnonix.ants.impl.convert.BitmapConvert;
import com.telnonix.ants.impl.convert.JsonConvert;
import com.telnonix.app.util.AppUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.nutz.lang.Strings;

/**
 * Ants 入口
 * 
 * <pre>
 * 对外的所有入口
 * </pre>
 */

public final class Ants {

	public static String ANTS_TODO_ACTION = "com.telnonix.ants.todo";
	public static String ANTS_TODO_TASK = "com.telnonix.ants.todo.task";

	private static AbstractHttpClient httpClient = null;

	private static Executor dataExecutor = null;

	private static Executor bitmapExecutor = null;

	private static Cache<String, Object> dataCache = null;

	private static Cache<String, Object> dataDiskCache = null;

	private static Cache<String, Object> bitmapCache = null;

	private static Cache<String, Object> bitmapDiskCache = null;

	private static AntsClient antsClient = null;

	/**
	 * Keyed by Damon through HashMap, so equals and hashCode of the caller's Damon decide whether
	 * two callers share one AntsHttp and its stopped state.
	 */
	private static Map<INetService.Damon, AntsHttp> antsHttps = null;

	private static Map<INetService.Damon, AntsBitmap> antsBitmaps = null;

	private static AntsConfig antsConfig = null;

	/**
	 * 图片缓存目录
	 */
	private static File imageCacheBase = null;

	public static boolean isConnect = false;

	public static int nettype = -1;

	public static boolean onlyLoadBitmapInWifi = true;

	private Ants() {
	}

	/**
	 * 设置http地址
	 * 
	 * @param context
	 * @param host
	 */
	public static void init(Context context, String host) {
		init(new AntsClient(context), new AntsConfig().setHost(host));
	}

	public static void init(Context context, String host, String imageHost) {
		init(new AntsClient(context), new AntsConfig().setHost(host).setImageHost(imageHost));
	}

	/**
	 * The order matters: antsClient and httpClient are assigned before configUserAgent, because
	 * defaultUserAgent reads antsClient.context and configUserAgent writes to httpClient's params.
	 * Calling init again replaces both maps and drops every service that was handed out earlier.
	 */
	public static void init(AntsClient antsClient, AntsConfig antsConfig) {
		antsHttps = new HashMap<INetService.Damon, AntsHttp>();
		antsBitmaps = new HashMap<INetService.Damon, AntsBitmap>();
		Ants.antsConfig = antsConfig;
		Ants.antsClient = antsClient;
		httpClient = Ants.antsClient.newHttpClient();
		dataExecutor = Ants.antsClient.newExecutor(antsConfig.getDataThreadCount());
		bitmapExecutor = Ants.antsClient.newExecutor(antsConfig.getBitmapThreadCount());

		dataCache = Ants.antsClient.newDataCache();
		dataDiskCache = Ants.antsClient.newDataDiskCache();

		imageCacheBase = Ants.antsClient.imageCacheBase();

		bitmapCache = Ants.antsClient.newBitmapCache();
		bitmapDiskCache = Ants.antsClient.newBitmapDiskCache();

		configUserAgent(defaultUserAgent());
	}

	/**
	 * 获取网络请求服务
	 * 
	 * @param damon
	 * @return
	 */
	public static AntsHttp data(INetService.Damon damon) {
		AntsHttp antsHttp;
		// A cached service may have been stopped through stop(damon), so it is restarted each time
		// it is fetched again.
		if (antsHttps.containsKey(damon)) {
			antsHttp = antsHttps.get(damon);
			antsHttp.start();
		} else {
			antsHttp = new AntsHttp();
			antsHttp.setDamon(damon);
			antsHttp.setHttpClient(httpClient);
			antsHttp.setExecutor(dataExecutor);
			antsHttp.setCache(dataCache);
			antsHttp.setDiskCache(dataDiskCache);
			antsHttp.setConvert(new JsonConvert());
			antsHttp.setHost(antsConfig.getHost());
			antsHttps.put(damon, antsHttp);
		}

		return antsHttp;
	}

	/**
	 * 图片加载
	 * 
	 * @param damon
	 * @return
	 */
	public static IBitmap bitmap(INetService.Damon damon) {
		AntsBitmap antsBitmap;
		if (antsBitmaps.containsKey(damon)) {
			antsBitmap = antsBitmaps.get(damon);
			antsBitmap.start();
		} else {
			antsBitmap = new AntsBitmap();
			antsBitmap.setDamon(damon);
			antsBitmap.setHttpClient(httpClient);
			antsBitmap.setExecutor(bitmapExecutor);
			antsBitmap.setCache(bitmapCache);
			antsBitmap.setDiskCache(bitmapDiskCache);
			antsBitmap.setConvert(new BitmapConvert());
			// When the image host is blank, images fall back to the data host.
			if(Strings.isBlank(antsConfig.getImageHost())){
				antsBitmap.setHost(antsConfig.getHost());
			}else{
				antsBitmap.setHost(antsConfig.getImageHost());
			}
			
			antsBitmap.configDefalutLoadAnim(R.anim.telnonix___fade_in);
			antsBitmaps.put(damon, antsBitmap);
		}

		return antsBitmap;
	}

	/**
	 * 下载
	 * 
	 * @param damon
	 * @return
	 */
	public static IDownLoader downLoad(INetService.Damon damon) {
		// A DownLoader is never stored in a map, so stop(damon) cannot reach it; it uses the data
		// executor, not the bitmap one.
		DownLoader downLoader = new DownLoader();
		downLoader.setDamon(damon);
		downLoader.setHttpClient(httpClient);
		downLoader.setExecutor(dataExecutor);
		downLoader.setHost(antsConfig.getImageHost());
		return downLoader;
	}

	/**
	 * 全局关闭
	 */
	public static void stop() {
		// Shuts down the connection manager of the one HttpClient that every AntsHttp, AntsBitmap
		// and DownLoader shares, so all of them lose their connections.
		httpClient.getConnectionManager().shutdown();
	}

	/**
	 * 指定停止
	 * 
	 * @param damon
	 */
	public static void stop(INetService.Damon damon) {
		AntsHttp antsHttp = antsHttps.get(damon);
		if (antsHttp != null) {
			antsHttp.stop();
		}
		AntsBitmap antsBitmap = antsBitmaps.get(damon);
		if (antsBitmap != null) {
			antsBitmap.stop();
		}
	}

	/**
	 * 图片缓存目录
	 * 
	 * @return
	 */
	public static File imageCacheBase() {
		return imageCacheBase;
	}

	/**
	 * 配置User-Agent
	 * 
	 * @param userAgent
	 */
	public static void configUserAgent(String userAgent) {
		// Sets the header on the shared client's params, so the new User-Agent applies to requests
		// from every service.
		HttpProtocolParams.setUserAgent(httpClient.getParams(), userAgent);
		if (BurroDebug.dataEable()) {
			BurroDebug.dataf("[UserAgent]:%s",userAgent);
		}
	}

	/**
	 * 获取默认的UserAgent
	 * 
	 * @return
	 */
	public static String defaultUserAgent() {
		String osType = AppUtils.androidVersionString();
		String phoneType = AppUtils.androidPhoneTypeString();
		String core = BurroVersion.version;
		String app = "";
		PackageInfo packageInfo = AppUtils.packageInfo(antsClient.context);
		if (packageInfo != null) {
			app = packageInfo.packageName + "@" + packageInfo.versionName;
		}
		return String.format("OsType:%s;PhoneType:%s;Core:%s;App:%s", osType, phoneType, core, app);
	}

	public static void dispatchTodo(String msg) {
		Intent intent = new Intent(ANTS_TODO_ACTION);
		intent.putExtra(ANTS_TODO_TASK, msg);
		antsClient.context.sendBroadcast(intent);
	}

	/**
	 * Reports only the bitmap disk cache. clearCache likewise empties only the two bitmap caches
	 * and leaves the data caches alone.
	 */
	public static long cacheSize() {
		return bitmapDiskCache.cacheSize();
	}

	public static void clearCache() {
		bitmapCache.clear();
		bitmapDiskCache.clear();
	}

	/**
	 * Both fields start as false and -1, so this returns false until other code sets isConnect and
	 * nettype.
	 */
	public static boolean isInWifi() {
		return isConnect && nettype == ConnectivityManager.TYPE_WIFI;
	}

}
