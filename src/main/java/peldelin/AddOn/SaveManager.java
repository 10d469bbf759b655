package peldelin.AddOn;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

/**
 * The game's save data: values kept by index, in a UTF-8 text file (MVZ.sav) that cloud backup
 * uploads and cloud restore writes back. The file is read when the manager is made; changes reach
 * it on writeDataToFile.
 */
public class SaveManager
{
	private final File saveFile;
	private final Properties data = new Properties();

	public SaveManager(String sPath)
	{
		// A missing file is not an error: the data stays empty and every getter returns its
		// default.
		saveFile = new File(sPath);
		if (saveFile.exists())
		{
			try (Reader reader = new InputStreamReader(new FileInputStream(saveFile), "UTF-8"))
			{
				data.load(reader);
			}
			catch (IOException e)
			{
				// An unreadable file is only logged, and the manager goes on with whatever load
				// had read.
				Log.e("SaveManager", "read " + saveFile, e);
			}
		}
	}

	public float getData(int uIndex, float fGetValue)
	{
		String sValue = data.getProperty(String.valueOf(uIndex));
		// Values are kept as text, so an index written by another type's setter can throw
		// NumberFormatException here; "2.5" through the int getter fails.
		return sValue == null ? fGetValue : Float.parseFloat(sValue);
	}

	public void updateData(int uIndex, float fValue)
	{
		data.setProperty(String.valueOf(uIndex), String.valueOf(fValue));
	}

	public int getData(int uIndex, int nGetValue)
	{
		String sValue = data.getProperty(String.valueOf(uIndex));
		return sValue == null ? nGetValue : Integer.parseInt(sValue);
	}

	public void updateData(int uIndex, int nValue)
	{
		data.setProperty(String.valueOf(uIndex), String.valueOf(nValue));
	}

	public String getData(int uIndex, String sGetValue)
	{
		return data.getProperty(String.valueOf(uIndex), sGetValue);
	}

	public void updateData(int uIndex, String sValue)
	{
		data.setProperty(String.valueOf(uIndex), sValue);
	}

	public void writeDataToFile()
	{
		// Rewrites the whole file from memory; updates made after this call are lost unless it is
		// called again.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(saveFile), "UTF-8"))
		{
			// A null comment still leaves the timestamp line that Properties.store always writes
			// first.
			data.store(writer, null);
		}
		catch (IOException e)
		{
			Log.e("SaveManager", "write " + saveFile, e);
		}
	}
}
