/*
 * Fetches a notice from a server and keeps the web page address it carries. checkNotification
 * posts message 0 to a static handler, which sends GET request 0 through the shared static
 * httpAsync, and onComplete splits the reply on '$' to fill scWebViewUrl. init must have run
 * before the handler takes that message, since httpAsync is only created there. Download-list
 * results and version checks are handed to native methods declared here.
 */
package peldelin.AddOn;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.StringTokenizer;

import xhttpsdk.com.xhttpAsync;

public class GTNetManager
implements xhttpAsync.OnConnectListener, xhttpAsync.OnCompleteListener, xhttpAsync.OnDownloadListener, xhttpAsync.OnErrorListener
{
	static xhttpAsync		httpAsync;
	//全局性变量
	static String	sVersionCode = null;
	static String		sDownLoadListInfo = null;
	static String	    sUpdateInfo= null;
	static String sDownLoadListUrl = null;
	static String	scWebViewUrl		 = null;
	/**
	 * Static, so it is built when the class loads and handles messages on the looper of the thread
	 * that loaded it.
	 */
	private static Handler		handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					httpAsync.get(0, "http://reports.example/gtanalysis/new_notice.php?game_key=YOUR_GAME_KEY");
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}

	};
	
	//初始化网络请求及其回调。
	public void init()
	{
		httpAsync = new xhttpAsync(1, 10000);
		httpAsync.setOnConnectListener(this);
		httpAsync.setOnCompleteListener(this);
		httpAsync.setOnErrorListener(this);
		httpAsync.setOnDownloadListener(this);
	}
	
	//通过主线程的handler请求公告信息。
	public static void checkNotification()
	{
		Message		m = new Message();
		m.what = 0;
		handler.sendMessage(m);
	}
	
	//**************************************************************
	// native 功能
	native static void onCheckVersionSuccessed(String	sUpdateServerInfo_);
	native static void onCheckVersionFailed(String	sUpdateServerInfo_);
	native static void callCheckVersionCallBack(String  sUpdateServerInfo_);
	//**************************************************************
	
	//========================下载分集======================================
	
	//**************************************************************
	//记录下载列表的地址。
	static void getDownloadFileList(String	sDownloadUrl_)
	{
		// Only records the address; no request is made here.
		sDownLoadListUrl = sDownloadUrl_;
	}
	
	//获得成功。
	static void downloadFileByList()
	{
		Log.e("trace", "onGetDownloadListSuccessed");
		onGetDownloadListSuccessed(sDownLoadListInfo);
	}
	
	native static void onGetDownloadListSuccessed(String	sDownLoadListInfo_);
	//**************************************************************
	native static void onGetDownloadListFailed(String	sDownLoadListUrl_);
	
	public void onConnect(xhttpAsync manager, int hash, int type)
	{
		Log.i("trace", "onConnect: " + hash);
	}
	
	public void onComplete(xhttpAsync manager, Object result, int hash, int type)
	{
		Log.i("trace", "onComplete: " + hash + " content = " + result);
		if (hash == 0)
		{
			sUpdateInfo = (String) result;
			// A reply of "-1", or one without at least two '$'-separated parts, leaves
			// scWebViewUrl unchanged; for "a$b$c" the first token is dropped and scWebViewUrl
			// becomes "b".
			if (!sUpdateInfo.equals("-1") && new StringTokenizer(sUpdateInfo, "$").countTokens() > 1)
			{	
				StringTokenizer		st = new StringTokenizer(sUpdateInfo, "$");
				st.nextToken();
				scWebViewUrl  = st.nextToken();
			}
		}
	}
	
	public void onDownload(xhttpAsync manager, int hash, int percent)
	{
		Log.i("trace", "onDownload" + hash);
	}
	
	int uTimeOutType = 0;
	/**
	 * Records which request failed, 0 or 1; any other hash leaves uTimeOutType as it was.
	 */
	public void onError(xhttpAsync manager, Exception e, int hash, int type)
	{
		if(hash == 0)
		{
			uTimeOutType = 0;
		}else if(hash == 1)
		{
			uTimeOutType = 1;
		}
	}
}
