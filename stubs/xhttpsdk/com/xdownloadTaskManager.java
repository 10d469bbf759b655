/*
 * Stand-in for the xhttpsdk HTTP library's download manager (not available here): each task
 * saves a URL to a file with HttpURLConnection on a background thread, at most maxTasks at once;
 * listeners are called on the main looper.
 */
package xhttpsdk.com;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;

public class xdownloadTaskManager
{
	public interface OndownloadConnectListener
	{
		void ondownloadConnect(int taskid);
	}

	public interface OndownloadUpdateListener
	{
		void ondownloadUpdate(int taskid, int percent);
	}

	public interface OndownloadCompleteListener
	{
		void ondownloadComplete(int taskid, int size);
	}

	public interface OndownloadErrorListener
	{
		void ondownloadError(int taskid, Exception e);
	}

	private int timeout = 10000;
	private int maxTasks = 1;
	private ExecutorService pool;
	private OndownloadConnectListener connectListener;
	private OndownloadUpdateListener updateListener;
	private OndownloadCompleteListener completeListener;
	private OndownloadErrorListener errorListener;

	public void setOndownloadConnectListener(OndownloadConnectListener l) {
		connectListener = l;
	}

	public void setOndownloadUpdateListener(OndownloadUpdateListener l) {
		updateListener = l;
	}

	public void setOndownloadCompleteListener(OndownloadCompleteListener l) {
		completeListener = l;
	}

	public void setOndownloadErrorListener(OndownloadErrorListener l) {
		errorListener = l;
	}

	public void settimeOut(int timeout) {
		this.timeout = timeout;
	}

	public void setmaxTasks(int maxTasks) {
		this.maxTasks = maxTasks;
	}

	// Starts the download of url into savePath; returns the task's id.
	public int createTask(int taskid, String url, String savePath) {
		if (pool == null)
			pool = Net.pool(maxTasks);
		pool.execute(() -> {
			try {
				HttpURLConnection c = Net.open(url, timeout);
				c.connect();
				Net.onMain(() -> connectListener.ondownloadConnect(taskid));
				byte[] data = Net.read(c);
				Files.write(new File(savePath).toPath(), data);
				Net.onMain(() -> {
					updateListener.ondownloadUpdate(taskid, 100);
					completeListener.ondownloadComplete(taskid, data.length);
				});
			} catch (Exception e) {
				Net.onMain(() -> errorListener.ondownloadError(taskid, e));
			}
		});
		return taskid;
	}
}
