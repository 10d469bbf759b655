/*
 * Part of the stand-in for the xhttpsdk HTTP library (not available here): what its three
 * classes share. Requests run on background threads; listeners are called on the main looper.
 */
package xhttpsdk.com;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Net
{
	static ExecutorService pool(int threads) {
		return Executors.newFixedThreadPool(Math.max(1, threads), r -> {
			Thread t = new Thread(r, "xhttpsdk");
			t.setDaemon(true);
			return t;
		});
	}

	static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	static HttpURLConnection open(String url, int timeout) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		return c;
	}

	// The body of the answer; an HTTP error status throws.
	static byte[] read(HttpURLConnection c) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(out);
		}
		return out.toByteArray();
	}
}
