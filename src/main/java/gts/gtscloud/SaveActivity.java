/*
 * Cloud backup screen for the game's save files: it uploads three files from the app's private
 * data directory to a server and can download them back to the same place. onCreate reads the
 * stored name and last-backup date from shared preferences and registers this activity as listener
 * on the three network helpers. It then acts on the "Regist" extra: upload at once, ask the server
 * for the account's backup status, or show the usage notice. Request hash 2 marks the restore list
 * and 3 the status check. Progress dialog 3 is opened before each request and closed from the
 * result and error callbacks.
 */
package gts.gtscloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import gts.moc.full.cn.phone.egame.R;

import peldelin.AddOn.GTActivity;

import xhttpsdk.com.HttpPost;
import xhttpsdk.com.xdownloadTaskManager;
import xhttpsdk.com.xhttpAsync;

public class SaveActivity extends Activity implements xhttpAsync.OnConnectListener,
		xhttpAsync.OnCompleteListener, xhttpAsync.OnDownloadListener, xhttpAsync.OnErrorListener,
		xdownloadTaskManager.OndownloadConnectListener, xdownloadTaskManager.OndownloadUpdateListener,
		xdownloadTaskManager.OndownloadCompleteListener, xdownloadTaskManager.OndownloadErrorListener,
		HttpPost.OnConnectListener, HttpPost.OnCompleteListener,
		HttpPost.OnErrorListener {
	/**
	 * Set by onCreateDialog(3); close paths cancel it besides calling removeDialog(3), and it
	 * keeps pointing at the old dialog afterwards.
	 */
	ProgressDialog mypDialog; // 进度条控件
	Context context = this;
	/**
	 * Mode taken from the launching intent's "Regist" extra; this default matches neither branch
	 * in onCreate, so a launch without extras shows notice dialog 6.
	 */
	private String sGetRegist = "123";
	String sResult = "";
	/**
	 * Counts finished restore downloads; reset to 0 when a restore list arrives and compared with
	 * 3 in ondownloadComplete.
	 */
	int downId = 0;
	float rotate = 0.0F;
	
	private TextView infoView;
	private TextView saveBtn;
	private TextView restoreBtn;
	
	xhttpAsync httpAsync;
	HttpPost httppost;
	/**
	 * Replaced by each doRestore; onComplete reads its myresult when the server returns no files.
	 */
	private WeatherHandler weatherHandler;
	private xdownloadTaskManager xdownload;
	/**
	 * Wraps the "MySaveFile1" preferences; this screen uses the keys myname, mydate and myid.
	 */
	public MySaveManager saveManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.cloudsave);
		infoView = (TextView) findViewById(R.id.infoView);
		saveBtn = (TextView) findViewById(R.id.saveBtn);
		restoreBtn = (TextView) findViewById(R.id.restoreBtn);
		
		//初始化游戏存储数据
		saveManager = new MySaveManager();
		saveManager.gameStoreData = getSharedPreferences("MySaveFile1", Context.MODE_PRIVATE);
		saveManager.editor = saveManager.gameStoreData.edit();
		String scName = saveManager.getData("myname", "");
		String scDate = saveManager.getData("mydate", "");
		
		// With no stored backup date only the greeting and name are shown.
		if(scDate.equals(""))
		{
			infoView.setText("你好:\n" + scName + "\n");
		}
		else
		{
			infoView.setText("你好:\n" + scName + "\n\n最近备份时间:\n" + scDate + "\n");
		}

		// POST注册
		httppost = new HttpPost();
		httppost.setOnConnectListener(this);
		httppost.setOnCompleteListener(this);
		httppost.setOnErrorListener(this);

		// 初始化xhttpAsync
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

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			sGetRegist = bundle.getString("Regist");
		}

		Log.i("sGetRegist", "sGetRegist = " + sGetRegist);

		// "registsuccess" uploads at once; "loginsuccess" first asks the server for the backup
		// status, answered in onComplete under hash 3.
		if (sGetRegist.equals("registsuccess")) {
			// 开始上传
			postFile();
		} else if (sGetRegist.equals("loginsuccess")) {
			// 开启进度条
			showDialog(3);
			Log.i("test", "myid = " + saveManager.getData("myid", ""));
			// The status check is tagged 3; the id comes from the stored "myid" and is empty if
			// none is stored.
			httpAsync.get(
					3,
					"http://" + GTActivity.scServerAddress + "/icloud/td2/server/check.php?id="
							+ saveManager.getData("myid", ""));
		} else {
			//显示提示对话框
			showDialog(6);
		}
		
		//备份按钮
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (callJavaFunc_isHaveNetEnv() == false) {
					Toast.makeText(context, "请检查网络是否连接！", Toast.LENGTH_SHORT)
							.show();
				} else {
					// With the restore button hidden the upload starts straight away; otherwise
					// dialog 4 asks before overwriting the earlier backup.
					if(restoreBtn.getVisibility() == View.GONE)
					{
						postFile();
					}
					else
					{
						showDialog(4);
					}
				}
			}
		});
		
		//还原按钮
		restoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (callJavaFunc_isHaveNetEnv() == false) {
					Toast.makeText(context, "请检查网络是否连接！", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Restore always goes through confirmation dialog 5, whose positive button
					// calls doRestore.
					showDialog(5);
				}
			}
		});
	}

	/**
	 * Requests the restore list under hash 2 and has a fresh WeatherHandler parse it, so
	 * onComplete receives a list of file entries.
	 */
	public void doRestore() {
		// 开启进度条
		showDialog(3);
		weatherHandler = new WeatherHandler();
		httpAsync.get(
				2,
				"http://" + GTActivity.scServerAddress + "/icloud/td2/server/restore.php?id="
						+ saveManager.getData("myid", ""), weatherHandler);
	}

	/**
	 * Sends the account id and the three save files in one multipart POST; clear() drops fields
	 * left from an earlier upload because the same HttpPost is reused, and the reply arrives in
	 * the HttpPost onComplete.
	 */
	public void postFile() {
		// 开启进度条
		showDialog(3);

		// Ends with a slash so file names can be appended directly; the same string is also sent
		// as the "path" field.
		String scPath = "/data/data/"
				+ getApplication().getPackageName() + "/";
		httppost.clear();
		httppost.addText("id", saveManager.getData("myid", ""));
		httppost.addText("path", scPath);
		httppost.addFile("UploadedFile[]", scPath + "important.xml");
		httppost.addFile("UploadedFile[]", scPath + "unimportant.xml");
		httppost.addFile("UploadedFile[]", scPath + "td2csf.dat");
		httppost.post("http://" + GTActivity.scServerAddress + "/icloud/td2/server/upload.php");
	}

	/**
	 * True if either check passes; both buttons call it before any request.
	 */
	public boolean callJavaFunc_isHaveNetEnv() {
		return isWiFiActive(context) || isNetworkAvailable(context);
	}

	public static boolean isWiFiActive(Context inContext) {
		WifiManager mWifiManager = (WifiManager) inContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		// Missing connection info counts as address 0, so Wi-Fi that is switched on but has no
		// address reads as inactive.
		int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
		return mWifiManager.isWifiEnabled() && ipAddress != 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		boolean available = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both give false.
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				available = true;
			}
		}
		return available;
	}

	@Override
	public void onConnect(xhttpAsync manager, int hash, int type) {
		// HTTP连接成功回调
		Log.i("test", "onConnect" + hash);
	}

	@Override
	public void onComplete(xhttpAsync manager, Object result, int hash, int type) {
		// HTTP返回的数据
		Log.i("restore", "onComplete" + hash);
		// Hash 2 is the restore list built by WeatherHandler; an empty list means the server sent
		// no files, and its result code says why.
		if (hash == 2) {
			List<Weather> list = (List<Weather>) result;
			Log.i("test", "list.size() = " + list.size());

			if (list.size() == 0) {
				removeDialog(3);//关闭进度条
				if (mypDialog != null) {
					mypDialog.cancel();
				}
				// Only "-1" and "-3" produce a message; any other code with an empty list just
				// closes the progress dialog.
				if (weatherHandler.myresult.equals("-1")) {
					showToast("本月无还原次数！");
				} else if (weatherHandler.myresult.equals("-3")) {
					showToast("您还没有备份！");
				}
			} else if (list.size() > 0) {
				Weather content;
				// Reset before queuing so ondownloadComplete counts only this restore's files.
				downId = 0;
				while (list.size() > 0) {
					content = list.remove(0);
					// The type attribute minus one is the task id and picks the local file: type
					// "1" gives 0 and important.xml, "2" gives 1 and unimportant.xml, any other
					// number td2csf.dat; a non-numeric type throws NumberFormatException.
					int taskid = Integer.valueOf(content.get_type()).intValue() - 1;
					Log.e("restore", "taskid:" + taskid);
					String url = content.get_url();
					String path = content.get_path();
					
					Log.i("restore","path = " + path);
					// The server-supplied path is only logged and then replaced by this app's data
					// directory, so files land where postFile read them.
					path = "/data/data/" + getApplication().getPackageName() + "/";
					Log.i("restore","path = " + path);
					
					switch (taskid) {
					case 0:
						path = path + "important.xml";
						break;
					case 1:
						path = path + "unimportant.xml";
						break;
					default:
						path = path + "td2csf.dat";
						break;
					}
					Log.i("restore","taskid = " + taskid);
					Log.i("restore","url = " + url);
					Log.i("restore","path = " + path);
					// The download runs in xdownload; its outcome comes back through the
					// ondownload callbacks, not here.
					AddTask(taskid, url, path);
				}
			}
		}

		// Hash 3 is the status check: "0" only closes the dialog, "1" starts an upload, and any
		// other reply is read as the last backup time.
		if (hash == 3) {
			removeDialog(3);//关闭进度条
			if (mypDialog != null) {
				mypDialog.cancel();
			}

			String sGetResult = (String) result;
			Log.i("test", "sGetResult = " + sGetResult);
			if (!sGetResult.equals("0")) {
				if (sGetResult.equals("1")) {
					postFile();
				} else {
					int length = sGetResult.length();
					Log.i("test", "length = " + length);

					// Needs at least 17 characters laid out like YYYY-MM-DD HH:MM, with year at
					// 0–3, month at 5–6, day at 8–9 and time at 11–15, rebuilt into the same
					// display format that a successful upload stores.
					if (length > 16) {
						String sYear = sGetResult.substring(0, 4);
						String sMonth = sGetResult.substring(5, 7);
						String sDay = sGetResult.substring(8, 10);
						String sTime = sGetResult.substring(11, 16);

						Log.i("", "sYear = " + sYear + "sMonth = " + sMonth
								+ "sDay = " + sDay + "sTime = " + sTime);

						String scName = saveManager.getData("myname", "");
						String scDate = sYear + "年" + sMonth + "月" + sDay
								+ "日 " + sTime;
						
						infoView.setText("你好:\n" + scName + "\n\n最近备份时间:\n" + scDate + "\n");
						// Stored so the next onCreate shows the date before any server reply.
						saveManager.updateData("mydate", scDate);
						saveManager.writeDataToFile();
					}
				}
			}
		}
	}

	@Override
	public void onDownload(xhttpAsync manager, int hash, int percent) {
		// HTTP下载进度百分比
		Log.i("test", "onDownload" + hash);
	}

	/**
	 * A failed status check or restore-list request both end here.
	 */
	@Override
	public void onError(xhttpAsync manager, Exception e, int hash, int type) {
		// HTTP请求失败
		Log.i("test", "onError" + hash + " Exception = " + e);
		removeDialog(3);//关闭进度条
		if (mypDialog != null) {
			mypDialog.cancel();
		}
		Toast.makeText(context, "请稍候重试！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * The id passed here is the task id reported to the ondownload callbacks.
	 */
	public int AddTask(int id, String url, String savePath) {
		return xdownload.createTask(id, url, savePath);
	}

	@Override
	public void ondownloadConnect(int taskid) {
		Log.i("test", "task[" + taskid + "] connecting...");
	}

	@Override
	public void ondownloadUpdate(int taskid, int percent) {
		Log.i("test", "task[" + taskid + "] completed:" + percent + "%");
	}

	@Override
	public void ondownloadComplete(int taskid, int size) {
		// Counts completions from any task; the third one closes the progress and shows dialog 2,
		// matching the three files postFile uploads.
		downId++;
		Log.i("test", "task[" + taskid + "] completed: size = " + downId);
		if (downId == 3) {
			removeDialog(3);//关闭进度条
			if (mypDialog != null) {
				mypDialog.cancel();
			}
			showDialog(2);
		}
	}

	@Override
	public void ondownloadError(int taskid, Exception e) {
		// Any failing task closes the progress dialog and shows the retry toast; other queued
		// tasks are not touched here.
		Log.i("test", "task[" + taskid + "] error:" + e.toString());
		removeDialog(3);//关闭进度条
		if (mypDialog != null) {
			mypDialog.cancel();
		}
		Toast.makeText(context, "请稍候重试！", Toast.LENGTH_SHORT).show();
	}

	// 返回键的监听事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back is intercepted: dialog 0 asks first, super is not called, so the activity stays
		// open until the user confirms.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 返回键
			showDialog(0);
			break;
		default:
			ret = super.onKeyDown(keyCode, msg);
			break;
		}
		return ret;
	}

	/**
	 * showDialog builds each id once and reuses it; only 3 is discarded with removeDialog, so each
	 * later showDialog(3) builds a new ProgressDialog and replaces mypDialog. Unknown ids get
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		if (id == 0) // 退出提示
		{
			dlg = new AlertDialog.Builder(this)
					.setTitle("确定退出云备份吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		} else if (id == 1) // 备份成功提示
		{
			dlg = new AlertDialog.Builder(this)
					.setTitle("备份成功！退出云备份！")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).create();
		} else if (id == 2) // 恢复成功提示
		{
			dlg = new AlertDialog.Builder(this)
					.setTitle("恢复成功！重新启动！")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									reStart();
								}
							}).create();
		} else if (id == 3) // 进度条显示
		{
			mypDialog = new ProgressDialog(SaveActivity.this);
			mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置成旋转的等待样式
			mypDialog.setMessage("正在处理数据...");
			// Not cancelable, so only the callbacks close it.
			mypDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
			dlg = mypDialog;
		} else if (id == 4)// 提示
		{
			dlg = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("覆盖以前的备份吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									postFile();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		} else if (id == 5)// 提示
		{
			dlg = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("还原最近备份吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									doRestore();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}
		else if (id == 6)// 提示
		{
			dlg = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("1.请使用真实邮箱注册云备份帐户，才能使用此功能。\n2.请妥善保存云备份帐号以及密码，丢失后将无法找回，同时由于丢失造成的损失自行承担。\n3.您可以无限制进行备份，但每月只有一次还原机会，30天后才可再次还原游戏，还原点以您最近一次的游戏状态为准。\n4.请遵守游戏规则，不要使用修改器进行数据修改，不要利用和使用游戏BUG，备份非正常数据，一旦发现数据异常，将进行封停帐号处理。以上最终解释权归示例工作室所有。\n")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}
		return dlg;
	}

	// 还原成功后提示重新启动游戏
	public void reStart() {
		// Hands off to ExitApplication, the registry this activity joined in onCreate.
		ExitApplication.getInstance().exit();
	}

	@Override
	public void onConnect(HttpPost manager, int hash, int type) {
		Log.i("test", "onConnect" + hash);
	}

	@Override
	public void onComplete(HttpPost manager, Object result, int hash, int type) {
		Log.i("test", "onComplete:" + hash);

		// toString lets any result type be compared; "1" means the upload succeeded.
		String scResult = result.toString();

		Log.i("test", "scResult = " + scResult);

		if (scResult.equals("0")) {
			Toast.makeText(context, "请稍候重试！", Toast.LENGTH_SHORT).show();
		} else if (scResult.equals("1")) {
			// java.sql.Date is a java.util.Date, so the formatter accepts it; the pattern gives
			// the same text that the status-check branch builds.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			Date curDate = new Date(System.currentTimeMillis());
			String scDate = formatter.format(curDate);
			saveManager.updateData("mydate", scDate);
			saveManager.writeDataToFile();
			// Dialog 1's only button finishes the activity, so infoView is not refreshed here.
			showDialog(1);
		}
		// Runs for every reply, including unknown codes that show no message.
		removeDialog(3);//关闭进度条
		if (mypDialog != null) {
			mypDialog.cancel();
		}
	}

	@Override
	public void onError(HttpPost manager, Exception e, int hash, int type) {
		Log.i("test", "onError" + hash + " Exception = " + e);
		removeDialog(3);//关闭进度条
		if (mypDialog != null) {
			mypDialog.cancel();
		}
		Toast.makeText(context, "请稍候重试！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * runOnUiThread lets callers on any thread show a toast.
	 */
	public void showToast(final String content) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Expects what 10 with the text under "toast_ct" and shows a long toast; other codes are
	 * ignored. The no-argument Handler binds to the thread that creates the activity.
	 */
	public Handler toasthandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 10:
				Bundle bundle = msg.getData();
				String ct = bundle.getString("toast_ct");
				Log.i("handler", "show toast:" + ct);
				Toast.makeText(context, ct, Toast.LENGTH_LONG).show();

				break;
			}
		}
	};
}
