/*
 * Runs HTTP transfers on a pool of three daemon threads and posts every outcome to the main
 * looper, so HttpCallback methods always run on the main thread. send() posts a form-encoded body
 * and returns the response text; download() streams a response into a file and reports progress.
 * Both go through checkStatus(), which turns a non-2xx reply into an IOException, and
 * postFailure(), which reports that IOException. Only send() passes its URL through route(), so
 * the server override does not affect downloads.
 */
package com.melririo.net.http;

import android.os.Handler;
import android.os.Looper;

import com.b.a.b.b;
import com.b.a.c.h;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Requests run on a small pool; every callback is posted to the main looper.
 * The system property screenassistant.server (e.g. http://127.0.0.1:8123), when set, replaces
 * scheme://host[:port] of the URLs given to send().
 */
public class HttpHelper {
	private static final String SERVER_PROPERTY = "screenassistant.server";
	/**
	 * Created with the main looper, so callbacks reach the main thread whichever thread posts
	 * them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Shared by send() and download(); a fourth concurrent request waits in the queue until a
	 * thread is free.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpHelper");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Whatever method is passed, the request goes out as POST with params encoded as UTF-8 form
	 * data.
	 */
	public void send(RequestMethod method, final String url, final RequestParams params, final HttpCallback<String> cb) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// route() may swap the host part for the screenassistant.server property
					// before the connection opens.
					conn = (HttpURLConnection) new URL(route(url)).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					// The body must be written and closed before the response code is read, since
					// reading it sends the request.
					out.write(params.encode().getBytes("UTF-8"));
					out.close();
					// A non-2xx status throws here and reaches the catch below, so the body is
					// never read for an error reply.
					checkStatus(conn);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					// A total of -1 and a null callback skip progress reporting for request
					// bodies.
					copy(in, body, -1, null);
					in.close();
					final String text = body.toString("UTF-8");
					handler.post(new Runnable() {
						@Override
						public void run() {
							cb.onSuccess(new h<String>(text));
						}
					});
				} catch (IOException e) {
					// Only IOException is turned into onFailure; any other exception ends the task
					// with no callback.
					postFailure(cb, e);
				} finally {
					if (conn != null) {
						// Runs on success and failure alike, freeing the connection after the
						// callback has been posted.
						conn.disconnect();
					}
				}
			}
		});
	}

	public void download(final String url, final String targetPath, final HttpCallback<File> cb) {
		// Posted before the task is queued, so onStart reaches the main thread ahead of any
		// onLoading or onSuccess, which are posted later.
		handler.post(new Runnable() {
			@Override
			public void run() {
				cb.onStart();
			}
		});
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// The URL is used as given, without route(), and fetched with the default GET
					// method.
					conn = (HttpURLConnection) new URL(url).openConnection();
					checkStatus(conn);
					InputStream in = conn.getInputStream();
					// FileOutputStream creates the file or truncates an existing one at this path.
					OutputStream out = new FileOutputStream(targetPath);
					try {
						// getContentLength() returns -1 when the server sends no length, so
						// onLoading then receives -1 as its total.
						copy(in, out, conn.getContentLength(), cb);
					} finally {
						// The finally closes both streams even when copying fails partway, before
						// the failure is reported.
						out.close();
						in.close();
					}
					final File file = new File(targetPath);
					handler.post(new Runnable() {
						@Override
						public void run() {
							cb.onSuccess(new h<File>(file));
						}
					});
				} catch (IOException e) {
					postFailure(cb, e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	// 设置了 screenassistant.server 时换掉 scheme://host[:port]
	static String route(String url) throws IOException {
		// Example: with the property set, a URL whose path and query are "/api/list?x=1" becomes
		// the property value followed by "/api/list?x=1"; a trailing slash on the property is
		// kept, giving two slashes.
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0) {
			return url;
		}
		// getFile() returns the path plus any query string; the fragment is dropped.
		return server + new URL(url).getFile();
	}

	private static void checkStatus(HttpURLConnection conn) throws IOException {
		// getResponseCode() sends the request if it has not gone out yet, which is why download()
		// can call this first.
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			// Example: a 404 reply becomes an IOException whose text holds "HTTP 404" and the
			// requested URL.
			throw new IOException("HTTP " + code + " " + conn.getURL());
		}
	}

	/**
	 * Copies in 8 KB chunks and posts one onLoading per read. A 20000-byte body takes at least
	 * three reads, each reporting the running byte count.
	 */
	private void copy(InputStream in, OutputStream out, final long total, final HttpCallback<?> cb) throws IOException {
		byte[] buffer = new byte[8192];
		long current = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			current += n;
			if (cb != null) {
				// The running count is copied into a final local because each posted Runnable
				// needs the value at its own read.
				final long loaded = current;
				handler.post(new Runnable() {
					@Override
					public void run() {
						cb.onLoading(total, loaded, false);
					}
				});
			}
		}
	}

	private void postFailure(final HttpCallback<?> cb, IOException e) {
		// toString() gives the exception class and its message, and the same text goes into both
		// onFailure arguments.
		final String message = e.toString();
		handler.post(new Runnable() {
			@Override
			public void run() {
				cb.onFailure(new b(message), message);
			}
		});
	}
}
