/*
 * Hosts a Cocos2d-x game: onCreate stacks the GL surface and a hidden video view in one
 * FrameLayout, then fills the static fields that the static entry points for native code read.
 * Those entry points mostly post numbered messages to HandlerListener, which runs on the UI thread
 * and swaps the video and GL views, shows update, crash-upload and web-view dialogs, and reports
 * video results back through playVideoOnComplete. Saving and vibration go straight to SaveManager
 * and VibrateManager. Every static method relies on onCreate having run first, because the
 * handlers, managers and context it sets start out null.
 */
package peldelin.AddOn;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.tendcloud.tenddata.TalkingDataGA;

import peldelin.AddOn.Video.MediaControl;
import peldelin.AddOn.Video.VideoManager;

import gts.moc.full.cn.phone.egame.R;

import java.util.StringTokenizer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxMessages;

public class GTActivity extends Cocos2dxActivity
{
	//JNI函数
	private static native void playVideoOnComplete(int uType);//播放视频回调函数
	public static native void returnSuccess(int pPluginIndex);
	
	
	//存储管理
	private static SaveManager saveManager;
	
	//震动管理
	private static VibrateManager vibratorManager;
	
	//视频播放管理
	public static GLSurfaceView mGLView;

	/**
	 * Name of a raw resource, not a file path. playVedio sets it and message 0 reads it.
	 */
	static String myPath = "";
	static VideoManager videoView;
	static FrameLayout fl;
	
	
	/**
	 * Created in onCreate on the UI thread, so its messages run there even when the static entry
	 * points are called from the game thread.
	 */
	static HandlerListener handlerListener;
	/**
	 * Handles only the progress dialog. It reuses codes 2 and 3, which mean something else (keep
	 * screen on) in handlerListener.
	 */
	static GTActivity.MyHandler seanhandler;
	
	private static String sSystemLanguage;
	
	/**
	 * Ends with "/" so setLoadResFromSDCard can append a relative path directly.
	 */
	public static String scSdCardPath;
	public static String scSdCardFilePath;
	public static boolean bLoadResFromSDCard = false;
	
	private static String simei;

	static GTCrashManager gtCrashManager;
	public static Context context;
	
	static String scGameVersionName = "";
	/**
	 * Held in System.nanoTime units, not wall-clock milliseconds, and compared only with later
	 * nanoTime readings.
	 */
	public static long lLastRespondBackKeyTime = 0;
	//返回的更新数据
	private String sUrl;
	/**
	 * sVersion, sUrl and bForceUpdate are set by message 4 before the update dialog is shown. The
	 * dialog's buttons read them when clicked.
	 */
	private String sVersion;
	//是否强制更新
	private boolean bForceUpdate = false;
	/** 广告是否弹出 */
	public static boolean m_bShowAd = false;
	/** 调用者包名 */
	static String packageName;
	/** 运营商 */
	public static String sOperator;
	/**
	 * Filled from the message 6 bundle just before the GTWebView dialog is built.
	 */
	public static String s_sWebViewUrl = "";
	/**
	 * Message 6 opens a web view only while this is false, then sets it true, so repeated requests
	 * do not stack dialogs.
	 */
	public static boolean bShowingDialog = false;
	/** 游戏服务器地址: the system property gts.server points it elsewhere */
	public static String scServerAddress = System.getProperty("gts.server", "203.0.113.10");
	
	private Cocos2dxEditText editView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		Log.e("trace", "GTActivity onCreate");
		
		// The trailing slash is the one scSdCardPath relies on.
		scSdCardPath = Environment.getExternalStorageDirectory() + "/";
		//初始化震动管理器
		vibratorManager = new VibrateManager((Vibrator)getSystemService(VIBRATOR_SERVICE));
		//初始化音量键控制
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		mGLView = new Cocos2dxGLSurfaceView(this);
		// Only the part before the first dot is parsed: "4.4.2" gives 4 and "10" gives 10. A
		// release string that does not begin with digits makes parseInt throw during onCreate.
		String platform = android.os.Build.VERSION.RELEASE;
		// 取主版本号（点号之前的部分），兼容两位数版本
		int uOsVersion = Integer.parseInt(platform.split("\\.")[0]);
		Log.e("trace", "fOsVersion = " + uOsVersion);
		// setSystemUiVisibility exists from API 11, which is why the call is gated on the major
		// version being at least 3.
		if (uOsVersion >= 3)
			mGLView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		// Starts hidden (GONE) and is shown only while a video plays.
		videoView = new VideoManager(this);
		videoView.setMediaControl(new MediaControl(this));
		videoView.requestFocus();
		videoView.setVisibility(View.GONE);

		// The completion callback does no view work itself. It posts message 1 so that every view
		// switch goes through HandlerListener.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// 播放完成
				Log.i("test", "play video onCompletion");
				handlerListener.sendEmptyMessage(1);
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				Log.i("test", "error!");
				// Returning true keeps VideoView from also calling the completion listener, so
				// native code hears only the error.
				handlerListener.sendEmptyMessage(-1);
				return true;
			}
		});
		
		// Must come before the findViewById calls below, which search this layout.
		setContentView(R.layout.main);
		fl = (FrameLayout) findViewById(R.id.framelayout1);
		// The GL view is added first and the video view second, so the later child draws on top
		// when both are visible.
		fl.addView(mGLView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
		fl.addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
		
		// The edit field and the GL view are linked both ways, so native text input can reach the
		// field.
		editView = (Cocos2dxEditText)findViewById(R.id.textField);
		((Cocos2dxGLSurfaceView)mGLView).setTextField(editView);
		editView.setMainView((Cocos2dxGLSurfaceView)mGLView);
		
		// Any static method that posts before this line dereferences a null handler.
		handlerListener = new HandlerListener();
		seanhandler = new GTActivity.MyHandler();
		//默认不显示广告
		m_bShowAd = false;
		
		packageName = getApplication().getPackageName();	
		Log.e("trace", "package name = " + packageName);
		// The save file is built from the package name: for package "a.b" it is
		// /data/data/a.b/MVZ.sav.
		saveManager = new SaveManager("/data/data/" + packageName + "/MVZ.sav");
		// Holds the locale's country code, for example "CN". The language checks below use it, and
		// onWindowFocusChanged refreshes it.
		sSystemLanguage = this.getResources().getConfiguration().locale.getCountry();	
		TelephonyManager telManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// Empty or null when no SIM is present; isChinaOperators handles null.
		sOperator = telManager.getSimOperator();
		simei = telManager.getDeviceId();
		gtCrashManager = new GTCrashManager();
		gtCrashManager.init();
		super.setPackageName(packageName);
		
		//获取游戏版本Name
		try {
			// If the lookup fails, scGameVersionName keeps its initial empty string.
			scGameVersionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 at once, before playback starts. Native code learns the outcome later through
	 * playVideoOnComplete(1) or playVideoOnComplete(-1).
	 */
	public static int playVedio(String path) {
		myPath = path;
		Log.i("test", "play vedio = " + myPath);
		handlerListener.sendEmptyMessage(0);
		return 0;		

	}

	/**
	 * Dispatches on msg.what: 0 plays a video, 1 and -1 end it, 2 and 3 set keep-screen-on, 4
	 * shows the update dialog, 5 offers crash upload, 6 opens a web view, 7 times the back key. It
	 * is an inner class so it can call showDialog and write the activity's update fields.
	 */
	public class HandlerListener extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {
				
				videoView.setVideoURI(Uri.parse("android.resource://"+packageName + "/raw/" + myPath));
				mGLView.setVisibility(View.GONE);
				videoView.start();
				videoView.setVisibility(View.VISIBLE);
			} else if (msg.what == 1) {
				// Both endings restore the GL view before the native callback, so the game resumes
				// on a visible surface.
				videoView.setVisibility(View.GONE);
				mGLView.setVisibility(View.VISIBLE);
				// Native code gets 1 here for completion and -1 in the next branch for an error.
				playVideoOnComplete(1);
			} else if (msg.what == -1) {
				videoView.setVisibility(View.GONE);
				mGLView.setVisibility(View.VISIBLE);
				playVideoOnComplete(-1);
			}
			else if (msg.what == 2)
			{
				//设置GLView可长亮
				mGLView.setKeepScreenOn(true);
			}
			else if (msg.what == 3)
			{
				//设置GLView不可长亮
				mGLView.setKeepScreenOn(false);
			}
			//接收到消息
			else if (msg.what == 4)
			{
				// The payload is split on "$": the first token is dropped, then version, URL and
				// force flag. "a$2.0$u$1" gives sVersion "2.0", sUrl "u" and bForceUpdate true.
				// StringTokenizer merges adjacent delimiters, so an empty field shifts the others,
				// and fewer than four tokens throws NoSuchElementException.
				String  cContent = msg.getData().getString("newversion");
				StringTokenizer st = new StringTokenizer(cContent,"$");
				st.nextToken();
				sVersion = st.nextToken();
				sUrl = st.nextToken();
				String cTemp = st.nextToken();
				if(cTemp.equals("1"))
				{
					bForceUpdate = true;
				}
				else
				{
					bForceUpdate = false;
				}
				Log.e("trace","sVersion = " + sVersion + "  sUrl = " + sUrl);
				// showDialog builds each id through onCreateDialog only once. The button listeners
				// still read sUrl and bForceUpdate at click time, so later updates use fresh
				// values.
				if(getSystemLanguage().equals("CN"))
				{
					showDialog(1001);
				}
				else 
				{
					showDialog(1002);
				}
			}
			else if (msg.what == 5)
			{
				// Message 5 asks before uploading crash data. setCancelable(false) means only the
				// two buttons close it, and only the positive button uploads.
				if (getSystemLanguage().equals("CN"))
				{			
					Log.e("trace", "create dialog");
					AlertDialog crashRemindDialog = new AlertDialog.Builder(context)
					.setIcon(R.drawable.icon)
					.setTitle("提示")
					.setMessage("发现崩溃信息,请确定是否上传收集到的游戏崩溃信息，这可能需要消耗一些流量，您可以选择在使用Wifi的时候上传，谢谢您的支持!")
					.setCancelable(false)
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				 
				    	@Override
				    	public void onClick(DialogInterface dialog, int whichButton) {											
				    		gtCrashManager.uploadCrashFile(true);
				   		}
				    })
				    .setNegativeButton("取消", new DialogInterface.OnClickListener() {				 
				    	@Override
				    	public void onClick(DialogInterface dialog, int whichButton) {
				    	}
				}).create();
				 
				crashRemindDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {					
					@Override
					public void onCancel(DialogInterface dialog) {
						Log.i("cancel", "cancel!!");
						}
					});
				
					crashRemindDialog.show();
				}
				else
				{
					AlertDialog crashRemindDialog = new AlertDialog.Builder(context)
					.setIcon(R.drawable.icon)
					.setTitle("Remind")
					.setMessage("Found crash infomation,the bug submission require a working network connection which we suggest you could try this in Wi-Fi. Thanks for your support!")
					.setCancelable(false)
					.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				 
				    	@Override
				    	public void onClick(DialogInterface dialog, int whichButton) {											
				    		gtCrashManager.uploadCrashFile(true);
				   		}
				    })
				    .setNegativeButton("No", new DialogInterface.OnClickListener() {				 
				    	@Override
				    	public void onClick(DialogInterface dialog, int whichButton) {
				    	}
				}).create();
				 
				crashRemindDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {					
					@Override
					public void onCancel(DialogInterface dialog) {
						Log.i("cancel", "cancel!!");
						}
					});
					
					crashRemindDialog.show();				
				}
			}
			//显示WebView
			else if (msg.what == 6)
			{
				// The flag is checked and set on the UI thread only, so two queued message 6
				// requests cannot both open a dialog.
				if (!bShowingDialog)
				{
					bShowingDialog = true;
					Log.e("trace", "show webview");
					s_sWebViewUrl = msg.getData().getString("sUrl");
					GTWebView webViewDialog = new GTWebView(context);
					webViewDialog.show();	
				}
			}
			//响应返回键
			else if (msg.what == 7)
			{
				// Converts nanoseconds to milliseconds: a 2,000,000,000 ns gap gives 2000, which
				// is above 1500, so the timestamp is reset. Presses within 1500 ms leave it
				// unchanged. Only this stored time changes here.
				long interval = (System.nanoTime() - lLastRespondBackKeyTime) / (1000 * 1000);
				Log.e("trace", "interval = " + interval);
				if (interval > 1500)
				{
					lLastRespondBackKeyTime = System.nanoTime();
				}
			}
		}
	}

	public static void setAdVisible(boolean b)
	{
	}
	
	public static boolean isChinaOperators()
	{
		Log.e("trace", "sOperator = " + sOperator);
		// True only when the country is "CN", an operator code is known, and it matches one of the
		// four listed codes.
		if(getSystemLanguage().equals("CN") && sOperator != null)		
			return (sOperator.equals("46000") || sOperator.equals("46002") || sOperator.equals("46001") || sOperator.equals("46003"));
		else
			return false;
	}

	/**
	 * Thin static entry points for native code, over the saveManager made in onCreate.
	 */
	public static float getData(int uIndex,float fGetValue)
	{
		return saveManager.getData(uIndex, fGetValue);
	}
	
	public static void updateData(int uIndex,float fValue)
	{
		saveManager.updateData(uIndex, fValue);
	}
	
	public static int getData(int uIndex,int nGetValue)
	{
		return saveManager.getData(uIndex, nGetValue);
	}
	
	public static void updateData(int uIndex,int fValue)
	{
		saveManager.updateData(uIndex, fValue);
	}
	
	public static String getData(int uIndex,String sGetValue)
	{
		return saveManager.getData(uIndex, sGetValue);
	}
	
	public static void updateData(int uIndex,String sValue)
	{
		saveManager.updateData(uIndex, sValue);
	}
	
	/**
	 * Persists whatever the updateData calls have stored in saveManager.
	 */
	public static void writeDataToFile()
	{
		saveManager.writeDataToFile(); 
	}
	
	public static void vibrateStart(int lVibrateTime)
	{
		vibratorManager.start(lVibrateTime);
	}
	
	/**
	 * Passes the pattern and repeat value unchanged to VibrateManager.
	 */
	public static void vibrateStart(long[] alVibrateTime,int uRepeatTime)
	{
		vibratorManager.start(alVibrateTime, uRepeatTime);		
	}
	
	public static void vibrateStop()
	{
		vibratorManager.stop();
	}
	
	/**
	 * Posts rather than calling setKeepScreenOn directly, because the view must be changed on the
	 * UI thread.
	 */
	public static void keepScreenOn(boolean bValue)
	{
		if(bValue)
			handlerListener.sendEmptyMessage(2);
		else	
			handlerListener.sendEmptyMessage(3);
	}
	
	/**
	 * Null until onCreate has run.
	 */
	public static String getSystemLanguage()
	{
		return sSystemLanguage;
	}
	
	/**
	 * With scSdCardPath "/sdcard/" and sPath "game/" the result is "/sdcard/game/". The path is
	 * recomputed even when bValue is false.
	 */
	public static void setLoadResFromSDCard(boolean bValue,String sPath)
	{
		bLoadResFromSDCard = bValue;
		scSdCardFilePath = scSdCardPath + sPath;
	}
	
	public static String getModel()
	{
		return Build.MODEL;
	}
	
	/**
	 * 弹出更新对话题
	 * @param cValue 服务器返回的数据
	 */
	public static void showSystemDialog(String cValue)
	{
		// The bundle key "newversion" must match the key that message 4 reads.
		Message msg = new Message();
		msg.what = 4;
		Bundle bundle = new Bundle();  
	    bundle.putString("newversion", cValue);
	    msg.setData(bundle);
		handlerListener.sendMessage(msg);
	}
	
	public static boolean isNetConnected()
	{
		// Uses the static context that onCreate sets, so it fails before then.
		return isWiFiActive(context) || isNetworkAvailable(context);
	}
	
	public static boolean isWiFiActive(Context inContext) {
        WifiManager mWifiManager = (WifiManager) inContext.getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // The IP is 0 while Wi-Fi is on but not associated, so both conditions are needed for a
        // true result.
        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();

        return mWifiManager.isWifiEnabled() && ipAddress != 0;
    }
	
	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		ConnectivityManager mConnectivityManager=(ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
		if (mConnectivityManager != null) {
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			// Counts any active network type, mobile data included, as long as it reports
			// available.
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				result = true;
			}
		}
		return result;
	}
	
	public static String getIMEI()
	{
		return simei;
	}
	
	public static void collectCrashInfo()
	{
		handlerListener.sendEmptyMessage(5);
	}
	
	public static boolean isCrashLogExist()
	{
		// Both GTCrashManager flags must be true.
		return GTCrashManager.bExistGTSCrash && GTCrashManager.bCheckEnable;
	}
	
	/**
	 * Handles ids 1001 and 1002 (update prompts) and 3 (progress); any other id returns null. The
	 * activity caches each dialog it builds until removeDialog is called.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		if(id == 1001)
		{
			dialog = new AlertDialog.Builder(context)
			.setIcon(R.drawable.icon)
			.setTitle("提示")
			.setMessage("发现新版本,立即更新吗?")
			.setCancelable(false)
			.setPositiveButton("是",new DialogInterface.OnClickListener() {
		 
		    	@Override
		    	public void onClick(DialogInterface dialog, int whichButton) {											
					// The browser intent is started before finish and killProcess, so the download
					// page opens as the game exits.
					Uri uri = Uri.parse(sUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					((Cocos2dxActivity)Cocos2dxMessages.mContext).finish();
					android.os.Process.killProcess(android.os.Process.myPid());
		   		}
		    })
		    .setNegativeButton("否", new DialogInterface.OnClickListener() {				 
		    	@Override
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    		// Declining exits the game only when the update is forced; otherwise the
		    		// dialog just closes.
		    		if(bForceUpdate)
					{
		    			((Cocos2dxActivity)Cocos2dxMessages.mContext).finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
		    	}
		}).create();
		 
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			//点击返回键时不会调用
		    @Override
		    public void onCancel(DialogInterface dialog) {
		    	Log.i("cancel", "cancel!!");
		    }
		});
		}
		else if(id == 1002)
		{
			dialog = new AlertDialog.Builder(context)
			.setIcon(R.drawable.icon)
			.setTitle("NEW VERSION")
			.setMessage("Update to new version?")
			.setCancelable(false)
			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
		 
		    	@Override
		    	public void onClick(DialogInterface dialog, int whichButton) {											
					Uri uri = Uri.parse(sUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					((Cocos2dxActivity)Cocos2dxMessages.mContext).finish();
					android.os.Process.killProcess(android.os.Process.myPid());
		   		}
		    })
		    .setNegativeButton("No", new DialogInterface.OnClickListener() {				 
		    	@Override
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    		if(bForceUpdate)
					{
		    			((Cocos2dxActivity)Cocos2dxMessages.mContext).finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
		    	}
		}).create();
		 
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			//点击返回键时不会调用
		 
		    @Override
		    public void onCancel(DialogInterface dialog) {
		    	Log.i("cancel", "cancel!!");
		    }
		});
		}
		else if (id == 3)
		{
			// Stored in mypDialog as well as returned. MyHandler removes id 3 on every hide, so
			// each show rebuilds it.
			mypDialog = new ProgressDialog(this);
			mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mypDialog.setMessage("正在处理数据...");
			mypDialog.setCancelable(false);
			dialog = mypDialog;
		}

		return dialog;
	}
	
	/**
	 * Posts to seanhandler, where 2 shows the progress dialog and 3 removes it.
	 */
	public static void showdialog(boolean bshow)
	{		
		if(bshow)
			seanhandler.sendEmptyMessage(2);
		else	
			seanhandler.sendEmptyMessage(3);  
	}
	
	/**
	 * Runs on the UI thread because it is created in onCreate. Its removeDialog(3) forces the next
	 * showDialog(3) to call onCreateDialog again.
	 */
	public class MyHandler extends Handler{  
	    public void handleMessage(Message msg){  
	        super.handleMessage(msg);  
	        switch (msg.what){  
	            case 2:  
	            	((GTActivity)context).showDialog(3);
	            break;  
	            case 3:  
	            	((GTActivity)context).removeDialog(3);
	            break;  
	  
	        }  
	    }  
	}
	
	ProgressDialog mypDialog;
	
	public static String getApplicationPackageName()
	{
		return packageName;
	}
	
	public static String getVersion()
	{
		return scGameVersionName;
	}
	
	/**
	 * Posts message 6 carrying GTNetManager.scWebViewUrl under the key "sUrl" that the handler
	 * reads. Nothing is posted while that field is null.
	 */
	public static void showWebViewDialog(String sUrl)
	{
		if (GTNetManager.scWebViewUrl != null)
		{
			Bundle bundle = new Bundle();  
		    bundle.putString("sUrl", GTNetManager.scWebViewUrl);
		    Message msg = new Message();  
		    msg.what = 6;
		    msg.setData(bundle);
	     	handlerListener.sendMessage(msg);
		}
		
	}
	
	public static void backKeyRespond()
	{
 		// Message 7 only updates lLastRespondBackKeyTime.
 		handlerListener.sendEmptyMessage(7);
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // The GL surface is paused here but resumed in onWindowFocusChanged, not in onResume.
        mGLView.onPause();
        TalkingDataGA.onPause(this);
    }
	
	@Override
	protected void onResume() {
	    super.onResume();
    	TalkingDataGA.onResume(this);
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// The GL view resumes only when the window regains focus. The country code is read again
		// so that locale changes made while away take effect.
		if(hasFocus){
			mGLView.onResume();
			sSystemLanguage = this.getResources().getConfiguration().locale.getCountry();	
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
	
}
