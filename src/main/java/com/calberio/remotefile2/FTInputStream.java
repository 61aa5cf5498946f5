/*
 * Presents a remote file, identified by user, device, task and path, as an InputStream read over
 * one TCP connection to a file server. Every message is an FTPackage with a 10-byte header and an
 * optional body. The connection is opened lazily on the first read: resolve and connect the
 * socket, send a connect request, then exchange the path to learn the file size. Each read then
 * sends a range request at filePostion and gathers data packets until the server sends a finishing
 * packet. filePostion, sendSeq and isFeof are shared by all reads; seek and skip only move the
 * offset that the next request will use.
 */
package com.calberio.remotefile2;

import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class FTInputStream extends InputStream {
	static final String FILE_SRV_DOMAIN = "tcp.file.iot.service.example";
	static final int FILE_SRV_PORT = 30333;

	/**
	 * recvPackage rejects any header that announces a body longer than this.
	 */
	static final int PKG_MAX_BODY_LENGTH = 65535;
	/**
	 * Packet type codes carried in the header; read dispatches on the received type.
	 */
	static final byte PKG_DATA = 0; // body data
	static final byte PKG_REQ_DATA = 1; // req data
	static final byte PKG_REQ_NEXT = 2; // req next
	static final byte PKG_SND_GROUP_FINISHED = 3; // group recved
	static final byte PKG_CONN_SRV_REQ = 4; // connect srv req
	static final byte PKG_CONN_SRV_RESP = 5; // connect resp
	static final byte PKG_FILE_SND_FINISHED = 6; // file send finished
	static final byte PKG_FILE_RCV_FINISHED = 7; // file recved finished
	static final byte PKG_REQ_CURRENT = 8; // req current package
	static final byte PKG_EXCHANGE_REQ = 9; // exchagne info req
	static final byte PKG_EXCHANGE_RESP = 10; // exchagne info resp
	static final byte PKG_REQ_READ_DATA_BY_RANGE = 11;// read data by range
	static final byte PKG_RESP_READ_DATA_BY_RANGE = 12;// read data by range
														// resp
	
	static final byte PKG_WR_FILE_SND_FINISHED = 13;
	static final byte PKG_WR_FILE_RCV_FINISHED = 14;
	
	static final byte PKG_REQ_WRITE_DATA_BY_RANGE = 15;// write data by range
	static final byte PKG_RESP_WRITE_DATA_BY_RANGE = 16;// write data by range
														// resp
	static final byte PKG_SEEK_FP = 17; // seek the file pointer
	
	
	/**
	 * Casting 0xFF to byte gives -1 as a signed byte, which is the value the read switch matches.
	 */
	static final byte PKG_CLOSE = (byte) 0xFF;

	byte version; // version
	/**
	 * Pre-incremented for each range request and each finish acknowledgement. The connect and
	 * exchange packets use the fixed values 1 and 2 instead.
	 */
	int sendSeq = 0;
	/**
	 * Filled from the exchange reply's size field and used only by available().
	 */
	long totalSize = 0;
	/**
	 * Offset of the next range request. It is advanced by each received data length and by skip,
	 * and set by seek.
	 */
	long filePostion = 0;
	/**
	 * Once set, read returns -1 straight away without contacting the server again.
	 */
	boolean isFeof = false;

	String srcPath; // the src where you want to download
	int taskId; //local taskid

	String sysId; //device id
	String userId; //user id

	Socket sock = null; // tcp connection to server
	InputStream ftInputStream = null; // data stream where recv data from server
	OutputStream ftOutputStream = null; // data stream where send data to
										// server

	byte[] tmp = new byte[1]; // read 1 byte

	int closedCount = 0;
	
	private DataInputStream ftDataInputStream;
	private DataOutput ftDataOutStream;

	public FTInputStream(String userId, String sysId, int taskId, String srcPath) {
		this.userId = userId;
		this.sysId = sysId;
		this.taskId = taskId;
		this.srcPath = srcPath;
	}

	/**
	 * Presets the size so available() gives a value before any connection is made; a successful
	 * exchangeInfo overwrites it.
	 */
	public FTInputStream(String userId, String sysId, int taskId,
			String srcPath, long totalSize) {
		this(userId, sysId, taskId, srcPath);
		this.totalSize = totalSize;
	}

	/**
	 * Also true before the first read, because the socket is created lazily.
	 */
	public boolean isClosed() {
		return sock == null || sock.isClosed();
	}

	/**
	 * Uses a 10 s connect timeout and a 60 s read timeout. It returns false if the name does not
	 * resolve or the socket ends up unconnected; I/O failures are printed, not thrown.
	 */
	boolean socketConnectToSrv(String domain, int port) {
		try {
			InetAddress ip;
			String srvIp = "";
			try {
				ip = InetAddress.getByName(domain);
				srvIp = ip.getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
				return false;
			}
			int srvPort = port;

			Log("serve ip - >" + srvIp + "  port ->" + srvPort);

			sock = new Socket();
			sock.connect(new InetSocketAddress(srvIp, srvPort),
					CONNECT_SRV_TIMEOUT);

			ftInputStream = sock.getInputStream();
			ftOutputStream = sock.getOutputStream();
			ftDataInputStream = new DataInputStream(ftInputStream);
			ftDataOutStream = new DataOutputStream(ftOutputStream);

			Log("connected srv -> " + sock.isConnected());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With this timeout set, a silent server makes readFully throw a SocketTimeoutException
		// after 60 s instead of blocking forever.
		try {
			sock.setSoTimeout(RECV_DATA_TIMEOUT);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return sock.isConnected();
	}

	/**
	 * Checks only that a socket exists and has been connected.
	 */
	boolean isSocketConnected() {
		return !(sock == null || !sock.isConnected());

	}

	void Log(String log) {
		System.out.println("sysId(" + sysId + "_" + taskId + ") ----> " + log);
	}

	/**
	 * Reads the fixed 10-byte header, then a body only if the header length is above zero. It
	 * never returns null: a short stream surfaces as an EOFException from readFully.
	 */
	FTPackage recvPackage() throws IOException {
		byte[] hdr = new byte[10];
		ftDataInputStream.readFully(hdr);

		int len = FTPackage.getLenFromHdr(hdr);
		// For example, a header announcing 70000 bytes throws here, before any body buffer is
		// allocated.
		if (len > PKG_MAX_BODY_LENGTH) {
			throw new IOException("package body length " + len
					+ " exceeds " + PKG_MAX_BODY_LENGTH);
		}
		byte[] body;
		FTPackage ftp;
		if(len >0){
			body = new byte[len];
			ftDataInputStream.readFully(body);
			ftp = new FTPackage(hdr, body);
		}else{
			ftp = new FTPackage(hdr);
		}
		return ftp;
	}

	/**
	 * Sends sysId, userId, taskId and from 0 as JSON with sequence 1. It succeeds only if the
	 * reply type is PKG_CONN_SRV_RESP; JSON and I/O errors yield false.
	 */
	boolean connectToSrv() {
		JSONObject reqObj = new JSONObject();

		try {
			reqObj.put("sysId", sysId);
			reqObj.put("userId", userId);
			reqObj.put("taskId", taskId);
			reqObj.put("from", 0);
			String reqConnectBody = reqObj.toString();

			Log("req str -> " + reqConnectBody);

			FTPackage ftPackage = new FTPackage(PKG_CONN_SRV_REQ, 1,
					reqConnectBody.getBytes());

			try {
				this.ftDataOutStream.write(ftPackage.getBytes());
				ftPackage = recvPackage();

				if (ftPackage == null) {
					Log("connect srv failed!!!");
					return false;
				}
				if (ftPackage.getType() == PKG_CONN_SRV_RESP) {
					Log("connect srv suc!!!");
					return true;
				} else {
					Log("connect srv failed!!!");

					return false;
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Sends the source path with FT_TYPE_ONLINE as both type and version, using sequence 2. A
	 * reply with an error key fails; a reply with size sets totalSize and succeeds; a reply
	 * without size resets totalSize to 0 and fails.
	 */
	boolean exchangeInfo() {
		JSONObject exchangeObj = new JSONObject();
		try {
			exchangeObj.put("filePath", srcPath);
			exchangeObj.put("type", FT_TYPE_ONLINE);
			exchangeObj.put("version", FT_TYPE_ONLINE);
			String exchangeStr = exchangeObj.toString();
			Log("exchagnet str -> " + exchangeStr);

			FTPackage ftPackage = new FTPackage(PKG_EXCHANGE_REQ, 2,
					exchangeStr.getBytes());
			ftOutputStream.write(ftPackage.getBytes());
			ftPackage = recvPackage();

			if (ftPackage == null) {
				Log("exchagne info failed!!!");
				return false;
			} else {
				JSONObject exchangeRespObj = new JSONObject(
						ftPackage.getBodyString());

				if (exchangeRespObj.has("error")) {
					int error = exchangeRespObj.getInt("error");
					Log("exchagne info failed error code -> " + error);
					return false;
				} else {
					if (exchangeRespObj.has("versioin")) {
						this.version = (Byte) exchangeRespObj.get("version");
					}
					if (exchangeRespObj.has("size")) {
						// getInt reads the size as an int value.
						this.totalSize = exchangeRespObj.getInt("size");
						Log("exchagne info suc total size is -> " + totalSize);
						return true;
					} else {
						this.totalSize = 0;
						Log("exchagne info failed total size is zero !!!");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log("exchagne info failed!!!");
		return false;
	}

	/**
	 * The offset sent is filePostion plus the given offset; read passes 0 so the request starts
	 * at the current file position.
	 */
	boolean requestData(int offset, int length) throws IOException {
		// The first call runs the whole handshake through enSureConnected before any range is
		// requested.
		if (!enSureConnected())
			return false;
		JSONObject reqDataObj = new JSONObject();
		try {
			reqDataObj.put("offset", filePostion + offset);
			reqDataObj.put("length", length);

			String reqDataStr = reqDataObj.toString();

			Log("request data str ->" + reqDataStr);

			// sendSeq starts at 0, so the first range request carries sequence 1.
			FTPackage ftPackage = new FTPackage(PKG_REQ_READ_DATA_BY_RANGE,
					++sendSeq, reqDataStr.getBytes());
			ftDataOutStream.write(ftPackage.getBytes());

			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The socket, connect and exchange steps must run in this order, and each must succeed. If the
	 * socket is already connected, nothing is resent, so the handshake runs once per socket.
	 */
	boolean enSureConnected() {
		if (!isSocketConnected()) {
			if (!socketConnectToSrv(FILE_SRV_DOMAIN, FILE_SRV_PORT)) {
				return false;
			} else {
				Log("connect to srv ");
				if (!connectToSrv()) {
					return false;
				}
				Log("exchange info ");
				if (!exchangeInfo()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Masking with 0xFF returns 0 to 255, so a data byte of 0xFF is not mistaken for the -1 end
	 * marker. Counts of 0 or -1 pass through unchanged.
	 */
	public int read() throws IOException {
		int count = read(tmp);
		return count > 0 ? (tmp[0] & 0xFF) : count;
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	/**
	 * Synchronized so that the request and reply packets of two concurrent reads cannot interleave
	 * on the shared socket. It returns the bytes gathered before a finishing, close or unknown
	 * packet, or -1 once end of file was reached or the request could not be sent.
	 */
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		if (!isFeof) {
			if (requestData(0, len)) {
				// Example: len 8192, data packets of 4096 and 1000, then PKG_FILE_SND_FINISHED.
				// remaingSize ends at 3096, the call returns 5096 and filePostion advances by
				// 5096.
				int remaingSize = len;
				boolean finished = false;
				// Wraps the caller's range, so data is written starting at index off.
				ByteBuffer buf = ByteBuffer.wrap(b, off, len);
				FTPackage ftPackage;
				while (!finished) {
					ftPackage = recvPackage();
					if (ftPackage == null) {
						Log("recved ftpackage is null");
						return (len - remaingSize);
					}
					switch (ftPackage.getType()) {
					case PKG_DATA:
						if (ftPackage.len > 0) {
							byte[] data = ftPackage.getBody();
							// Rejects a packet larger than what is still owed, so buf never
							// overflows and filePostion never passes the requested range.
							if (ftPackage.len > remaingSize || data == null
									|| data.length > buf.remaining()) {
								throw new IOException("received data length "
										+ ftPackage.len + " exceeds requested "
										+ remaingSize);
							}
							this.filePostion += ftPackage.len;
							remaingSize -= ftPackage.len;
							buf.put(data);
						}
						break;
					// Acknowledges the end of the file and marks EOF. Bytes gathered in this call
					// are still returned; later calls return -1.
					case PKG_FILE_SND_FINISHED:
						FTPackage resp = new FTPackage(PKG_FILE_RCV_FINISHED,
								++this.sendSeq);
						ftDataOutStream.write(resp.getBytes());

						Log(" recv PKG_FILE_SND_FINISHED pkg resp type is -> "
								+ resp.getType() + " ,hdr len  -> "
								+ resp.getLen() + " byte size -> "
								+ resp.getBytes().length);
						this.isFeof = true;
						finished = true;
						break;
					// Acknowledges with PKG_WR_FILE_RCV_FINISHED and ends this read without
					// marking EOF, so the next read sends a new request.
					case PKG_WR_FILE_SND_FINISHED:
						
						Log(" recv PKG_WR_FILE_SND_FINISHED pkg ");
						
						resp = new FTPackage(PKG_WR_FILE_RCV_FINISHED,
								++this.sendSeq);
						
						Log(" recv PKG_WR_FILE_RCV_FINISHED pkg resp type is -> "
								+ resp.getType() + " ,hdr len  -> "
								+ resp.getLen() + " byte size -> "
								+ resp.getBytes().length);

						ftDataOutStream.write(resp.getBytes());

						finished = true;
						break;
					// Closes the socket and ends the loop; the count returned covers only the data
					// received before this packet.
					case PKG_CLOSE:
						close();
						finished = true;
						break;
					// An unexpected type ends the read without an exception, returning what was
					// gathered so far.
					default:
						finished = true;
						Log(" recv error pkg -> " + ftPackage.getType()
								+ " len -> " + ftPackage.getLen());
						break;
					}
				}
				// Pushes out any acknowledgement written during the loop.
				ftOutputStream.flush();
				Log(" read size -> " + (len - remaingSize));
				return (len - remaingSize);
			} else {
				Log("request data failed");
			}

		}
		return -1;
	}

	/**
	 * Values of 0 or below leave the position unchanged. Either way the current position is
	 * returned, and isFeof is not cleared.
	 */
	public long seek(long n) throws IOException {
		if (n > 0) {
			filePostion = n;
		}
		return this.filePostion;
	}

	/**
	 * Moves the offset only; no data is fetched. The offset is not clamped to totalSize, so
	 * skip(500) from 0 on a 100-byte file leaves filePostion at 500. A negative n returns 0.
	 */
	public long skip(long n) throws IOException {
		Log("skip -> " + n);
		if (n > 0)
			this.filePostion += n;
		else
			n = 0;

		return n;
	}

	/**
	 * Streams and the socket are closed only while the socket is open, so repeated calls just log
	 * and increment closedCount.
	 */
	public void close() throws IOException {

		Log("close ");
		closedCount++;
		if (sock != null && !sock.isClosed()) {
			if (ftOutputStream != null) {
				ftOutputStream.close();
				ftInputStream.close();
				if (ftDataInputStream != null) {
					ftDataInputStream.close();
				}
			}
			sock.close();
		}
		super.close();
	}

	/**
	 * Example: totalSize 10000 and filePostion 4096 give 5904; the long difference is cast to int.
	 */
	public int available() throws IOException {
		return (int) (this.totalSize - this.filePostion);
	}

	/**
	 * Timeouts in milliseconds: 10 s to connect and 60 s per blocking receive.
	 */
	static final int CONNECT_SRV_TIMEOUT = 10000;
	static final int FT_TYPE_UPLOAD_FILE = 0x02;
	/**
	 * Sent in exchangeInfo as both the type and the version field.
	 */
	static final int FT_TYPE_ONLINE = 0x04;
	static final int RECV_DATA_TIMEOUT = 60000;
}
