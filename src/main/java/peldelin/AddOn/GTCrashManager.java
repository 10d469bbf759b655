/*
 * Reports native crashes of this app to a server. init asks the server whether reporting is on
 * (request 0) and scans up to ten tombstone files for one naming this package and version name.
 * uploadCrashFile then gathers device details and every matching tombstone into one string and
 * posts it from a worker thread (request 1). The xhttpAsync callbacks tell the two requests apart
 * by their hash and set the shared flags bCheckEnable, bExistGTSCrash and bUploading. On a
 * successful upload they store the newest tombstone time in SharedPreferences so later scans skip
 * what was already sent. init must run before uploadCrashFile, and nothing is posted until the
 * switch reply has arrived.
 */
package peldelin.AddOn;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import xhttpsdk.com.xhttpAsync;

public class GTCrashManager
implements xhttpAsync.OnConnectListener, xhttpAsync.OnCompleteListener, xhttpAsync.OnDownloadListener, xhttpAsync.OnErrorListener
{
	xhttpAsync				httpAsync;
	/**
	 * Static, so every instance shares it; checkCrashFile sets it, a successful upload clears it,
	 * and both uploadCrashFile and doUploadToServer require it.
	 */
	static boolean			bExistGTSCrash			= false;
	/**
	 * Set only when the switch request (hash 0) replies exactly "1"; until then uploadCrashFile
	 * returns at once.
	 */
	static boolean			bCheckEnable			= false;
	public SharedPreferences	gameStoreData;
	public	final String	PREFS_NAME		= "crashfileinfo";
	public SharedPreferences.Editor		editor;
	String	sVersionCode = null;
	/**
	 * Stops a second upload while request 1 is in flight; onComplete and onError for hash 1 both
	 * clear it.
	 */
	boolean		bUploading = false;
	String	sContent = "";
	/**
	 * Newest lastModified among tombstones already reported, loaded from the "crashtime"
	 * preference and raised by collectCrashFile.
	 */
	long lLastCrashTime = 0;
	ProgressDialog pBar				= null;
	/**
	 * Decides whether the success toast appears and copies the last bShowWaitingBar passed to
	 * uploadCrashFile; the failure toast is shown regardless.
	 */
	boolean	bShowRemindText = true;
	
	void init()
	{
		httpAsync = new xhttpAsync(1, 30000);
		httpAsync.setOnConnectListener(this);
		httpAsync.setOnCompleteListener(this);
		httpAsync.setOnErrorListener(this);
		httpAsync.setOnDownloadListener(this);
		try
		{
			// Tombstone contents are matched against the versionName; if the lookup fails it stays
			// null.
			sVersionCode = GTActivity.context.getPackageManager().getPackageInfo(GTActivity.getApplicationPackageName(), 0).versionName;
			Log.e("trace", "sVersionCode = " + sVersionCode);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// Request 0 asks whether crash reporting is on for this package and version; onComplete
		// handles the reply with hash 0.
		httpAsync.get(0, "http://reports.example/crashtest/test.php?flag=" + GTActivity.getApplicationPackageName()+"&version=" + sVersionCode);
		gameStoreData = GTActivity.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = gameStoreData.edit();
        // Must be read before checkCrashFile, which compares file times against it.
        lLastCrashTime = gameStoreData.getLong("crashtime", 0);
        checkCrashFile();
	}
	
	void checkCrashFile()
	{
		Log.e("trace", "checkCrashFile");
        bExistGTSCrash = false;
		// Tries tombstone_00 to tombstone_09 and stops at the first one that mentions both this
		// package name and the version name.
		for(int i = 0; i < 10; ++i)
		{
			File		file = new File("/data/tombstones/tombstone_0" + i);
			if(file != null)
			{
				try
				{
					long lTime =  file.lastModified();
					// On the first run "firstchecked" is unset, so every file is read; after a
					// successful upload it is "no" and files no newer than the stored time are
					// skipped, e.g. with crashtime 1000 a file modified at 900 is passed over and
					// one at 1200 is read.
					if(gameStoreData.getString("firstchecked", "").equals("no") && lTime <= lLastCrashTime)
					{
						continue;
					}
					FileInputStream	fis = new FileInputStream(file);
		            try
		            {
						byte[] b = new byte[fis.available()];
						fis.read(b);
						fis.close();
						String fileContent = new String(b);
						if(fileContent.contains(GTActivity.getApplicationPackageName()) && fileContent.contains(sVersionCode))
						{
							//find gts app crash exception.
							Log.e("trace", "find crash file!");
							bExistGTSCrash = true;
							break;
						}
					}
		            catch (IOException e)
		            {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	void collectCrashFile()
	{
		Log.e("trace", "collectCrashFile");
		// Builds the header package#^^#version#^^#model#^^#release#^^#IMEI#^^#, then appends each
		// matching tombstone followed by #%%#.
		sContent = GTActivity.getApplicationPackageName();
        sContent += "#^^#";
        sContent += sVersionCode;
        sContent += "#^^#";
        sContent += Build.MODEL;
        sContent += "#^^#";
        sContent += Build.VERSION.RELEASE;
        sContent += "#^^#";
        sContent += GTActivity.getIMEI();
        sContent += "#^^#";
		for(int i = 0; i < 10; ++i)
		{
			File		file = new File("/data/tombstones/tombstone_0" + i);
			if(file != null)
			{
				try
				{
					long lTime =  file.lastModified();
					if(gameStoreData.getString("firstchecked", "").equals("no") && lTime <= lLastCrashTime)
					{
						continue;
					}
					// Raised for every file that is not skipped, matching or not, so files
					// modified at 1200 and 1500 leave it at 1500; it is only persisted once the
					// upload succeeds.
					if(lLastCrashTime < lTime)
					{
						lLastCrashTime = lTime;
					}
					FileInputStream	fis = new FileInputStream(file);
		            try
		            {
						byte[] b = new byte[fis.available()];
						fis.read(b);
						fis.close();
						String fileContent = new String(b);
						if(fileContent.contains(GTActivity.getApplicationPackageName()) && fileContent.contains(sVersionCode))
						{
							//find gts app crash exception.
							Log.e("trace", file.getName() + " is gts app crash!");
							sContent += fileContent;
							sContent += "#%%#";
						}
					}
		            catch (IOException e)
		            {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	void uploadCrashFile(final boolean bShowWaitingBar)
	{
		// Needs both the server switch and a crash found by checkCrashFile, which runs in init.
		if(!bCheckEnable || !bExistGTSCrash)
		{
			Log.e("trace", "checkCrash not enable or no crash found");
			return;
		}
		if(bUploading)
		{
			Log.e("trace", "is checking,waitting for complete.");
			return ;
		}
		// Collected on the calling thread before the worker starts, so sContent is complete when
		// doUploadToServer encodes it.
		collectCrashFile();
		bShowRemindText = bShowWaitingBar; 
		bUploading = true;
		// The worker posts message 0 (show the spinner) or 1 (do nothing) to the handler, which
		// runs the dialog code on its own thread, then starts the post.
		new Thread(){
            public void run() {
            	Message m = new Message();
            	if(bShowWaitingBar)
            	{
            		m.what = 0;
            	} else
            	{
            		m.what = 1;
            	}
            	handler.sendMessage(m);
            	doUploadToServer();
            }
		}.start();
	}
	
	void doUploadToServer()
	{
		String sInfo = null;
		try
		{
			// The whole report goes URL-encoded into the single form field info; the hash 1
			// callbacks finish the upload.
			sInfo = URLEncoder.encode(sContent,"UTF-8");
		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		if(bExistGTSCrash)
		{
			httpAsync.post(1, "http://reports.example/crashtest/test.php", "info="+sInfo);
		}
	}
	
	/**
	 * Created during construction, so it handles messages on the thread that constructed this
	 * object; message 0 builds the spinner once and reuses it afterwards.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
			case 0:
				if (pBar == null)
				{
					
					Log.e("trace", "GTActivity.getSystemLanguage() = "+GTActivity.getSystemLanguage());
					pBar = new ProgressDialog(GTActivity.context);
					if(GTActivity.getSystemLanguage().equals("CN"))
					{
						pBar.setTitle("\u8bf7\u7a0d\ufffd?");
						pBar.setMessage("\u5d29\u6e83\u65e5\u5fd7\u4e0a\u4f20\ufffd?..");
					}else
					{
						pBar.setTitle("Waiting.");
						pBar.setMessage("Crash log uploading...");
					}
					
					pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// Not cancelable, so it stays up until onComplete or onError for hash 1
					// cancels it.
					pBar.setCancelable(false);
					pBar.show();
				} else
				{
					pBar.show();
				}
				break;
				
			case 1:
				break;
			default:
				super.handleMessage(msg);
			}
		}

	};
	
	public void onConnect(xhttpAsync manager, int hash, int type)
	{
		Log.i("trace", "onConnect: " + hash);
	}
	
	public void onComplete(xhttpAsync manager, Object result, int hash, int type)
	{
		Log.i("trace", "onComplete: " + hash);
		
		// hash is the request id passed to get/post: 0 is the switch check, 1 is the upload.
		if (hash == 0)
		{
			String		sResult = (String)result;
			Log.e("trace", "sResult = "+ sResult);
		    // Any other reply leaves reporting off for the rest of the process, since nothing
		    // clears bCheckEnable once set and nothing sets it otherwise.
		    if(sResult.equals("1"))
		    {
		    	bCheckEnable = true;
		    }else
		    {
		    	 Log.e("trace", "check switch is close!");
		    }
		} else if (hash == 1)
		{
			bUploading = false;
			if (pBar != null)
			{
				pBar.cancel();
			}
			if(bShowRemindText)
			{
				Toast		toast;
				if(GTActivity.getSystemLanguage().equals("CN"))
				{
					toast = Toast.makeText(GTActivity.context,
							"上传成功，感谢您的支持！", Toast.LENGTH_LONG);
					toast.show();
				}else
				{
					toast = Toast.makeText(GTActivity.context,
							"Submit Success! Thanks for your support!", Toast.LENGTH_LONG);
					toast.show();
				}
			}
			// Stores the newest tombstone time and marks firstchecked "no" so the next scan skips
			// the tombstones just sent.
			bExistGTSCrash  = false;
			editor.putLong("crashtime", lLastCrashTime);
			editor.putString("firstchecked", "no");
			editor.commit();
			sContent = null;
		}
	}
	
	public void onDownload(xhttpAsync manager, int hash, int percent)
	{
		Log.i("trace", "onDownload" + hash);
	}
	public void onError(xhttpAsync manager, Exception e, int hash, int type)
	{
		Log.i("trace", "onError" + hash + " Exception = " + e);
		// Only the upload is handled here; a failed switch request just leaves bCheckEnable false.
		// Nothing is persisted, so the same tombstones are collected again on the next attempt.
		if (hash == 1)
		{
			bUploading = false;
			if (pBar != null)
			{
				pBar.cancel();
			}
			Toast		toast;
			if(GTActivity.getSystemLanguage().equals("CN"))
			{
				toast = Toast.makeText(GTActivity.context,
						"上传失败，请重新启动游戏再次尝试,感谢您的支持!", Toast.LENGTH_LONG);
				toast.show();
			}else
			{
				toast = Toast.makeText(GTActivity.context,
						"Submit Failed. Please restart the game and try again,thanks for your support!", Toast.LENGTH_LONG);
				toast.show();
			}
			sContent = null;
		}
	}
}
