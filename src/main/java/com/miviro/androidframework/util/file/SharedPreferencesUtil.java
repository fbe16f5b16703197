/*
 * Thin wrappers over SharedPreferences for reading, writing and removing boolean, String and long
 * values in a named private preferences file. Each call looks the file up again and commits edits
 * synchronously. Errors are logged and turned into the default value, null or false; the exception
 * is removeAll, which uses the given context directly and has no catch.
 */
package com.miviro.androidframework.util.file;

import android.content.Context;
import android.content.SharedPreferences;

import com.miviro.androidframework.util.logging.AppLogUtil;

import java.util.Map;

public final class SharedPreferencesUtil
{
	public static final String TAG = "SHARED_PREFERENCES_UTIL";

	private SharedPreferencesUtil() {}

	@SuppressWarnings("unused")
	public static Map<String, ?> readAll(Context context, String name)
	{
		// null signals failure, while an empty file gives an empty map.
		Map<String, ?> keyValuePairs = null;

		try
		{
			// A name never used before yields an empty file rather than an error.
			SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
			keyValuePairs = preferences.getAll();
		}
		catch(Exception exception)
		{
			AppLogUtil.e(TAG, exception.getMessage(), exception);
		}

		return keyValuePairs;
	}

	@SuppressWarnings("unused")
	public static boolean read(Context context, String name, String key, boolean defaultValue)
	{
		try
		{
			SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
			// If the key holds a value of another type, getBoolean throws ClassCastException,
			// which is caught so the default is returned; the other read overloads behave the same
			// way.
			return preferences.getBoolean(key, defaultValue);
		}
		catch(Exception exception)
		{
			AppLogUtil.e(TAG, exception.getMessage(), exception);
		}

		return defaultValue;
	}

	@SuppressWarnings("unused")
	public static String read(Context context, String name, String key, String defaultValue)
	{
		try
		{
			SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
			return preferences.getString(key, defaultValue);
		}
		catch(Exception exception)
		{
			AppLogUtil.e(TAG, exception.getMessage(), exception);
		}

		return defaultValue;
	}

	@SuppressWarnings("unused")
	public static long read(Context context, String name, String key, long defaultValue)
	{
		try
		{
			SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
			return preferences.getLong(key, defaultValue);
		}
		catch(Exception exception)
		{
			AppLogUtil.e(TAG, exception.getMessage(), exception);
		}

		return defaultValue;
	}

	/**
	 * A result of true means only that no exception was thrown; the boolean returned by commit is
	 * not looked at.
	 */
	@SuppressWarnings("unused")
	public static boolean write(Context context, String name, String key, boolean value)
	{
		try
		{
			SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, value);
			// commit writes to disk before returning, unlike apply, so it blocks the calling
			// thread.
			editor.commit();

			return true;
		}
		catch(Exception exception)
		{
			AppLogUtil.e(TAG, exception.getMessage(), exception);
		}

		return false;
	}

	@SuppressWarnings("unused")
	public static boolean write(Context context, String name, String key, String value)
	{
		try
		{
			SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, value);
			editor.commit();

			return true;
		}
		catch(Exception exception)
		{
			AppLogUtil.e(TAG, exception.getMessage(), exception);
		}

		return false;
	}

	@SuppressWarnings("unused")
	public static boolean write(Context context, String name, String key, long value)
	{
		try
		{
			SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(key, value);
			editor.commit();

			return true;
		}
		catch(Exception exception)
		{
			AppLogUtil.e(TAG, exception.getMessage(), exception);
		}

		return false;
	}

	@SuppressWarnings("unused")
	public static boolean remove(Context context, String name, String key)
	{
		try
		{
			SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = preferences.edit();
			// Removing a key that is absent is not an error.
			editor.remove(key);
			editor.commit();

			return true;
		}
		catch(Exception exception)
		{
			AppLogUtil.e(TAG, exception.getMessage(), exception);
		}

		return false;
	}

	/**
	 * Unlike the other methods, failures here reach the caller. clear empties the whole named
	 * file.
	 */
	@SuppressWarnings("unused")
	public static void removeAll(Context context, String name)
	{
		SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		preferences.edit().clear().commit();
	}
}
