/*
 * Reports login and payment events to a caller-given URL over a shared xhttpAsync client, and
 * declares native callbacks for version and download-list results. init must run first, because it
 * creates the static client that the static Handler posts with. loginInfo and payInfo store the
 * URL, IMEI and amount in static fields and queue a message. The Handler then reads those fields
 * and posts a form body whose request id is the message id.
 */
package gts.exchangecode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import peldelin.AddOn.GTActivity;

import java.util.StringTokenizer;

import xhttpsdk.com.xhttpAsync;

public class LtvNetManager implements xhttpAsync.OnConnectListener,xhttpAsync.OnCompleteListener,xhttpAsync.OnDownloadListener,xhttpAsync.OnErrorListener {
	
	
	public static final String TAG = "LTVNetManager";
	public static final int MSG_ID_LOGIN = 0;
	public static final int MSG_ID_PAY   = 1;
	public static Context ctx;
 
	
	static xhttpAsync httpAsync;
	
	static String sVersionCode  = null;
	static String sDownLoadListInfo =  null;
	static String sUpdateInfo   = null;
	
	static String sDownLoadListUrl ;
	
	static String sQudao = "mmzb";
	
	public  static String urlLtv = "";
	public  static String sImei = "ltvtest";	
	public static float  iAmount= 0;
	
	public void init(Context contex)
	{
		ctx = contex;
		
		httpAsync = new xhttpAsync(1,10000);
		httpAsync.setOnConnectListener(this);
		httpAsync.setOnCompleteListener(this);
		httpAsync.setOnErrorListener(this);
		httpAsync.setOnDownloadListener(this);
	}
	
	  /**
	   * Created when the class loads, so it runs on that thread's looper. Fields are read when a
	   * message is handled, so a second payInfo before then changes what the first post sends.
	   */
	  private static Handler handler = new Handler(){ 
	        @Override 
	        public void handleMessage(Message msg) { 
	             switch (msg.what) {
			case MSG_ID_LOGIN:
			{	
				Log.e("handleMessage", "" + sImei);
				Log.e("handleMessage", "" + sQudao);
				Log.e("handleMessage", "" + urlLtv);
				
				// With the default IMEI the body is "&imei=ltvtest&qudao=mmzb"; the id
				// MSG_ID_LOGIN is what onComplete and onError match as hash.
				httpAsync.post(MSG_ID_LOGIN , urlLtv , "&imei="+sImei+"&qudao="+sQudao);
			}
				break;
			case MSG_ID_PAY:
				{
					
					// The float is appended by string concatenation, so an amount of 6 becomes
					// "&pay=6.0".
					httpAsync.post(MSG_ID_PAY , urlLtv , "&imei="+sImei+"&qudao="+sQudao+ "&pay=" +iAmount);
				}
				break;
			default:
				super.handleMessage(msg); 
				break;
			}
	        } 
	   };
	public void loginInfo(String url)
	{
		urlLtv = url;
		sImei = GTActivity.getIMEI();
		
		 Message msg = new Message(); 
	     msg.what = MSG_ID_LOGIN; 
	     handler.sendMessage(msg); 
		
	}	
	public void  payInfo(String url,float amount)
	{
		urlLtv = url;
		iAmount = amount;
		sImei = GTActivity.getIMEI();
		
		 Message msg = new Message(); 
	     msg.what = MSG_ID_PAY; 
	     handler.sendMessage(msg); 
		
	}	
	static void getDownloadFileList(String sDownloadUrl)
	{
		sDownLoadListUrl = sDownloadUrl;
	}	
	
	static void downloadFileByList() 
	{
		// Passes the stored list text to the native callback, even while it is still null.
		onGetDownloadListSuccessed(sDownLoadListInfo);	
	}	
	
	@Override
	public void onConnect(xhttpAsync manager, int hash, int type) {

	}

	@Override
	public void onComplete(xhttpAsync manager, Object result, int hash, int type) {
		switch (hash) {
		case MSG_ID_LOGIN:
			break;
		case  MSG_ID_PAY:	
		break;
		default:
			sUpdateInfo = (String)result;
			// Reply "-1" is skipped; otherwise the first "$"-separated token is consumed and the
			// rest is left unread, and an empty reply makes nextToken throw.
			if(!sUpdateInfo.equals("-1"))
			{
				StringTokenizer st = new StringTokenizer(sUpdateInfo,"$");
				st.nextToken();
			}			
			break;
		}
	}

	
	@Override
	public void onError(xhttpAsync manager, Exception e, int hash, int type) {
		// Records which request failed: 0 for login, 1 for pay; other ids leave it unchanged.
		if(hash == MSG_ID_LOGIN)
		{
			uTimeOutType = 0;
		}
		else if(hash == MSG_ID_PAY)
		{
			uTimeOutType = 1;
		}
	}	
	
	public static int c_ret = -1;
	public static int c_balance = 0;
	public static int c_data_id = 0;
	public static int c_bgeted = 1;
	public static int g_ret = -1;
	public static int g_balance = 0;
	public static String g_sign = "";
	
	@Override
	public void onDownload(xhttpAsync manager, int hash, int percent) {
		
	}
	
    int uTimeOutType = 0;
	
	// Strips a leading UTF-8 byte order mark, if present
	public static Object JSONTokener(String in) 
	{
    	if (in!=null && in.startsWith("\ufeff")) 
       		{
            in = in.substring(1);
       		}
       		return in;
   	}

	
	static native void onCheckVersionSuccessed(String  info);
	
	static native void onCheckVersionFailed(String  info);
	
	static native void onGetDownloadListSuccessed(String  info);
	
	static native void onGetDownloadListFailed(String  info);
	
	static native void callCheckVersionCallBack(String info);
}
