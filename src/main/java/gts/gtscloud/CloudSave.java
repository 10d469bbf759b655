/*
 * Backs up and restores one save file, MVZ.sav in the app's private data directory, against
 * GTActivity.scServerAddress, keyed by the static myId. postFile uploads the file and its MD5
 * through HttpPost, and that client's callbacks report the outcome. doRestore asks the server for
 * a file list through xhttpAsync, and onComplete for request 2 queues each entry as a download.
 * The download callbacks then finish the restore. Each flow shows the busy dialog at its start and
 * hides it in its completion or error callback; messages are in Chinese when the system language
 * is "CN".
 */
package gts.gtscloud;

import android.util.Log;
import android.widget.Toast;

import peldelin.AddOn.GTActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.cocos2dx.lib.Cocos2dxMessages;

import xhttpsdk.com.HttpPost;
import xhttpsdk.com.xdownloadTaskManager;
import xhttpsdk.com.xhttpAsync;

public class CloudSave implements xhttpAsync.OnConnectListener,xhttpAsync.OnCompleteListener,xhttpAsync.OnDownloadListener,xhttpAsync.OnErrorListener,xdownloadTaskManager.OndownloadConnectListener,xdownloadTaskManager.OndownloadUpdateListener,xdownloadTaskManager.OndownloadCompleteListener,xdownloadTaskManager.OndownloadErrorListener,HttpPost.OnConnectListener,HttpPost.OnCompleteListener,HttpPost.OnErrorListener{
	xhttpAsync httpAsync;
	HttpPost httppost = new HttpPost();
	private xdownloadTaskManager xdownload;
	int downId =0;
	public static String myId = ""; 
	private WeatherHandler weatherHandler;
	/**
	 * Registers this object on all three clients so that every callback comes back here.
	 */
	public CloudSave()
	{
		httppost.setOnConnectListener(this);
		httppost.setOnCompleteListener(this);
		httppost.setOnErrorListener(this);
		
		httpAsync = new xhttpAsync(1,10000);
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
	 * Returns whatever createTask returns; onComplete ignores that value.
	 */
	public int AddTask(int taskid,String url,String path)
	{
		return xdownload.createTask(taskid, url, path);
	}
	public void doRestore()
	{
		 // A new handler is made for each restore, and onComplete reads its myresult, so it must
		 // be the one given to this request; onComplete matches request id 2.
		 weatherHandler = new WeatherHandler();	
		 httpAsync.get(2, "http://" + GTActivity.scServerAddress + "/icloud/moc_mm/server/restore.php?id="+myId, weatherHandler);	 
         Log.i("test","--------doRestore---------------"+myId);
     	 GTActivity.showdialog(true);
	}
	public String readFileData(String fileName)
    {
    	// Reads the whole file in one read sized by available() and decodes it as UTF-8. If
    	// opening or reading throws before decoding, "" is returned, so a missing save still gets
    	// an MD5 of the empty string.
    	String res = "";
    	 System.out.println("------readFileData--------");
    	File policyFile = new File(fileName);                      
    	try{
    		
            FileInputStream fin = new FileInputStream(policyFile);  
            int length = fin.available();                             
            byte [] buffer = new byte[length];                          
            fin.read(buffer);       
            res = EncodingUtils.getString(buffer, "UTF-8");   
            fin.close();

    	}
    	
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	System.out.println("------readFileData--over------");
    	return res;
 }
	public void postFile(){
		// The app's private directory; onComplete rebuilds this same path as the restore target.
		String scPath = "/data/data/" + ((GTActivity)GTActivity.context).getApplication().getPackageName();
		scPath += "/";
		Log.i("test","scPath = "+scPath + "id = "+ myId);
		httppost.clear();
		 httppost.addText("id", myId);
		 httppost.addText("path", scPath);
		 httppost.addFile("UploadedFile[]", scPath+"MVZ.sav");
		 MD5 md5 = new MD5();
		 // The checksum is taken over the file text decoded as UTF-8, not over the raw byte array.
		 String scMd5 = md5.getMD5ofStr(readFileData(scPath+"MVZ.sav"));
		 System.out.println("----------------------md5:"+scMd5);
		 httppost.addText("md5", scMd5); 
		 System.out.println("--------------123--------md5:"+md5.getMD5ofStr("123"));
		 httppost.post("http://" + GTActivity.scServerAddress + "/icloud/moc_mm/server/upload.php");
     	 GTActivity.showdialog(true);

	}
	@Override
	public void onError(HttpPost manager, Exception e, int hash, int type) {
        if(GTActivity.getSystemLanguage().equals("CN"))
        	Toast.makeText(GTActivity.context, "请稍候重试！", Toast.LENGTH_LONG).show(); 
        else
        	Toast.makeText(GTActivity.context, "Record backup failed, please try again.！", Toast.LENGTH_LONG).show();
        GTActivity.showdialog(false);
	}
	@Override
	public void onComplete(HttpPost manager, Object result, int hash, int type) {
		 Log.i("test","onComplete:"+hash);
		 String scResult = result.toString();
		 Log.i("test","scResult = "+scResult);
		 // Reply "1" means success and "0" means failure; any other reply shows no toast, but the
		 // dialog is still hidden.
		 if(scResult.equals("0"))
		 {
	        if(GTActivity.getSystemLanguage().equals("CN"))
	        	Toast.makeText(GTActivity.context, "请稍候重试！", Toast.LENGTH_LONG).show(); 
	        else
	        	Toast.makeText(GTActivity.context, "Record backup failed, please try again.！", Toast.LENGTH_LONG).show();
		 }
		 else if(scResult.equals("1"))
		 {
	        if(GTActivity.getSystemLanguage().equals("CN"))
	        	Toast.makeText(GTActivity.context, "备份成功！", Toast.LENGTH_LONG).show();
	        else
	        	Toast.makeText(GTActivity.context, "Record backup succeeded.！", Toast.LENGTH_LONG).show();
		 }
     	 GTActivity.showdialog(false);
	}
	@Override
	public void onConnect(HttpPost manager, int hash, int type) {
		
	}

	@Override
	public void ondownloadError(int taskId, Exception e) {
		// a failed download ends the restore as a failed restore request does
		onError((xhttpAsync) null, e, taskId, 0);
	}

	@Override
	public void ondownloadComplete(int taskId, int result) {
		
     	 // Runs once for each finished task, so a restore with several entries shows this toast
     	 // and sends the engine message several times.
     	 GTActivity.showdialog(false);
	        if(GTActivity.getSystemLanguage().equals("CN"))
	        	Toast.makeText(GTActivity.context, "还原成功！", Toast.LENGTH_LONG).show();
	        else
	        	Toast.makeText(GTActivity.context, "Record recovery succeeded.！", Toast.LENGTH_LONG).show();
	        Cocos2dxMessages.SendMessgesI(10001, 1);
	}

	@Override
	public void ondownloadUpdate(int taskId, int percent) {
		
	}

	@Override
	public void ondownloadConnect(int taskId) {
		
	}

	/**
	 * Also reached from ondownloadError, with a null manager and the task id as hash.
	 */
	@Override
	public void onError(xhttpAsync manager, Exception e, int hash, int type) {
        if(GTActivity.getSystemLanguage().equals("CN"))
        	Toast.makeText(GTActivity.context, "还原失败！！", Toast.LENGTH_LONG).show(); 
        else
        	Toast.makeText(GTActivity.context, "Record recovery failed, please try again.！！", Toast.LENGTH_LONG).show();
        
       Log.i("restore","onError"+hash+"----"+type);
       
   	   GTActivity.showdialog(false);
	}

	@Override
	public void onDownload(xhttpAsync manager, int hash, int percent) {
		
	}

	@Override
	public void onComplete(xhttpAsync manager, Object result, int hash, int type) {
		 Log.i("restore","onComplete"+hash); 
		 // Only the restore request, id 2, is handled; its result is cast to the list of entries
		 // parsed for that request.
		 if(hash == 2)
		 {
			@SuppressWarnings("unchecked")
			List<Weather> list = (List<Weather>) result;
			Log.i("test","list.size() = "+list.size());
			if(list.size() == 0)
			{
				 GTActivity.showdialog(false);
		         // An empty list carries the server code in weatherHandler.myresult: "-1" means no
		         // restores left this month and "-3" means no backup exists; any other code hides
		         // the dialog with no toast.
		         if(weatherHandler.myresult.equals("-1"))
		         {
		        	 
				     if(GTActivity.getSystemLanguage().equals("CN"))
			        	 Toast.makeText(GTActivity.context, "本月无还原次数！", Toast.LENGTH_LONG).show();
				     else
			        	 Toast.makeText(GTActivity.context, "Recovery times this month has been exhausted,such as special circumstances, please contact our customer service.！", Toast.LENGTH_LONG).show();
		         }
		         else if(weatherHandler.myresult.equals("-3"))
		         {
				     if(GTActivity.getSystemLanguage().equals("CN"))
			        	 Toast.makeText(GTActivity.context, "您还没有备份！！", Toast.LENGTH_LONG).show();
				     else
			        	 Toast.makeText(GTActivity.context, "You do not have a backup!！！", Toast.LENGTH_LONG).show();
		         }
			}
			else if(list.size()>0)
			{
				downId = 0;
				while(list.size()>0)
				{
					// Entries are taken from the front, so tasks are queued in list order and the
					// list is empty afterwards.
					Weather content = list.remove(0);   
					// A task id is the entry type minus one, so type "1" gives task 0.
					int taskid = (Integer.valueOf(content.get_type())) -1;
					Log.e("restore", "taskid:"+taskid);
					String url = content.get_url();
					String path = content.get_path();	
					Log.i("restore","path = "+path); 
					// The server-sent path is logged and then replaced, so every entry downloads
					// to the local MVZ.sav.
					path = "/data/data/" + ((GTActivity)GTActivity.context).getApplication().getPackageName();
					path += "/";
					Log.i("restore","path = "+path); 
					path += "MVZ.sav";
					Log.i("restore","taskid = "+taskid);
					Log.i("restore","url = "+url);
					Log.i("restore","path = "+path);
					
					AddTask(taskid,url,path);							
				}
			}
		}
	}
	@Override
	public void onConnect(xhttpAsync manager, int hash, int type) {
		
	}
}
