/*
 * Wraps one private SharedPreferences file opened in the constructor. It writes strings
 * synchronously with commit and reads them with an empty-string default.
 */
package com.ads.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 类描述: PreferenceStore
 */
public final class PreferenceStore {
	
	private SharedPreferences preferences = null;
	
	public PreferenceStore(Context context){
		this.preferences = context.getSharedPreferences("Mezzo_Preference", Context.MODE_PRIVATE);
	}
	
	public final void putString(String key, String value) {
        if (this.preferences != null) {
            SharedPreferences.Editor edit = this.preferences.edit();
            if (edit != null) {
                edit.putString(key, value);
                // commit writes before returning, so a later getString, even from a new instance,
                // sees the value.
                edit.commit();
            }
        }
    }
	
	public final boolean contains(String key) {
        if (this.preferences != null)
            return this.preferences.contains(key);
        return false;
    }
	
	public final String getString(String key) {
        if (this.preferences != null)
            return this.preferences.getString(key, "");
        return "";
    }
}
