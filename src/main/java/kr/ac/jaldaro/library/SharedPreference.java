/*
 * Stores and reads app settings as strings in the private preference file LibtechSetting; a key
 * that was never written reads back as an empty string rather than null.
 */
package kr.ac.jaldaro.library;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {
	/*
	 * 앱 설정값 (autologin , push) 저장 및 불러오기
	 */

	public String getSharedPreference(Context context, String key)
	{
		SharedPreferences prs = context.getSharedPreferences("LibtechSetting", Context.MODE_PRIVATE);
		return prs.getString(key, "");
	}

	public void putSharedPreference(Context context, String key, String value)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences("LibtechSetting", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}
}
