/*
 * Uploads written bytes to a remote file server as a stream of FTPackage frames over one TCP
 * socket. Each write first makes sure a session exists: socket connect, a connect frame carrying
 * the ids, then an exchange frame carrying path, name, digest and size, whose "ops" reply sets
 * filePostion, the starting offset. The write then sends a request frame with that offset and its
 * length, the data frames and a finish frame, and blocks for the server's finish reply.
 * filePostion and sendSeq persist across writes, so each write continues where the last one ended.
 */
package com.calberio.remotefile2;

import java.io.DataInputStream;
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

public class FTOutputStream extends OutputStream {
	byte version;
	/**
	 * Sent as the digest in place of the caller's value when the file exceeds SIZE_100M.
	 */
	public static final String DEFAULT_MD5STR = "2a0ea3f4980ef19f0140d619b8c8350f";
	/**
	 * Evaluated in int arithmetic as 104,857,600 bytes, which fits in an int before widening to
	 * long.
	 */
	public static final long SIZE_100M = 100 * 1024 * 1024;
	
	/**
	 * Pre-incremented before each request, data and finish frame, so the first request goes out as
	 * 1; the connect and exchange frames use the fixed numbers 1 and 2 instead.
	 */
	int sendSeq = 0;
	long totalSize = 0;
	/**
	 * Offset of the next byte to upload: set from the server's "ops" during the exchange, then
	 * advanced by every data frame's body length.
	 */
	long filePostion = 0;
	Socket sock = null;
	InputStream ftInputStream = null;
	OutputStream ftOutputStream = null;
	byte[] tmp =new byte[1];
	private DataInputStream ftDataInputStream = null;
	int closedCount = 0;

	String srcPath;
	String fileName;
	String md5Str;
	String sysId;
	int taskId;
	String userId;
	
	public FTOutputStream(String userId, String sysId, int taskId,String folderPath,String fileName,String md5Str ,long totalSize) {
		this.srcPath = folderPath;
		this.fileName = fileName;
		this.totalSize = totalSize;
		this.sysId = sysId;
		this.taskId = taskId;
		this.userId = userId;

		// Strictly greater: a file of exactly 104,857,600 bytes keeps the caller's digest, while
		// one of 104,857,601 bytes gets the default.
		if (this.totalSize > SIZE_100M){	
			this.md5Str = DEFAULT_MD5STR; //默认
		}else{
			this.md5Str = md5Str;
		}
		
		
	}
	
	void Log(String log){
		System.out.println("sysId(" + sysId+"_"+taskId+")"+" ----> "+log);
	}

	public long getOps(){
		return filePostion;
	}
	/**
	 * Resolves the name, opens the socket with a 10-second connect limit and Nagle disabled, then
	 * sets a 60-second read limit. A failed lookup returns false with no socket; a failed connect
	 * leaves an unconnected socket, so the final check returns false.
	 */
	boolean socketConnectToSrv(String domain, int port) {

		String srvIp;
		try {
			InetAddress ip = InetAddress.getByName(domain);
			srvIp = ip.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return false;
		}

		try {
			int srvPort = port;
			
			Log("serve ip - >" + srvIp +"  port ->" + srvPort);
			
			sock = new Socket();
			sock.connect(new InetSocketAddress(srvIp, srvPort), 10000);
			sock.setTcpNoDelay(true);
			ftInputStream = sock.getInputStream();
			ftOutputStream = sock.getOutputStream();
			ftDataInputStream = new DataInputStream(ftInputStream);
			Log("connected srv -> " + sock.isConnected());
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		try {
			// Read limit for recvPackage: a readFully that waits more than 60 seconds throws
			// SocketTimeoutException, which write passes on to its caller.
			sock.setSoTimeout(60000);
		} catch (SocketException e) {
			e.printStackTrace();
		}

		return sock.isConnected();
	}

	boolean isSocketConnected() {
		return sock != null && sock.isConnected();
	}
	
	/**
	 * Sends the connect frame with sequence 1 and a JSON body of the three ids and the direction
	 * flag, then succeeds only if the reply frame has the connect-response type; write or read
	 * failures are caught and give false.
	 */
	boolean connectToSrv() {
		boolean ret = false;

		JSONObject reqObj = new JSONObject();
		try {
			reqObj.put("sysId", sysId);
			reqObj.put("userId", userId);
			reqObj.put("taskId", taskId);
			reqObj.put("from", 0);//上传文件是0
			String reqConnectBody = reqObj.toString();

			FTPackage ftPackage = new FTPackage(FileTransferDefine.FRAME_TYPE_CONNECT_REQ, 1, reqConnectBody.getBytes());
			try {
				ftOutputStream.write(ftPackage.getBytes());
				
				ftPackage = recvPackage();
				if (ftPackage == null) {
					Log("connect srv failed!!!");
				}else{
					if (ftPackage.getType() == FileTransferDefine.FRAME_TYPE_CONNECT_RESP){
						Log("connect srv suc!!!");
						ret = true;
					}else{
						Log("connect srv failed!!!");
					}
				}		
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	
	/**
	 * Reads one frame: the fixed 10-byte header, the body length taken from its bytes 6 and 7,
	 * then exactly that many body bytes. A stream that ends early raises EOFException from
	 * readFully.
	 */
	FTPackage recvPackage() throws IOException{
		byte[] hdr= new byte[10];
	
		ftDataInputStream.readFully(hdr);
		
		int len = FTPackage.getLenFromHdr(hdr);
		Log("get len -> "+len);
		FTPackage ftp;
		// A zero length means a header-only frame whose body stays null.
		if(len > 0){
			byte[] body = new byte[len];
			ftDataInputStream.readFully(body);
			ftp = new FTPackage(hdr,body);
		}else{
			ftp = new FTPackage(hdr);
		}
		
		return ftp;
	}
	
	/**
	 * Sends the exchange frame with sequence 2 describing the upload (path, name, digest, size,
	 * upload type, protocol version 4) and parses the reply body as JSON. Success needs no "error"
	 * key and an "ops" key; JSON or I/O failures are caught and give false.
	 */
	boolean exchangeInfo() {
		boolean ret = false;
		JSONObject exchangeObj = new JSONObject();
		try {

			exchangeObj.put("path", srcPath);
			exchangeObj.put("name", fileName);
			exchangeObj.put("md5", md5Str);
			exchangeObj.put("size", totalSize);
			exchangeObj.put("type", FileTransferDefine.FILE_TRANSFER_TYPE_UPLOAD_FILE);
			exchangeObj.put("version", FTPackage.MAX_VERSION);


			String exchangeStr = exchangeObj.toString(); 
			Log("exchagnet str -> "+ exchangeStr);
		
			FTPackage ftPackage = new FTPackage(FileTransferDefine.FRAME_TYPE_EXCHANGE_REQ, 2, exchangeStr.getBytes());
			ftOutputStream.write(ftPackage.getBytes());
			ftPackage = recvPackage();
			
			if (ftPackage == null) {
				Log("exchagne info failed!!!");
				return false;
			}
			
			JSONObject exchangeRespObj = new JSONObject(ftPackage.getBodyString());
			
			if (exchangeRespObj.has("error")){
				int errorCode = exchangeRespObj.getInt("error");
				Log("exchagne info failed error code -> "+errorCode);
				return ret;
			}

			if(exchangeRespObj.has("versioin")){
				version = (Byte)exchangeRespObj.get("version");
			}
			
			// "ops" is the offset to continue from: a reply of {"ops":4096} makes the next request
			// ask for offset 4096.
			if (exchangeRespObj.has("ops")){
				filePostion = exchangeRespObj.getLong("ops");
				Log("exchagne info suc  ops  is -> "+filePostion+ " total size -> "+totalSize);
				ret = true;
			}else{
				// Without "ops" the position resets to 0 and the exchange counts as failed.
				filePostion = 0;
				Log("exchagne info failed total size is zero !!!");
				ret = false;
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(!ret){
			Log("exchagne info failed!!!");
		}
	
		return ret;
	}

	/**
	 * Runs the three setup steps in order only when the socket is not connected; the first failing
	 * step returns false and skips the rest. Once connected, later calls return true without
	 * repeating the handshake.
	 */
	boolean enSureConnected() {
		if (!isSocketConnected()) {
			if (!socketConnectToSrv("tcp.file.iot.customer-one.sample-vendor.example", FileTransferDefine.FILE_TRANSFER_TCP_SERVER_PORT)) {
				return false;				
			}
			Log("connect to srv ");
			if(!connectToSrv()){
				return false;
			}
			
			Log("exchange info ");
			if (!exchangeInfo()){
				return false;
			}
		
		}
		
		return true;
	}

	/**
	 * The offset sent is filePostion; the caller's array offset does not shift it.
	 */
	boolean requestData(int offset,int length) throws IOException {
		// Returns false without sending when setup fails; otherwise the frame is flushed before
		// any data frame follows, and write errors propagate as IOException.
		boolean ret = false;
		if (enSureConnected()){
			JSONObject reqDataObj = new JSONObject();
			try {
				reqDataObj.put("offset", filePostion);
				reqDataObj.put("length",  length);
				String reqDataStr = reqDataObj.toString();
				Log("request data str ->" + reqDataStr);
				// write request frame
				FTPackage ftPackage = new FTPackage((byte) 15,
						++sendSeq, reqDataStr.getBytes());
				ftOutputStream.write(ftPackage.getBytes());
				ftOutputStream.flush();
				ret = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}
		
		return ret;
	}
	

	@Override
	public void write(int b) throws IOException {

		// Only the low 8 bits of b are kept, and one byte still costs a request frame, a data
		// frame, a finish frame and a reply round trip.
		tmp[0] = (byte)b;
		write(tmp);
	}
	

	@Override
	public void write(byte[] b) throws IOException {
		
		write(b,0,b.length);
	}
	
	
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		
		// A failed setup or request becomes an IOException with no message.
		if (!requestData(off,len)){
			Log("request data failed");
			throw new IOException();
		}
		int remaingSize = len;
		// The buffer is read from b[off..off+len).
		ByteBuffer buf = ByteBuffer.wrap(b, off, len);
		while(remaingSize > 0){
			byte[] body;
			// Full-size chunks go first and the remainder last: with a limit of 1000, len 2500
			// yields bodies of 1000, 1000 and 500 bytes, each in its own data frame with its own
			// sequence number.
			if(remaingSize > FTInputStream.PKG_MAX_BODY_LENGTH){
				body = new byte[FTInputStream.PKG_MAX_BODY_LENGTH];
				buf.get(body,0,FTInputStream.PKG_MAX_BODY_LENGTH);
			}else{
				body = new byte[remaingSize];
				buf.get(body,0,remaingSize);

			}	
			FTPackage ftPackage = new FTPackage(FileTransferDefine.FRAME_TYPE_DATA, ++sendSeq, body);
			ftOutputStream.write(ftPackage.getBytes());
			
			
			//更新已经写入的大小
			filePostion += ftPackage.getLen();
			// Each frame's length equals its body size, so the count reaches exactly 0; with len 0
			// the loop never runs, but a request and a finish frame are still sent.
			remaingSize = remaingSize - ftPackage.getLen();
		}
		
		FTPackage wrFinshedPackage ;
		
		// Reaching totalSize exactly selects the whole-file finish; otherwise the by-size finish
		// goes out. With totalSize 3000 and three writes of 1000, the first two send the by-size
		// finish and the third sends the file finish.
		if(filePostion == totalSize){
			wrFinshedPackage = new FTPackage(FileTransferDefine.FRAME_TYPE_FILE_SEND_FINISH, ++sendSeq);
		}else{
			wrFinshedPackage = new FTPackage(FileTransferDefine.FRAME_TYPE_FILE_READ_BY_SIZE_SEND_FINISH, ++sendSeq);
		}
		
		ftOutputStream.write(wrFinshedPackage.getBytes());
		ftOutputStream.flush();
		// Blocks up to the 60 s socket timeout for the receiver's acknowledgement; an unexpected
		// type is logged and raised as an IOException.
		FTPackage rcvPackage = recvPackage();
		if ((rcvPackage.getType() == FileTransferDefine.FRAME_TYPE_FILE_RECV_FINISH) || (rcvPackage.getType() == FileTransferDefine.FRAME_TYPE_FILE_READ_BY_SIZE_RECV_FINISH)){
			Log("succ");
		}else{
			Log("pkg type -> %d"+rcvPackage.getType());
			throw new IOException();
		}
	}
	
	

	/**
	 * Leaves the connection alone if no socket was ever created.
	 */
	public void close() throws IOException {
		
		Log("close ");
		closedCount++;

		// Streams and socket are closed only while the socket is open, so a second call only logs
		// and increments closedCount.
		if (sock != null && sock.isClosed() == false) {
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
	 * True both before any connection has been made and after close.
	 */
	public boolean isClosed() {
		return ((sock == null) || (sock.isClosed()));
	}


}
