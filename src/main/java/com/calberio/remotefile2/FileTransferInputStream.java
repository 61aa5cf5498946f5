/*
 * Adapts a FileTransferTask to InputStream: reads and close are forwarded to the task, which
 * passes them to its main piece's online-play methods.
 */
package com.calberio.remotefile2;

import java.io.IOException;
import java.io.InputStream;

public class FileTransferInputStream extends InputStream {

	FileTransferTask task = null;

	public FileTransferInputStream(FileTransferTask task) {
		this.task = task;
	}

	@Override
	public int read(byte[] buf, int offset, int length) {

		return task.read(buf, offset, length);
	}
	
	@Override
	public int read() throws IOException {
		return task.read();
	}
	
	@Override
	public void close() {

		task.close();
	}

}
