package com.calberio.http;

import android.net.Uri;
import android.util.Log;

import com.calberio.NasDevice;
import com.calberio.file.FileItem;
import com.calberio.file.SMBFileItem;
import com.calberio.service.play.FileUtil;
import com.calberio.utils.MimeType;

import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

/**
 * HTTP server on this device (127.0.0.1:PORT) that streams files of the NAS's SMB shares to the
 * media player, the image loader and viewer apps. The URL names the file by its smb:// path and
 * the login in the query, e.g.
 * http://127.0.0.1:8089/a.mp4?path=smb%3A%2F%2F192.168.1.1%2Fsda1%2Fa.mp4&domain=..&user=..&pass=..
 * so any URL that getRequestUri gave stays valid. Range requests get 206 Partial Content.
 */
public class HLNanoSmbFileHttpd extends NanoHTTPD {

	private static final String LOG_TAG = "HLNanoSmbFileHttpd";
	public static final String HOST = "127.0.0.1";
	/**
	 * A different port from HLNanoRemoteFileHttpd's 8090, so both servers can run at once.
	 */
	public static final int PORT = 8089;

	static final String PARAM_PATH = "path";
	private static final String PARAM_DOMAIN = "domain";
	private static final String PARAM_USER = "user";
	private static final String PARAM_PASS = "pass";
	private static final String SMB_SCHEME = "smb://";

	private static HLNanoSmbFileHttpd instance;

	private HLNanoSmbFileHttpd() {
		super(HOST, PORT);
	}

	public static synchronized HLNanoSmbFileHttpd getInstance() {
		if (instance == null) {
			instance = new HLNanoSmbFileHttpd();
		}
		return instance;
	}

	/**
	 * URL of this server for an SMB item, with the login the item's SmbFile was built with; null
	 * for any other item.
	 */
	public static Uri getRequestUri(FileItem fileItem) {
		if (!(fileItem instanceof SMBFileItem) || ((SMBFileItem) fileItem).getSmbFile() == null) {
			return null;
		}
		SmbFile file = ((SMBFileItem) fileItem).getSmbFile();
		return buildUri(file.getPath(), file.getName(), file.getPrincipal());
	}

	/**
	 * Like getRequestUri, but the file is named on the device's host, so the URL reaches the share
	 * of that device whatever host the item was listed from.
	 */
	public static Uri getSharetUri(SMBFileItem fileItem, NasDevice nas) {
		SmbFile file = fileItem.getSmbFile();
		if (file == null) {
			return null;
		}
		String path = file.getPath();
		// "smb://host/share/dir/a.mp4" keeps "/share/dir/a.mp4" after the host.
		int pathStart = path.indexOf('/', SMB_SCHEME.length());
		if (nas != null && nas.getHost() != null && pathStart > 0) {
			path = SMB_SCHEME + nas.getHost() + path.substring(pathStart);
		}
		return buildUri(path, file.getName(), file.getPrincipal());
	}

	private static Uri buildUri(String smbPath, String name, Principal principal) {
		Uri.Builder builder = new Uri.Builder().scheme("http").encodedAuthority(HOST + ":" + PORT)
				// The file name in the path lets a viewer see the extension.
				.appendPath(name).appendQueryParameter(PARAM_PATH, smbPath);
		// A part that is null is left out of the query; serve then passes null for it.
		if (principal instanceof NtlmPasswordAuthentication) {
			NtlmPasswordAuthentication auth = (NtlmPasswordAuthentication) principal;
			appendIfSet(builder, PARAM_DOMAIN, auth.getDomain());
			appendIfSet(builder, PARAM_USER, auth.getUsername());
			appendIfSet(builder, PARAM_PASS, auth.getPassword());
		}
		return builder.build();
	}

	private static void appendIfSet(Uri.Builder builder, String key, String value) {
		if (value != null) {
			builder.appendQueryParameter(key, value);
		}
	}

	@Override
	public Response serve(IHTTPSession session) {
		Map<String, String> parms = session.getParms();
		String path = parms.get(PARAM_PATH);
		if (path == null || !path.startsWith(SMB_SCHEME)) {
			return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "Bad Request");
		}
		try {
			SmbFile file = new SmbFile(path, new NtlmPasswordAuthentication(parms.get(PARAM_DOMAIN),
					parms.get(PARAM_USER), parms.get(PARAM_PASS)));
			if (!file.exists() || file.isDirectory()) {
				return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
			}
			// The stream starts at offset 0; newRangeResponse skips ahead to the start of the
			// range.
			return newRangeResponse(session, file.getInputStream(), file.length(), getMimeType(file.getName()));
		} catch (IOException e) {
			Log.e(LOG_TAG, "serve " + path, e);
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
		}
	}

	/** Compressing would break the byte ranges, so text is sent as it is too. */
	@Override
	protected boolean useGzipWhenAccepted(Response r) {
		return false;
	}

	/**
	 * The exact type by the file's extension, else the category's wildcard type, else
	 * application/octet-stream.
	 */
	static String getMimeType(String name) {
		String mimeType = FileUtil.getFileType(name);
		if ("*/*".equals(mimeType)) {
			mimeType = MimeType.getApplicaton(MimeType.getFileType(name));
		}
		return mimeType != null ? mimeType : "application/octet-stream";
	}

	/**
	 * Answers with the whole stream (200), or with the first range of a "Range: bytes=..." header
	 * (206 with Content-Range), or 416 for a range past the end. The stream starts at offset 0 and
	 * is closed by the server after sending.
	 */
	static Response newRangeResponse(IHTTPSession session, InputStream in, long length, String mimeType)
			throws IOException {
		long start = 0;
		// For an empty file end is -1, so any range request gets 416, because start 0 >= length 0.
		long end = length - 1;
		boolean partial = false;
		String range = session.getHeaders().get("range");
		if (range != null && range.startsWith("bytes=")) {
			String spec = range.substring("bytes=".length());
			// Only the first of several ranges is served; the others are dropped.
			int comma = spec.indexOf(',');
			if (comma >= 0) {
				spec = spec.substring(0, comma);
			}
			// With no '-' in the spec, partial stays false and the whole file is sent.
			int minus = spec.indexOf('-');
			try {
				// partial is set only after every number has parsed, so it is still false when the
				// catch runs.
				if (minus == 0) {
					// "bytes=-500": the last 500 bytes.
					start = Math.max(0, length - Long.parseLong(spec.substring(1).trim()));
					partial = true;
				} else if (minus > 0) {
					start = Long.parseLong(spec.substring(0, minus).trim());
					String last = spec.substring(minus + 1).trim();
					if (last.length() > 0) {
						// With 1000 bytes, "bytes=100-" keeps end 999, and "bytes=100-99999" is
						// cut to 999.
						end = Math.min(Long.parseLong(last), length - 1);
					}
					partial = true;
				}
			} catch (NumberFormatException e) {
				// A malformed range is ignored and the whole file is sent.
				start = 0;
				end = length - 1;
			}
		}
		Response response;
		// "bytes=500-100" has start > end; "bytes=1000-" on 1000 bytes starts past the end.
		if (partial && (start >= length || start > end)) {
			// No response takes this stream, so it is closed here.
			in.close();
			response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
			response.addHeader("Content-Range", "bytes */" + length);
		} else if (partial) {
			long toSkip = start;
			// skip may move fewer bytes than asked, so it is repeated until it makes no progress.
			while (toSkip > 0) {
				long skipped = in.skip(toSkip);
				if (skipped <= 0) {
					break;
				}
				toSkip -= skipped;
			}
			// "bytes=0-499" of 1000 bytes sends 500 bytes with "bytes 0-499/1000".
			response = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mimeType, in, end - start + 1);
			response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
		} else {
			response = newFixedLengthResponse(Response.Status.OK, mimeType, in, length);
		}
		// Sent on every answer, 416 included, so that players know they can seek.
		response.addHeader("Accept-Ranges", "bytes");
		return response;
	}
}
