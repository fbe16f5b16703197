/*
 * Stores the application object in a static field during onCreate so getInstance can return it; it
 * is null before then.
 */
package com.miviro.androidframework.app;

import android.support.multidex.MultiDexApplication;

public class FrameworkApplication extends MultiDexApplication
{
	private static FrameworkApplication instance;

	@Override
	public void onCreate()
	{
		super.onCreate();

		instance = this;
	}

	public static FrameworkApplication getInstance()
	{
		return instance;
	}
}
