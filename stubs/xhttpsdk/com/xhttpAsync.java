/*
 * Stand-in for the xhttpsdk HTTP library's asynchronous client (not available here): real HTTP
 * GET and POST with HttpURLConnection on background threads, listeners called on the main looper.
 * The result is the answer's text, or what an xmlparseHandler makes of it.
 */
package xhttpsdk.com;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

import javax.xml.parsers.SAXParserFactory;

public class xhttpAsync
{
	public interface OnConnectListener
	{
		void onConnect(xhttpAsync manager, int hash, int type);
	}

	public interface OnCompleteListener
	{
		void onComplete(xhttpAsync manager, Object result, int hash, int type);
	}

	public interface OnDownloadListener
	{
		void onDownload(xhttpAsync manager, int hash, int percent);
	}

	public interface OnErrorListener
	{
		void onError(xhttpAsync manager, Exception e, int hash, int type);
	}

	public static final int TYPE_GET = 0;
	public static final int TYPE_POST = 1;

	private final ExecutorService pool;
	private final int timeout;
	private OnConnectListener connectListener;
	private OnCompleteListener completeListener;
	private OnDownloadListener downloadListener;
	private OnErrorListener errorListener;

	public xhttpAsync(int maxConnections, int timeout) {
		this.pool = Net.pool(maxConnections);
		this.timeout = timeout;
	}

	public void setOnConnectListener(OnConnectListener l) {
		connectListener = l;
	}

	public void setOnCompleteListener(OnCompleteListener l) {
		completeListener = l;
	}

	public void setOnDownloadListener(OnDownloadListener l) {
		downloadListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		errorListener = l;
	}

	public void get(int hash, String url) {
		request(hash, TYPE_GET, url, null, null);
	}

	public void get(int hash, String url, xmlparseHandler handler) {
		request(hash, TYPE_GET, url, null, handler);
	}

	// body is form data, e.g. "a=1&b=2".
	public void post(int hash, String url, String body) {
		request(hash, TYPE_POST, url, body, null);
	}

	private void request(int hash, int type, String url, String body, xmlparseHandler handler) {
		pool.execute(() -> {
			try {
				HttpURLConnection c = Net.open(url, timeout);
				if (body != null) {
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					try (OutputStream out = c.getOutputStream()) {
						out.write(body.getBytes(StandardCharsets.UTF_8));
					}
				}
				c.connect();
				Net.onMain(() -> connectListener.onConnect(this, hash, type));
				byte[] data = Net.read(c);
				Net.onMain(() -> downloadListener.onDownload(this, hash, 100));
				Object result;
				if (handler != null) {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					factory.newSAXParser().parse(new ByteArrayInputStream(data), handler);
					result = handler.getObject();
				} else {
					result = new String(data, StandardCharsets.UTF_8);
				}
				Net.onMain(() -> completeListener.onComplete(this, result, hash, type));
			} catch (Exception e) {
				Net.onMain(() -> errorListener.onError(this, e, hash, type));
			}
		});
	}
}
