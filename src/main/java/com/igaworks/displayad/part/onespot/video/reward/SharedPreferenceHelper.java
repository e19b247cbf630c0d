/*
 * Gives one lazily created shared instance that reads and writes single string or boolean values
 * in a named SharedPreferences file. Every method swallows exceptions, so reads fall back to the
 * given default and failed writes are silently dropped.
 */
package com.igaworks.displayad.part.onespot.video.reward;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHelper
{
  private static SharedPreferenceHelper instance;
  private final String tag = "SharedPreferenceHelper";
  private final String keyLatestCKey = "latestCKey";  private final String keyLatestParticipateCKey = "latestParticipateCKey";
  private final String keyCompleteFlag = "completeFlag";
  private final String keyGuide = "guideKey";

  private final String keyCheckCPIList = "checkCPIList";

  public static SharedPreferenceHelper getInstance()
  {
    if (instance == null)
      instance = new SharedPreferenceHelper();

    return instance;
  }

  public String getString(Context context, String name, String key, String defValue)
  {
    try
    {
      // Mode 0 is Context.MODE_PRIVATE; any failure, such as a null context, returns defValue.
      return context.getSharedPreferences(name, 0).getString(key, defValue);
    }
    catch (Exception e)
    {
    }return defValue;
  }

  public boolean getBoolean(Context context, String name, String key, boolean defValue)
  {
    try
    {
      return context.getSharedPreferences(name, 0).getBoolean(key, defValue);
    }
    catch (Exception e)
    {
    }return defValue;
  }

  public void putString(Context context, String name, String key, String value)
  {
    try
    {
      SharedPreferences.Editor editor = context.getSharedPreferences(name, 0).edit();
      editor.putString(key, value);
      // commit writes synchronously on the calling thread, so callers should avoid the UI thread
      // for frequent writes.
      editor.commit();
    }
    catch (Exception e)
    {
    }
  }

  public void putBoolean(Context context, String name, String key, boolean value)
  {
    try
    {
      SharedPreferences.Editor editor = context.getSharedPreferences(name, 0).edit();
      editor.putBoolean(key, value);
      editor.commit();
    }
    catch (Exception e)
    {
    }
  }
}
