package com.calberio.http;

import android.net.Uri;

import com.calberio.NasDevice;
import com.calberio.file.FileItem;
import com.calberio.file.RemoteFileItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * HTTP server on this device (127.0.0.1:PORT) that streams files of a NAS reached over the
 * internet, read through RemoteFileItem's relay stream, to the media player and viewer apps. The
 * URL names the file by the device's sysId, its path and its size, e.g.
 * http://127.0.0.1:8090/a.mp3?sysId=..&path=%2Fsda1%2Fa.mp3&size=4096. Range requests get 206
 * Partial Content.
 */
public class HLNanoRemoteFileHttpd extends NanoHTTPD {

	public static final String HOST = "127.0.0.1";
	public static final int PORT = 8090;

	private static final String PARAM_SYS_ID = "sysId";
	private static final String PARAM_PATH = "path";
	private static final String PARAM_SIZE = "size";

	/** The devices that URLs were given for, by sysId, so a request finds its device again. */
	private static final Map<String, NasDevice> devices = new HashMap<String, NasDevice>();

	private static HLNanoRemoteFileHttpd instance;

	private HLNanoRemoteFileHttpd() {
		super(HOST, PORT);
	}

	/**
	 * Synchronized so that two callers never create two servers on the same port.
	 */
	public static synchronized HLNanoRemoteFileHttpd getInstance() {
		if (instance == null) {
			instance = new HLNanoRemoteFileHttpd();
		}
		return instance;
	}

	/**
	 * URL of this server for a remote item; null for any other item.
	 */
	public static Uri getRequestUri(FileItem fileItem) {
		if (!(fileItem instanceof RemoteFileItem) || ((RemoteFileItem) fileItem).getNas() == null) {
			return null;
		}
		RemoteFileItem remoteFileItem = (RemoteFileItem) fileItem;
		NasDevice nas = remoteFileItem.getNas();
		synchronized (devices) {
			// A later URL for the same sysId replaces the device, and entries are never removed.
			devices.put(nas.getSysId(), nas);
		}
		// The builder percent-encodes the path and the values; serve gets them back decoded
		// through getParms.
		return new Uri.Builder().scheme("http").encodedAuthority(HOST + ":" + PORT)
				.appendPath(remoteFileItem.getName())
				.appendQueryParameter(PARAM_SYS_ID, nas.getSysId())
				.appendQueryParameter(PARAM_PATH, remoteFileItem.getPath())
				.appendQueryParameter(PARAM_SIZE, String.valueOf(remoteFileItem.getSize()))
				.build();
	}

	@Override
	public Response serve(IHTTPSession session) {
		Map<String, String> parms = session.getParms();
		String path = parms.get(PARAM_PATH);
		NasDevice nas;
		synchronized (devices) {
			nas = devices.get(parms.get(PARAM_SYS_ID));
		}
		long size;
		try {
			// A missing size reaches parseLong as null, which also throws NumberFormatException.
			size = Long.parseLong(parms.get(PARAM_SIZE));
		} catch (NumberFormatException e) {
			size = -1;
		}
		if (nas == null || path == null || size < 0) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
		}
		// A new item for every request, so each one gets its own relay stream at offset 0.
		RemoteFileItem fileItem = new RemoteFileItem(path, false, nas);
		fileItem.setSize(size);
		try {
			InputStream in = fileItem.getInputStream();
			// The size from the URL, not the file, bounds the ranges and sets Content-Length.
			return HLNanoSmbFileHttpd.newRangeResponse(session, in, size,
					HLNanoSmbFileHttpd.getMimeType(fileItem.getName()));
		} catch (IOException e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
		}
	}

	/** Compressing would break the byte ranges, so text is sent as it is too. */
	@Override
	protected boolean useGzipWhenAccepted(Response r) {
		return false;
	}
}
