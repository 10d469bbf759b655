/*
 * Sends redemption codes, payment records, login notices and store queries to a game server over
 * HTTP, and passes the results either to the cocos2d-x layer through Cocos2dxMessages or to the
 * user as toasts. exchange makes a blocking GET and maps the server's short reply to a message
 * code for ExchangeHander, which turns the code into a toast. paymentInfoToServer and the login
 * task post form fields through one shared HttpPost, whose replies come back to onComplete.
 * paymentOutlet and MyStoreAsyncTask fetch store data and forward a non-empty body with id 90001.
 * Most listener callbacks are empty or only log.
 */
package gts.exchangecode;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import peldelin.AddOn.GTActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.lib.Cocos2dxMessages;

import xhttpsdk.com.HttpPost;
import xhttpsdk.com.xdownloadTaskManager;
import xhttpsdk.com.xhttpAsync;

public class ExchangeCode implements xhttpAsync.OnConnectListener, xhttpAsync.OnCompleteListener,
	xhttpAsync.OnDownloadListener, xhttpAsync.OnErrorListener, xdownloadTaskManager.OndownloadConnectListener,
	xdownloadTaskManager.OndownloadUpdateListener, xdownloadTaskManager.OndownloadCompleteListener,
	xdownloadTaskManager.OndownloadErrorListener, HttpPost.OnConnectListener, HttpPost.OnCompleteListener,
	HttpPost.OnErrorListener {

	public static String myId = "";
	/**
	 * Download manager set up in the constructor; AddTask hands it tasks, and it reports back
	 * through the ondownload callbacks.
	 */
	private xdownloadTaskManager xdownload;
	int downId = 0;
	xhttpAsync httpAsync;
	HttpGet httpget;
	/**
	 * Handler() with no Looper argument binds to the Looper of the thread that builds this object.
	 * ExchangeCode must therefore be built on a thread that has one, and its toasts appear on that
	 * thread even when exchange runs elsewhere.
	 */
	ExchangeHander exchangeHander = new ExchangeHander();
	/**
	 * One instance serves both the payment post and the login post; each caller clears it before
	 * adding its own fields.
	 */
	HttpPost httppost = new HttpPost();
	
	public ExchangeCode()
	{
		// Listeners are registered here, before any request is made, so every callback from the
		// three helpers reaches this object.
		httppost.setOnConnectListener(this);
		httppost.setOnCompleteListener(this);
		httppost.setOnErrorListener(this);

		
		httpAsync = new xhttpAsync(1, 10000);
		httpAsync.setOnConnectListener(this);
		httpAsync.setOnCompleteListener(this);
		httpAsync.setOnErrorListener(this);
		httpAsync.setOnDownloadListener(this);

		xdownload = new xdownloadTaskManager();
		xdownload.setOndownloadConnectListener(this);
		xdownload.setOndownloadUpdateListener(this);
		xdownload.setOndownloadCompleteListener(this);
		xdownload.setOndownloadErrorListener(this);
		xdownload.settimeOut(10000);
		xdownload.setmaxTasks(5);

	}

	/**
	 * Returns whatever createTask returns for this id, URL and save path; progress and results
	 * arrive only through the ondownload callbacks below.
	 */
	public int  AddTask(int id, String url,String savePath) {
		return xdownload.createTask(id, url, savePath);
	}

	//兑换码兑换接口
	public void exchange(String exchangeCode,final String channelId){
		// A code or channel equal to "" skips the request and shows the generic failure toast
		// (message 1).
		if(!"".equals(exchangeCode)&&!"".equals(channelId)){
			Log.e("exchangeCode", ""+exchangeCode);
			Log.e("channelId", ""+channelId);
			//创建一个HttpGet对象，传入要请求的url地址
			String imei = GTActivity.getIMEI();
			// Only the code goes through Uri.encode, so a code like "AB 12" is sent as "AB%2012";
			// the channel is inserted as given.
			String url = "http://" + GTActivity.scServerAddress + "/mocmmcode/server/use_code.php?imei=" + imei +"&&qudao="+channelId+"&&code="+Uri.encode(exchangeCode);
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);  
			try 
			{   
				// The request runs on the calling thread and blocks it until the server replies or
				// the request fails.
				HttpResponse response = client.execute(get);	//执行GET方法，请求url
				// Any status other than 200 sends no message, so the user sees no toast.
				if(response.getStatusLine().getStatusCode()==200)
				{
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();		//创建字节数组输出流
					byte[] data = new byte[16];									//创建读取缓存
					int count;													//一次写入或读取到的字节数，用于判断都到EOF
	
					// A read may return fewer than 16 bytes, so only count bytes are copied each
					// time; -1 marks the end of the body.
					while((count=is.read(data,0,16))!=-1)						//读取服务器返回的数据并写入outStream
					{
						outStream.write(data,0,count);
					}
	
					String scResult = new String (outStream.toByteArray(),"UTF-8");		//使用指定字符编码，将字节数组转化为字符串
					Log.i("test","scResult = "+scResult);
					// The reply must match exactly: "0" gives message 2, "1" gives 3, "2" gives 6
					// and "3" gives 4. Any other text, such as "0\n", takes the else branch.
					if(scResult.equals("0"))
					{
						//兑换码不存在
						exchangeHander.sendEmptyMessage(2);
					}
					else if(scResult.equals("1"))
					{
						//已经兑换过了
						exchangeHander.sendEmptyMessage(3);
					}
					else if(scResult.equals("2"))
					{
						//同种的礼物不能领多次
						exchangeHander.sendEmptyMessage(6);
					}
					else if(scResult.equals("3"))
					{
						//不是当前渠道的兑换码
						exchangeHander.sendEmptyMessage(4);
					}
					else
					{
						//发送get到的内容给cocos2d-x
						if(!scResult.isEmpty())
						{
							// The body goes to cocos2d-x first, and the success toast follows; an
							// empty body sends nothing at all.
							Cocos2dxMessages.SendMessgesS(90000, scResult);
							//兑换成功
							exchangeHander.sendEmptyMessage(5);
						}
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// Protocol and I/O failures both map to message 1, the generic failure toast.
				exchangeHander.sendEmptyMessage(1);
			} catch (IOException e) {
				e.printStackTrace();
				exchangeHander.sendEmptyMessage(1);
			} finally {
				// Runs on success and failure alike, so the client's connections are always
				// released.
				client.getConnectionManager().shutdown();
			}
		}
		else{
			//异常
			exchangeHander.sendEmptyMessage(1);
		}

	}
	
	/*
	 * 服务端计费
	 */
	public void paymentInfoToServer(final String channelId,final String payInfo){
		// The post runs on a new thread; its reply reaches onComplete(HttpPost), which only logs
		// it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				httppost.clear();
				String imei = GTActivity.getIMEI();
				httppost.addText("imei", imei);
				httppost.addText("qudao", channelId);
				httppost.addText("pay", payInfo);
				httppost.post("http://" + GTActivity.scServerAddress + "/moc_mm_log/server/pay.php");
			}
		}).start();
		
	}
	
	
	/*
	 * 服务端登陆信息
	 */
	public void loginToServer(String channelId){
		// execute runs doInBackground off the calling thread; its result is never used.
		new MyLoginServerAsyncTask().execute(channelId);
	}
	
	
	/*
	 * 购买道具
	 */
	public void paymentOutlet(final String channelId){
		// The same store request as MyStoreAsyncTask, run on a plain thread. Failures are only
		// printed, with no toast and no message to cocos2d-x.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e("channelId", ""+channelId);
				GTActivity.getIMEI();
				//创建一个HttpGet对象，传入要请求的url地址
				String url = "http://" + GTActivity.scServerAddress + "/mocmmstore/index.php?qudao="+channelId;
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);  
				try 
				{   
					HttpResponse response = client.execute(get);	//执行GET方法，请求url
					if(response.getStatusLine().getStatusCode()==200)
					{
						HttpEntity entity = response.getEntity();
						InputStream is = entity.getContent();
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();		//创建字节数组输出流
						byte[] data = new byte[16];									//创建读取缓存
						int count;													//一次写入或读取到的字节数，用于判断都到EOF
			
						while((count=is.read(data,0,16))!=-1)						//读取服务器返回的数据并写入outStream
						{
							outStream.write(data,0,count);
						}
			
						String result = new String (outStream.toByteArray(),"UTF-8");		//使用指定字符编码，将字节数组转化为字符串
						Log.i("paymentOutlet","result = "+result);
						if(!result.equals(""))
						{
							Cocos2dxMessages.SendMessgesS(90001, result);
						}
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		});
		thread.start();
	}
	
	/**
	 * Maps message codes 1 to 6 to toasts shown with GTActivity.context. Code 1 uses the short
	 * duration and the rest the long one; any other code is ignored.
	 */
	public class ExchangeHander extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			if(what == 1)
			{
				//异常
				Toast.makeText(peldelin.AddOn.GTActivity.context, "兑换有问题",Toast.LENGTH_SHORT).show();
			}else if(what == 2)
			{
				//兑换码不存在
				Toast.makeText(peldelin.AddOn.GTActivity.context, "兑换码不存在",Toast.LENGTH_LONG).show();
			}else if(what == 3)
			{
				//已经兑换过了
				Toast.makeText(peldelin.AddOn.GTActivity.context, "已经兑换过了",Toast.LENGTH_LONG).show();
			}
			else if(what == 4)
			{
				//不是当前渠道的兑换码
				Toast.makeText(peldelin.AddOn.GTActivity.context, "不是当前渠道的兑换码",Toast.LENGTH_LONG).show();
			}
			else if(what == 5)
			{
				//兑换成功
				Toast.makeText(peldelin.AddOn.GTActivity.context, "兑换成功",Toast.LENGTH_LONG).show();
			}else if(what == 6)
			{
				//同种的礼物不能兑换多次
				Toast.makeText(peldelin.AddOn.GTActivity.context, "同种的礼物不能领多次",Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public void onConnect(HttpPost manager, int hash, int type) {
		
	}

	/**
	 * Both the login post and the payment post report here. The reply is logged through
	 * result.toString(), so result must not be null.
	 */
	@Override
	public void onComplete(HttpPost manager, Object result,
			int hash, int type) {
		Log.i("test","onComplete:"+hash);
		String scResult = result.toString();
		Log.i("test","scResult = "+scResult);
		
	}

	@Override
	public void onError(HttpPost manager, Exception error, int hash, int type) {
		
	}

	/**
	 * Download events for tasks created by AddTask are received here but not acted on.
	 */
	@Override
	public void ondownloadConnect(int taskid) {
		
	}

	@Override
	public void ondownloadUpdate(int taskid, int progressRate) {
		

	}

	@Override
	public void ondownloadComplete(int taskid, int size) {
		
	}

	@Override
	public void ondownloadError(int taskid, Exception error) {
	
	}

	@Override
	public void onConnect(xhttpAsync manager, int hash, int type) {
		
	}

	/**
	 * Logs only the request hash; the result object is not read.
	 */
	@Override
	public void onComplete(xhttpAsync manager, Object result,
			int hash, int type) {
		Log.i("restore","onComplete"+hash);
	}

	@Override
	public void onError(xhttpAsync manager, Exception error, int hash,
			int type) {
		
	}

	@Override
	public void onDownload(xhttpAsync manager, int hash, int progressRate) {

	}

	/**
	 * Posts the login fields on the AsyncTask's worker thread. The server's reply arrives through
	 * onComplete(HttpPost), not through this task's result.
	 */
	public class MyLoginServerAsyncTask extends AsyncTask<String, Integer, byte[]>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected byte[] doInBackground(String... params) {
			Log.e("channelId", ""+params[0]);
			String channelId = params[0];
			// Returned empty whatever the post does; onPostExecute does not read it.
			byte[] result = new byte[0];
			// Removes fields left over from an earlier post on the shared HttpPost before the
			// login fields are added.
			httppost.clear();
			String imei = GTActivity.getIMEI();
			httppost.addText("imei", imei);
			httppost.addText("qudao", channelId);
			httppost.post("http://" + GTActivity.scServerAddress + "/moc_mm_log/server/login.php");
			return result;

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Fetches the same store URL as paymentOutlet, but on an AsyncTask worker thread.
	 */
	public class MyStoreAsyncTask extends AsyncTask<String, Integer, byte[]>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected byte[] doInBackground(String... params) {
			Log.e("channelId", ""+params[0]);
			String channelId = params[0];
			byte[] result = new byte[0];
			GTActivity.getIMEI();
			//创建一个HttpGet对象，传入要请求的url地址
			String url = "http://" + GTActivity.scServerAddress + "/mocmmstore/index.php?qudao="+channelId;
			HttpClient client = new DefaultHttpClient();
			Log.e("doInBackground", "doInBackground1");
			HttpGet get = new HttpGet(url);  
			Log.e("doInBackground", "doInBackground2");
			try 
			{   
				Log.e("doInBackground", "doInBackground3");
				HttpResponse response = client.execute(get);	//执行GET方法，请求url
				if(response.getStatusLine().getStatusCode()==200)
				{
					Log.e("doInBackground", "doInBackground4");
					HttpEntity entity = response.getEntity();
					Log.e("doInBackground", "doInBackground5");
					InputStream is = entity.getContent();
					Log.e("doInBackground", "doInBackground6");
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();		//创建字节数组输出流
					Log.e("doInBackground", "doInBackground7");
					byte[] data = new byte[16];									//创建读取缓存
					int count;													//一次写入或读取到的字节数，用于判断都到EOF
					Log.e("doInBackground", "doInBackground8");
					// Copies only the count bytes each read returns, as in exchange, until the
					// stream returns -1.
					while((count=is.read(data,0,16))!=-1)						//读取服务器返回的数据并写入outStream
					{
						outStream.write(data,0,count);
					}
					Log.e("doInBackground", "doInBackground9");
					String result1 = new String (outStream.toByteArray(),"UTF-8");		//使用指定字符编码，将字节数组转化为字符串
					Log.i("paymentOutlet","result = "+result1);
					if(!result1.equals(""))
					{
						// Uses the same id 90001 as paymentOutlet, so cocos2d-x gets store data in
						// the same way from either path.
						Cocos2dxMessages.SendMessgesS(90001, result1);
					}
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			

			
			// The empty array comes back whether or not the request succeeded; the store data goes
			// out only through Cocos2dxMessages above.
			return result;

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
		}
	}
}
