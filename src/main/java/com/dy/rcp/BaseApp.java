package com.dy.rcp;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base of the SDK's Application: keeps the running instance for code without a Context and sets
 * up the shared image loader.
 */
public class BaseApp extends org.cny.awf.base.BaseApp {

	private static BaseApp instance;

	public static BaseApp getInstance() {
		return instance;
	}

	/**
	 * The application's info with its manifest meta-data.
	 */
	public static ApplicationInfo getInfo() {
		try {
			return instance.getPackageManager().getApplicationInfo(instance.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
