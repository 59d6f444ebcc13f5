/*
 * Sets up the process-wide application: it loads the native library, starts the push, web-view and
 * analytics SDKs, and initialises Fresco and the cache directory. It also opens the ORMLite
 * database helper once and hands it to the XmppConnection singleton. Connectivity is watched
 * through a broadcast receiver on API levels below 21 and through a NetworkCallback otherwise, and
 * each change recomputes the offline flag through updateOffline. A single HttpProxyCacheServer is
 * created lazily for callers of getProxy, and onTerminate releases the helper and closes the XMPP
 * connection.
 */
package com.soldenor.mlplayer;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.hudong.XmppConnection;
import com.soldenor.mlplayer.hudong.db.DatabaseHelper;
import com.soldenor.mlplayer.utils.ConfigConstants;
import com.soldenor.mlplayer.utils.FileUtils;
import com.soldenor.mlplayer.utils.NetWorkReceiver;
import com.soldenor.mlplayer.utils.videocache.HttpProxyCacheServer;

public class CMMPlayer extends Application {
	
	/**
	 * Created in onCreate and set to null in onTerminate, so it is null before onCreate has run.
	 */
	public CMGlobal mGlobal;
	
	static {
		// Runs when the class is loaded, which is before attachBaseContext and onCreate, so native
		// methods are available to every component.
		System.loadLibrary("mlplayer-jni");
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * Null until the first getProxy call builds it; after that the same instance is returned for
	 * the life of the process.
	 */
	private HttpProxyCacheServer proxy;

	private NetWorkReceiver mNetWorkReceiver;

	/**
	 * Kept as a field so the same callback object could be passed to unregisterNetworkCallback.
	 */
	private ConnectivityManager.NetworkCallback networkCallback=null;

	// APP启动入口
	@Override
	public void onCreate() {
		super.onCreate();

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		FileUtils.initCacheDirectory(this);

		QbSdk.setDownloadWithoutWifi(true);

		//x5内核初始化接口
		QbSdk.initX5Environment(getApplicationContext(),  new QbSdk.PreInitCallback() {

			@Override
			public void onViewInitFinished(boolean arg0) {
				// x5內核初始化完成的回调，为true表示x5内核加载成功
				Log.e("app"," onViewInitFinished is " + arg0);
			}

			@Override
			public void onCoreInitFinished() {
			}
		});

		// 友盟统计SDK 调试模式
		MobclickAgent.setDebugMode(true);

		// Stores the static reference to this application before CMGlobal is constructed and
		// before updateOffline reads CMGlobal.getInstance() at the end of this method.
		CMGlobal.mApp = this;
		mGlobal = new CMGlobal();

		Fresco.initialize(this, ConfigConstants.getImagePipelineConfig(this));

		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

		// 数据库初始化连接，APP启动时只执行一次避免重复创建费时间
		DatabaseHelper helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);

		// 设置数据库操作句柄
		XmppConnection.getInstance().setHelper(helper);

		//建立监听网络变化广播
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			if(mNetWorkReceiver!=null){
				unregisterReceiver(mNetWorkReceiver);
			}
			mNetWorkReceiver = new NetWorkReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			registerReceiver(mNetWorkReceiver, filter);		
		} 
		else
		{
			//建立监听网络变化回调
			ConnectivityManager connectivityManager =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if(networkCallback!=null){
				connectivityManager.unregisterNetworkCallback(networkCallback);
			}
			// Both callbacks ignore the Network argument and recompute the flag from CMGlobal's
			// current type, so gaining or losing any one network re-evaluates the same state.
			networkCallback=new ConnectivityManager.NetworkCallback(){
				@Override
				public void onAvailable(Network network) {
					super.onAvailable(network);
					updateOffline();
				}

				@Override
				public void onLost(Network network) {
					super.onLost(network);
					updateOffline();
				}
			};
			// A request built with no added capabilities is used, so the callback hears about
			// networks of any kind.
			connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
		}

		//检查网络
		updateOffline();
	}
	
	// APP结束时调用
	@Override
	public void onTerminate() {

		mGlobal = null;
		// 关闭数据库连接，释放内存
		OpenHelperManager.releaseHelper();
		
		// 关闭xmpp链接
		XmppConnection.getInstance().closeConnection();

		super.onTerminate();
	}

	/**
	 * Goes through getApplicationContext, so any Context from this app resolves to the single
	 * CMMPlayer and shares one proxy.
	 */
	public static HttpProxyCacheServer getProxy(Context context) {
		CMMPlayer app = (CMMPlayer) context.getApplicationContext();
		return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
	}

	private HttpProxyCacheServer newProxy() {
		// The cache is limited to 10 files.
		return new HttpProxyCacheServer.Builder(this)
				.maxCacheFilesCount(10)
				.build();
	}

	/**
	 * A type of 0 from CMGlobal marks the app offline and any other value marks it online; a fresh
	 * CMGeneral is made on each call.
	 */
	private void updateOffline() {
		CMGeneral mGeneral = new CMGeneral();

		if (CMGlobal.getInstance().CurrentType() == 0) {
			mGeneral.setOffline(true);

		} else {
			mGeneral.setOffline(false);
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate, so that classes in secondary dex files
		// can load during startup.
		MultiDex.install(this);
	}
}
