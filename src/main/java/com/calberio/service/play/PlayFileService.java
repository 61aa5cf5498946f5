package com.calberio.service.play;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.calberio.http.HLNanoRemoteFileHttpd;
import com.calberio.http.HLNanoSmbFileHttpd;
import com.calberio.utils.ParamsCached;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Keeps the local HTTP servers running that the player, the image loader and viewer apps read NAS
 * files from: HLNanoSmbFileHttpd for SMB shares and HLNanoRemoteFileHttpd for a NAS reached over
 * the internet. It is started sticky, so the system starts it again after killing it.
 */
public class PlayFileService extends Service {

	private static final String LOG_TAG = "PlayFileService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// The starter's context is handed over under the "ctx" key; it is taken out of the
			// one-shot cache so the entry does not keep that activity alive. The servers need no
			// context.
			ParamsCached.getParams(intent.getStringExtra("ctx"));
		}
		startServer(HLNanoSmbFileHttpd.getInstance());
		startServer(HLNanoRemoteFileHttpd.getInstance());
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		HLNanoSmbFileHttpd.getInstance().stop();
		HLNanoRemoteFileHttpd.getInstance().stop();
		super.onDestroy();
	}

	/** Starts the server unless it is already running, with daemon threads. */
	private void startServer(NanoHTTPD server) {
		if (server.isAlive()) {
			return;
		}
		try {
			server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		} catch (IOException e) {
			Log.e(LOG_TAG, "cannot start the http server", e);
		}
	}
}
