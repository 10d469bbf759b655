/*
 * Wraps SharedPreferences reads and writes for float, int and String values. The caller must
 * assign editor and gameStoreData before use, and writes persist only after writeDataToFile
 * commits them.
 */
package gts.gtscloud;

import android.content.SharedPreferences;

public class MySaveManager {
	
	public final String PREFS_NAME = "MySaveFile1";
	public SharedPreferences.Editor editor;
	public SharedPreferences gameStoreData;
	
	public float getData(String sVari,float nGetValue)
	{
		// The second argument only selects the overload; an absent key reads as 0.
		return gameStoreData.getFloat(sVari, 0);
	}
	public void updateData(String sVari,float fValue)
	{
		editor.putFloat(sVari, fValue);
	}
	
	public int getData(String sVari,int nGetValue)
	{
		return gameStoreData.getInt(sVari, 0);
	}
	public void updateData(String sVari,int fValue)
	{
		editor.putInt(sVari, fValue);
	}
	
	public String getData(String sVari,String nGetValue)
	{
		return gameStoreData.getString(sVari, "");
	}
	public void updateData(String sVari,String fValue)
	{
		editor.putString(sVari, fValue);
	}
	public void writeDataToFile()
	{
		 editor.commit();	
	}
}
