/*
 * Wraps a private SharedPreferences file named at construction, reading with fixed defaults and
 * writing one key per call.
 */
package cn.prilatix.mstapp.unit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file, read and written by key. Writes are committed at once.
 */
public class SPUtils
{
	private SharedPreferences sp;

	public SPUtils(Context context, String fileName)
	{
		// MODE_PRIVATE keeps the file readable by this app only.
		sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/** false when the key was never written */
	public boolean getBoolean(String key)
	{
		return sp.getBoolean(key, false);
	}

	/** "" when the key was never written */
	public String getString(String key)
	{
		return sp.getString(key, "");
	}

	public void putBoolean(String key, boolean value)
	{
		// commit writes synchronously on the calling thread before it returns.
		sp.edit().putBoolean(key, value).commit();
	}

	public void putString(String key, String value)
	{
		sp.edit().putString(key, value).commit();
	}
}
