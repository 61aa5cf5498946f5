package com.calberio.utils;

import com.calberio.callback.AppDownloadCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a folder on the calling thread, reporting sizes and percent through the
 * callback; onFinished gets the saved File, onError the exception or the HTTP status code.
 */
public class HttpDownload {

	public static void download(String url, String dirPath, AppDownloadCallBack callBack) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				callBack.onError(code);
				return;
			}
			// getContentLength is -1 when the server sends no length; onTotalSize then gets -1 and
			// no percent is ever reported.
			long total = conn.getContentLength();
			callBack.onTotalSize(total);

			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, getFileName(url));
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long current = 0;
			int lastProgress = -1;
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				current += len;
				callBack.onCurrentSize(current);
				if (total > 0) {
					// Computed in long so that current * 100 cannot overflow int on files over
					// about 21 MB. For example, 4096 of 8192 bytes gives 50.
					int progress = (int) (current * 100 / total);
					// Percent is only reported when it changes, so there are at most 101
					// onProgress calls however small the reads are.
					if (progress != lastProgress) {
						lastProgress = progress;
						callBack.onProgress(progress);
					}
				}
			}
			out.flush();
			out.close();
			// Set to null so the finally block does not close the stream a second time.
			out = null;
			callBack.onFinished(file);
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onError(e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Last path segment of the URL without its query, e.g. "app.apk" for ".../app.apk?v=2".
	 */
	private static String getFileName(String url) {
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.length() > 0 ? name : "download_" + System.currentTimeMillis();
	}
}
