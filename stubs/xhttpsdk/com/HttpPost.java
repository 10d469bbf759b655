/*
 * Stand-in for the xhttpsdk HTTP library's form poster (not available here): sends its texts and
 * files as multipart/form-data with HttpURLConnection on a background thread; listeners are
 * called on the main looper with the answer's text.
 */
package xhttpsdk.com;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class HttpPost
{
	public interface OnConnectListener
	{
		void onConnect(HttpPost manager, int hash, int type);
	}

	public interface OnCompleteListener
	{
		void onComplete(HttpPost manager, Object result, int hash, int type);
	}

	public interface OnErrorListener
	{
		void onError(HttpPost manager, Exception e, int hash, int type);
	}

	private static final int TIMEOUT = 30000;
	private static final String BOUNDARY = "----xhttpsdkFormBoundary";

	private final ExecutorService pool = Net.pool(1);
	// Each part: {name, text} or {name, null, file path}.
	private final List<String[]> parts = new ArrayList<String[]>();
	private OnConnectListener connectListener;
	private OnCompleteListener completeListener;
	private OnErrorListener errorListener;

	public void setOnConnectListener(OnConnectListener l) {
		connectListener = l;
	}

	public void setOnCompleteListener(OnCompleteListener l) {
		completeListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		errorListener = l;
	}

	public void clear() {
		parts.clear();
	}

	public void addText(String name, String value) {
		parts.add(new String[] { name, value });
	}

	public void addFile(String name, String path) {
		parts.add(new String[] { name, null, path });
	}

	public void post(String url) {
		List<String[]> form = new ArrayList<String[]>(parts);
		pool.execute(() -> {
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				for (String[] part : form) {
					String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + part[0] + "\"";
					if (part[1] != null) {
						body.write((head + "\r\n\r\n" + part[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
					} else {
						File file = new File(part[2]);
						body.write((head + "; filename=\"" + file.getName()
								+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
						body.write(Files.readAllBytes(file.toPath()));
						body.write("\r\n".getBytes(StandardCharsets.UTF_8));
					}
				}
				body.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
				HttpURLConnection c = Net.open(url, TIMEOUT);
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				try (OutputStream out = c.getOutputStream()) {
					body.writeTo(out);
				}
				Net.onMain(() -> connectListener.onConnect(this, 0, 0));
				String result = new String(Net.read(c), StandardCharsets.UTF_8);
				Net.onMain(() -> completeListener.onComplete(this, result, 0, 0));
			} catch (Exception e) {
				Net.onMain(() -> errorListener.onError(this, e, 0, 0));
			}
		});
	}
}
