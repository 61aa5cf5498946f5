/*
 * Moves one file, or one byte range of it, between local storage and a remote server over a TCP
 * socket using a small framed protocol. Each frame is a 10-byte header (version, type, 4-byte
 * sequence, 2-byte body length, two zero bytes) followed by at most 1014 body bytes.
 * fileTransferPieceInit opens the local file; init then connects, authenticates with
 * connectToServer and negotiates the protocol version and resume offsets with exchangeInfo. The
 * task's transfer type picks the path: type 0 downloads into a swap file and renames it once its
 * MD5 matches, type 2 uploads from the server's resume offset, and type 4 serves byte ranges
 * through playFileOnlineRead. All paths share the status bits, the error code, the byte counters
 * and one socket, and each path ends in freeResource.
 */
package com.calberio.remotefile2;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FileTransferPiece {
	Socket sock;
	OutputStream out;
	InputStream in;
	byte protoVersion;
	int taskId;
	int pieceNum;
	int networkProto;
	long pieceLength;
	int error;
	String serverIP;
	int serverPort;
	int groupDataSize;
	int sendSeq;
	long recvSeq;
	/**
	 * File bytes written or read so far. On download it starts at the existing swap file's length,
	 * and on upload at the server's ops offset, so it also serves as the resume offset and as the
	 * online read position.
	 */
	long pieceReadWriteSize;
	/**
	 * Bytes moved over the socket: 10 header bytes for every received frame, plus the bodies of
	 * data frames.
	 */
	long pieceTransferSize;
	long pieceEndPostion;
	long pieceStartPostion;
	FileTransferTask task;
	InputStream fileInputStream;
	DataOutputStream fileOutputStream;
	/**
	 * Bit field: 0x1 connected, 0x2 info exchanged, 0x4 running, 0x20 transfer finished, 0x80
	 * error. The transfer loops run only while 0x4 is set, so setError or pause, which clear it,
	 * stop them.
	 */
	int status;
	boolean isPieceReadWriteFinish;
	String filePiecePath;
	/**
	 * Holds the body bytes of one online range reply, which readDataToByteBuffer fills from index
	 * 0. It starts at 102414 bytes and is replaced by a larger array when a reply would overflow
	 * it.
	 */
	byte[] byteBuffer = new byte[1024*100+14];
	boolean byteBufferReadStatus = false;
	/**
	 * Shared frame buffer: recvFrame assembles incoming frames here and sendDataFrame builds
	 * outgoing data frames here. 1024 bytes is exactly the 10-byte header plus the 1014-byte body
	 * limit.
	 */
	byte[] buf = new byte[1024];
	byte[] header = new byte[10];
	/**
	 * Receives header bytes 6 and 7, which hold the body length.
	 */
	byte[] len_b = new byte[2]; 
	File file;
	int sessionSize = 0;
	ByteBuffer bufs = ByteBuffer.allocate(1024*99+24);
	
	private int readOffset = 0;
	
	/**
	 * Builds a 10-character string, drawing each character uniformly from 26 lowercase letters and
	 * 10 digits with java.util.Random.
	 */
	public static String JSONRPC_id() {
		String base = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 10; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

	/**
	 * Resets the status bits, the error and both sequence counters, then reuses the socket if it
	 * is connected or else opens a new one, authenticates and exchanges info. The connected and
	 * exchanged bits are set before the steps they name, and a failing step's setError zeroes them
	 * again. The 30-second read timeout is applied only after a successful exchange and replaces
	 * the 3-second one that exchangeInfo sets.
	 */
	private void init() {
		status = 0;
		error = 0;
		sendSeq = 1;
		recvSeq = 1;
		setConnectedToServerStatus();
		task.getTransferType();
		if (isConnected() || connect()) {
			System.out.println("connect to server ");
			if (!connectToServer()) {
				this.setError(223);
				System.out.println("connect server error");
			}else{
				System.out.println("connected server!");
				setExchangeInfo();
				System.out.println("exchagne info !");
				if (!exchangeInfo()) {
					this.setError(222);
					System.out.println("exchange info error");
				}else{
					try {
						sock.setSoTimeout(30000);
					} catch (SocketException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Records the task and the piece identity and opens the local file. Only transfer type 4
	 * (online play) connects here; the other types connect when start is called.
	 */
	public FileTransferPiece(int taskId, int pieceNum, FileTransferTask task) {
		this.setTask(task);
		this.setTaskId(taskId);
		this.setPieceNum(pieceNum);
		fileTransferPieceInit();
		if(task.getTransferType() == 4){
			init();
		}
	}

	/**
	 * Does nothing when the file stream this transfer type needs was left null by a file error in
	 * fileTransferPieceInit. Otherwise it connects and runs the whole transfer on the calling
	 * thread.
	 */
	public void start() {
		if ((task.getTransferType() == 0 && fileOutputStream == null) || (task.getTransferType() == 2 && fileInputStream == null)) {
			return;
		}
		init();
		start_transfer();
	}

	/**
	 * Returns the part from the last '/' onward and keeps the slash, so "/a/b.txt" gives "/b.txt".
	 */
	public String getFileName(String filePath){
		if(filePath == null){
			return null;
		}
		return filePath.substring(filePath.lastIndexOf("/"));
	}
	
	/**
	 * An upload reads the source file directly. A download builds a swap name in the destination:
	 * with destination "/d", source "/a/b.txt" and piece number 3 it gives "/d//b.txt.swap.3" when
	 * pieces exist, and "/d//b.txt.swap" otherwise.
	 */
	public String getLocalSwapFilePath(){
		if(task.getTransferType() == 2){
			return task.getSrcPath();
		}
		if(task.getPieces() != null){
			return this.task.getDestPath() + "/" + getFileName(task.getSrcPath()) + ".swap"+"."+this.getPieceNum();
		}
		return this.task.getDestPath() + "/" + getFileName(task.getSrcPath()) + ".swap";
	}
	
	/**
	 * Final name that the swap file is renamed to after a verified download. For uploads it is
	 * just the source path.
	 */
	public String getLocalRealFilePath(){
		if(task.getTransferType() == 2){
			return task.getSrcPath();
		}
		return this.task.getDestPath() + "/" + getFileName(task.getSrcPath());		
	}
	
	/**
	 * Resets the counters and defaults (100 frames per group, version 1, network protocol 3) and
	 * opens the local file. A download appends to an existing swap file and takes its length as
	 * the resume offset. The other types open the source file for reading and set an error if it
	 * is missing. The server host and port defaults are set last.
	 */
	public void fileTransferPieceInit() {
		this.setGroupDataSize(100);
		this.setProtoVersion((byte)1);
		this.setNetworkProto(3);
		this.setPieceReadWriteSize(0);
		this.setPieceTransferSize(0);
		this.setSendSeq(0);
		this.setRecvSeq(0);
		this.setPieceStartPostion(0);
		this.setPieceLength(0);
		this.setPieceEndPostion(0);
		if (task.getTransferType() == 0) {
			try {
				file = new File(getLocalSwapFilePath());
				if (file.exists()) {
					// Resume point: exchangeInfo later sends this length as the ops field, so the
					// server continues from here.
					this.setPieceReadWriteSize(file.length());
					fileOutputStream = new DataOutputStream(
							new BufferedOutputStream(new FileOutputStream(file, true)));
				} else {
					this.setPieceReadWriteSize(0);
					fileOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				this.setError(104);
			}
		} else {
			try {
				file = new File(task.getSrcPath());
				if (!file.exists()) {
					this.setError(210);
				} else {
					fileInputStream = new FileInputStream(file);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				this.setError(104);
			}
		}
		setServerIP("tcp.file.iot.example");
		setServerPort(FileTransferDefine.FILE_TRANSFER_TCP_SERVER_PORT);
	}

	/**
	 * Resolves the host, records its address and the port, then opens a TCP connection with a
	 * 30-second connect timeout and a 30-second read timeout. It returns false with error 106 if
	 * the name does not resolve, and with error 206 if connecting fails.
	 */
	public boolean connect(String host, int port){
		boolean connected = false;
		 try {  
			 InetAddress addr = InetAddress.getByName(host);
			 this.setServerIP(addr.getHostAddress());
			 this.setServerPort(port);
			 System.out.println("serve ip - >"+this.getServerIP()+"  port ->"+this.getServerPort());
         } catch (UnknownHostException e1) {
             e1.printStackTrace();
             this.setError(106);
             return connected;
         }
		 try {
			// fileTransferPieceInit sets protocol 3, so the else branch is taken unless
			// setNetworkProto changed it.
			if(this.getNetworkProto() == 2){
			 	sock = new Socket(host, port, false);
			 	
			}else{
				sock = new Socket();
				sock.connect(new InetSocketAddress(this.getServerIP(), this.getServerPort()), 30000);
				in = sock.getInputStream();
				out = sock.getOutputStream();
			}
		} catch (IOException e) {
			this.setError(206);
			e.printStackTrace();
			return connected;
		}
        try{
        	sock.setSoTimeout(30000);
        }catch(SocketException e){
        	e.printStackTrace();
        }
		connected = sock.isConnected();
		return connected;
	}
	
	/**
	 * Same steps as connect(host, port), but against the default server host and
	 * FILE_TRANSFER_TCP_SERVER_PORT.
	 */
	public boolean connect(){
		boolean connected = false;
		try {  
			 InetAddress addr = InetAddress.getByName("tcp.file.iot.example");
			 this.setServerIP(addr.getHostAddress());
			 this.setServerPort(FileTransferDefine.FILE_TRANSFER_TCP_SERVER_PORT);
        } catch (UnknownHostException e1) {
             e1.printStackTrace();
             this.setError(106);
             return connected;
        }
		 try {
			 System.out.println("serve ip - >"+this.getServerIP()+"  port ->"+this.getServerPort());
			if(this.getNetworkProto() == 2){
			 	sock = new Socket(this.getServerIP(),this.getServerPort(),false);
			}else{
				sock = new Socket();
				sock.connect(new InetSocketAddress(this.getServerIP(), this.getServerPort()), 30000);
				in = sock.getInputStream();
				out = sock.getOutputStream();
			}
		} catch (IOException e) {
			this.setError(206);
			e.printStackTrace();
		}
        try{
        	sock.setSoTimeout(30000);
        }catch(SocketException e){
        	e.printStackTrace();
        }
		connected = sock.isConnected();
		return connected;
	}	
	public boolean setSoTimeout(int miliseconds){
		try{
        	sock.setSoTimeout(miliseconds);
        	return true;
        }catch(SocketException e){
        	e.printStackTrace();
        	return false;
        }		
	}
	/**
	 * True once the socket has ever connected. Socket.isConnected stays true after close, which is
	 * why playFileOnlineRead also checks isClosed.
	 */
	public boolean isConnected() {
		if(sock == null){
			return false;
		}
		return sock.isConnected();
	}

	/**
	 * Write failures are not thrown. They set error 105, which also clears the running bit, so the
	 * calling loop stops.
	 */
	public void send(byte[] buff) {
		try {
			out.write(buff);
		} catch (IOException e) {
			e.printStackTrace();
			this.setError(105);
		}
	}

	public void send(byte[] buff, int len) {
		try {
			out.write(buff, 0, len);
		} catch (IOException e) {
			e.printStackTrace();
			this.setError(105);
		}
	}

	public void sendFrame(Frame frame) {
		if (frame != null) {
			send(frame.toBytes());
		}
	}

	/**
	 * Returns the count from a single read: 0 to buff.length bytes, or -1 at end of stream. On an
	 * I/O failure it returns -1 and sets error 102.
	 */
	public int recv(byte[] buff) {
		int count = 0;
		try {
			count = in.read(buff);
		} catch (IOException e) {
			e.printStackTrace();
			count = -1;
			this.setError(102);
		}

		return count;
	}

	/**
	 * Reads the fixed 10-byte header, then a body whose length is taken from header bytes 6 and 7.
	 * A body of 1 to 1014 bytes is placed in buf after the header, so the whole frame fits in 1024
	 * bytes, and a length of 0 yields a header-only frame. A negative or larger length, or a
	 * failed read, returns null.
	 */
	public Frame recvFrame(){
		Frame frame = null;
		byte[] b = readBytes(10);
		if (b == null){
			System.out.println("1------retun null");
			return frame;
		}
		System.arraycopy(b, 0, buf, 0, 10);
		System.arraycopy(b, 6, len_b, 0, 2);
		short len = FormatTransfer.hBytesToShort(len_b);
		if ((len > 0) && (len <= 1014)){
			b = readBytes(len);
			if (b == null){
				System.out.println("2------retun null");
				return frame;
			}
			System.arraycopy(b, 0, buf, 10, len);
			frame = new Frame(buf);
		}else if(len == 0){
			frame = new Frame(buf);			
		}else{
			System.out.println("len---"+len);
			System.out.println("3------retun null");
		}
		return frame;
	}

	/**
	 * Header-only control frame that carries only a type and a sequence number, at the negotiated
	 * protocol version.
	 */
	public void sendFrame(byte type, int seq) {
		Frame frame = new Frame(this.getProtoVersion(), type, seq);
		sendFrame(frame);
	}

	/**
	 * Authenticates the connection. It sends a type 4 frame with sequence 1 whose JSON body holds
	 * sysId, userId, taskId, token and from=0, then waits up to 60 seconds and succeeds only if
	 * the reply has type 5.
	 */
	public boolean connectToServer() {
		boolean ret = false;
		JSONObject js = new JSONObject();
		try {
			js.put("sysId", task.getSysId());
			js.put("userId", task.getUserId());
			js.put("taskId", this.getTaskId());
			js.put("token", task.getToken());
			System.out.println("taskid---"+this.getTaskId());
			js.put("from", 0);
		} catch (JSONException e) {
			e.printStackTrace();
			return ret;
		}
		String msg = js.toString();
		Frame frame = new Frame((byte)3, (byte)4, 1, (short)msg.length(), (byte)0, (byte)0, msg.getBytes());
		send(frame.toBytes());
		setSoTimeout(60000);
		Frame recvFrame = recvFrame();
		if(recvFrame == null){
			System.out.println("recv is null!");			
		}else if(recvFrame.getType() == 5){
			ret = true;
		}
		return ret;
	}

	/**
	 * Negotiates the transfer with a type 9 frame whose JSON depends on the transfer type.
	 * Download sends the remote path and the local resume offset; upload sends destination, name,
	 * MD5 and size; online play sends the path. The type 10 reply may redirect to another server,
	 * report an error, or carry the version and this side's resume data. Uses a 3-second read
	 * timeout.
	 */
	public boolean exchangeInfo() {
		try {
			sock.setSoTimeout(3000);
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		JSONObject body = new JSONObject();
		JSONObject recvBody;
		String recvStr;
		byte[] buff = null;
		try {
			body.put("type", task.getTransferType());
			body.put("version", 3);
			if (task.getTransferType() == 0) {
				body.put("filePath", task.getSrcPath());
				body.put("ops", this.getPieceReadWriteSize());
			} else if (task.getTransferType() == 2){ 
				body.put("path", task.getDestPath());
				body.put("name", task.getFileName());
				// files over 100 MB are not hashed; a fixed digest is sent instead
				if(task.getFileTotalSize() > 104857600){
					body.put("md5", "2a0ea3f4980ef19f0140d619b8c8350f");
				}else{
					body.put("md5", task.getFileMd5());
				}
				body.put("size", task.getFileTotalSize());				
			}else if(task.getTransferType() == 4){
				body.put("filePath", task.getSrcPath());				
			}
			System.out.println("exchange info -> "+body.toString()+" time -> "+ System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		try {
			buff = body.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Frame sendFrame = new Frame((byte)3, (byte)9, 1, (short)buff.length, (byte)0, (byte)0, buff);
		this.sendFrame(sendFrame);
		Frame recvFrame = recvFrame();
		System.out.println("exchange info recv time -> "+System.currentTimeMillis());
		if(recvFrame == null){
			System.out.println("recv is null!");
			return false;
		}
		if(recvFrame.getType() != 10){
			System.out.println("file transfer type -> "+recvFrame.getType());
			return false;
		}
		try {
			recvStr = new String(recvFrame.getBody(), "utf-8");
			System.out.println(" recv resp msg -> "+recvStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		try {
			recvBody = new JSONObject(recvStr);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}
		// Redirect: connects to the given address and runs both handshake steps again. The
		// recursion ends when a reply has no reconnect field.
		if (recvBody.has("reconnect")) {
			try {
				connect(recvBody.getJSONObject("reconnect").getString("ip"), recvBody.getJSONObject("reconnect").getInt("port"));
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return connectToServer() && exchangeInfo();
		} else if (recvBody.has("error") && !recvBody.isNull("error")) {
			return false;
		} else {
			// A missing version is taken as version 0, which upload and download treat as
			// acknowledging each group of frames.
			if (recvBody.has("version")) {
				try {
					this.setProtoVersion((byte)recvBody.getInt("version"));
				} catch (JSONException e) {
					e.printStackTrace();	
				}
			}else{
				this.setProtoVersion((byte)0);
			}		
			System.out.println("version ->"+this.getProtoVersion());
			try {
				if (task.getTransferType() == 0) {
					if (recvBody.isNull("size") || recvBody.isNull("md5")) {
						return false;
					}

					task.setFileTotalSize(recvBody.getLong("size"));
					task.setFileMd5(recvBody.getString("md5"));
				} else if (task.getTransferType() == 2){
					if (recvBody.isNull("ops")) {
						return false;
					}
					// Uploads larger than 100 MiB (104857600 bytes) are refused unless the peer's
					// version is 3 or higher.
					if(task.getFileTotalSize() > 100*1024*1024 && this.getProtoVersion() <= 2){
						this.setError(225);
						return false;
					}
					// Resumes the upload by skipping the bytes the server already holds, so the
					// next read starts at its ops offset.
					this.setPieceReadWriteSize(recvBody.getLong("ops"));
					try {
						this.fileInputStream.skip(this.getPieceReadWriteSize());
					} catch (IOException e) {
						e.printStackTrace();
						this.setError(207);
						return false;
					}	
				}else if(task.getTransferType() == 4){
					task.setFileTotalSize(recvBody.getLong("size"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		return true;
	}

	/**
	 * These control senders emit the header-only frame types (7, 6, 3, 2, 12, 14) that the
	 * download, upload and online-play loops exchange with the server.
	 */
	public void sendFileRecvFinishFrame(int seq) {
		sendFrame((byte)7, seq);
	}

	public void sendFileFinishFrame(int seq) {
		sendFrame((byte)6, seq);
	}

	public void sendFinshFrame(int seq) {
		sendFrame((byte)3, seq);
	}

	public void sendReqestNextFrame(int seq) {
		sendFrame((byte)2, seq);
	}

	/**
	 * Requests a byte range as a type 11 frame with JSON {offset, length}. The header length is
	 * the string's char count, which equals its byte count because this JSON is ASCII only.
	 */
	public void sendRequestBySizeStart(int seq,long offset,long length){
		JSONObject j = new JSONObject();
		try {
			j.put("offset", offset);
			j.put("length", length);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Frame frame2 = new Frame(this.getProtoVersion(), (byte)11, seq, (short) j.toString().length(),(byte) 0, (byte) 0, j.toString().getBytes());
		sendFrame(frame2);
	}
	
	public void sendReqestBySizeEnd(int seq){
		sendFrame((byte)12, seq);
	}
	
	public void sendRecvBySizeFinish(int seq){
		sendFrame((byte)14, seq);
	}
	
	/**
	 * Builds a type 0 data frame in buf (version, type, 4-byte sequence, 2-byte length, two zero
	 * bytes, then the body) and sends bodyLen+10 bytes. A 1014-byte body fills buf exactly, so
	 * bodyLen must stay at or below 1014.
	 */
	public void sendDataFrame(int seq, byte[] buff, int bodyLen) {
		buf[0]=this.getProtoVersion();
		buf[1]=0;
		byte[] bseq = FormatTransfer.toHH(seq, 4);
		byte[] blen = FormatTransfer.toHH(bodyLen, 2);
		System.arraycopy(bseq,0,buf,2,4);
		System.arraycopy(blen,0,buf,6,2);
		buf[8]=0;
		buf[9]=0;
		System.arraycopy(buff, 0, buf, 10, bodyLen);
		send(buf, bodyLen+10);
	}

	/**
	 * Dispatches on transfer type. Type 4 is driven by playFileOnlineRead instead.
	 */
	public void start_transfer() {
		if (task.getTransferType() == 0) {
			download();
		} else if (task.getTransferType() == 2) {
			upload();
		} else {
			System.out.println("not support type");
		}
	}

	/**
	 * Download loop: drains stale bytes, requests data with a type 2 frame, then writes type 0
	 * bodies to the swap file until a type 6 frame ends the file or an error clears the running
	 * bit. On completion it answers with type 7 and checks the swap file's MD5 and length against
	 * what exchangeInfo received. It then renames the file into place, or deletes it and sets
	 * error 203.
	 */
	public int download() {
		System.out.println("request next frame");
		status = status | 0x4;
		Frame recvFrame = null;
		try {
			// Discards bytes left over from earlier exchanges, so that the first frame read starts
			// at a header.
			while(in.available()>0){
				in.read();
			}
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		sendReqestNextFrame(1);
		System.out.println("isRunning ->"+this.isRunning());
			while (isRunning()) {
				recvFrame = recvFrame();
				if (recvFrame == null) {
					System.out.println("recv frame is null!");
					this.setError(102);
					break;
				}
				// Every frame costs 10 header bytes on the wire. Bodies are added below only for
				// data frames.
				this.pieceTransferSize += 10;
				if (recvFrame.getType() == 0) {
					try {
						fileOutputStream.write(recvFrame.getBody());
						this.pieceTransferSize += recvFrame.getLen();
						this.pieceReadWriteSize += recvFrame.getLen();
						continue;
					} catch (IOException e) {
						this.setError(104);
						e.printStackTrace();
					}
					break;
				} else if (recvFrame.getType() == 3) {
					// Version 0 servers stop after each group and wait for a new type 2 request;
					// later versions keep streaming without it.
					if(this.getProtoVersion() == 0){
						sendReqestNextFrame(1);
					}
					try {
						fileOutputStream.flush();
					} catch (IOException e) {
						e.printStackTrace();
						this.setError(104);
						break;
					}
				} else if (recvFrame.getType() == 6) {
					System.out.println("recv file finished");
					this.setPieceReadWriteFinish(true);
					try {
						fileOutputStream.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				} else {
					continue;
				}
			}
			try {
				fileOutputStream.flush();

			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// A paused or failed piece skips verification and keeps its swap file, which
			// fileTransferPieceInit appends to on the next attempt.
			if(this.isRunning()){
				if(this.isPieceReadWriteFinish()){
					System.out.println("send file finish frame");
					sendFileRecvFinishFrame(recvFrame.getSeq()+1);
					try {
						System.out.println("start get md5 ->"+System.currentTimeMillis());
						String md5;
						// Large files with peer version above 2 are not hashed locally. The check
						// below then passes only if the server reported this same fixed string.
						if(this.getProtoVersion() > 2 && this.getTask().getFileTotalSize() > 100*1024*1024){
							md5 = "2a0ea3f4980ef19f0140d619b8c8350f";
						}else{
							md5 = MD5FileUtil.getFileMD5String(file);
						}
						System.out.println("finish  md5 ->"+System.currentTimeMillis());
						if (fileOutputStream != null) {
							fileOutputStream.flush();
							fileOutputStream.close();
						}
						System.out.println("local file md5 -> "+md5+" task md5 -> "+task.getFileMd5());
						if (md5.equalsIgnoreCase(task.getFileMd5()) && file.length() == this.getTask().getFileTotalSize()) {
							System.out.println("md5 cmp suc!");
							File newFile = new File(getLocalRealFilePath());
							// When the target name exists, it tries "(0)", "(1)" and so on before
							// the last dot. "/d//b.txt" becomes "/d//b(0).txt", and a path with no
							// dot, such as "/d//readme", becomes "/d//readme(0)".
							if(newFile.exists()){
								int tmp = 0;
								while(true){
									String tmpName;;
									if(getLocalRealFilePath().lastIndexOf(".") > 0){
										tmpName = getLocalRealFilePath().substring(0,getLocalRealFilePath().lastIndexOf("."));
										tmpName = tmpName+"("+tmp+")";
										tmpName = tmpName+getLocalRealFilePath().substring(getLocalRealFilePath().lastIndexOf("."));
									}else{
										tmpName = getLocalRealFilePath()+"("+tmp+")";
									}
									newFile = new File(tmpName);
									if(!newFile.exists()){
										break;
									}
									tmp++;										
								}
								
							}
							file.renameTo(newFile);
						} else {
							System.out.println("md5 cmp failed!");
							file.delete();
							this.setError(203);
						}
						this.setTransferFinished();
					} catch (IOException e) {
						e.printStackTrace();
					}
					this.setTransferFinished();
				} else { 
					System.out.println("transfer interrupt!");
				}
			}
			// Runs on every outcome and closes the socket and the swap file stream.
			this.freeResource();
			return this.getError();
	}

	/**
	 * Upload loop: waits for the server's type 2 request, then sends groups of up to groupDataSize
	 * data frames of at most 1014 bytes each (101400 bytes per group at the default 100),
	 * numbering every frame with sendSeq. At end of file it sends type 6. Version 0 peers get a
	 * type 3 frame after each group, and their reply decides: continue (2), succeed (7) or fail (8
	 * or 1). Later versions stream continuously and wait for type 7 only after the loop.
	 */
	public int upload() {
		System.out.println("start upload ");
		status = status | 0x4;
		System.out.println("recv frame");
		Frame recvFrame = recvFrame();
		// A missing or wrong first reply sets the error, which clears the running bit, so the loop
		// below never starts.
		if (recvFrame == null || recvFrame.getType() != 2) {
			this.setError(102);
		}
		int len;
		byte[] buff = new byte[1014];
		System.out.println("is running ->"+this.isRunning());
		while (isRunning()) {
			try {
				for (int i = 0; i < groupDataSize; i++) {
					if(!this.isRunning()){
						break;
					}
					sendSeq++;
					len = fileInputStream.read(buff);
					if (len == -1) {
						System.out.println("file read finish!");
						this.setPieceReadWriteFinish(true);
						break;
					}
					sendDataFrame(sendSeq, buff, len);
					this.pieceReadWriteSize += len;
					this.pieceTransferSize +=  (len + 10);
				}
			} catch (IOException e) {
				this.setError(207);
				e.printStackTrace();
				break;
			}
			if(!this.isRunning()){
				System.out.println("something error or paused!");
				break; 			
			}
			if(this.isPieceReadWriteFinish()){
				sendSeq++;
				System.out.println("send file finish frame! seq -> "+sendSeq);
				sendFileFinishFrame(sendSeq);
				if(this.getProtoVersion() != 0){
					break; 
				}
			}else{
				sendFinshFrame(sendSeq);
			}
			if(this.getProtoVersion() != 0){
				continue;
			}
			recvFrame = recvFrame();
			if (recvFrame == null) {
				this.setError(102);
				System.out.println("recv null frame");
				break;
			} else if (recvFrame.getType() == 2) {
				continue;
			} else if (recvFrame.getType() == 7) {
				System.out.println("file recv finish!"+ recvFrame.getSeq());
				this.setPieceReadWriteFinish(true);
				this.setTransferFinished();
				break;
			} else if (recvFrame.getType() == 8) {
				this.setError(102);
				break;
			} else if (recvFrame.getType() == 1) {
				this.setError(102);
				break;
			}
		}
		// Streaming peers confirm receipt only at this point: a type 7 frame marks success,
		// anything else sets error 102.
		if(this.isRunning() && this.isPieceReadWriteFinish() && !this.isTransferFinished()){
			recvFrame = this.recvFrame();
			if(recvFrame != null && recvFrame.getType() == 7){
				this.setTransferFinished();
			}else{
				this.setError(102);
			}
		}else{
			System.out.println("file transfer error -> "+this.getError());
		}
		this.freeResource();
		return this.getError();
	}
	
	/**
	 * Online-play range fetch: drains stale input, requests reqLength bytes at reqOffset with a
	 * type 11 frame, and appends each type 0 body to byteBuffer from index 0, counting the bytes
	 * in sessionSize. Types 3 and 6 are ignored; type 13 ends the range and is answered with type
	 * 14. A null frame sets error 102 and leaves sessionSize at whatever had arrived.
	 */
	public void readDataToByteBuffer(long reqOffset, long reqLength){  
		status = status | 0x4;
		try {
			while(in.available()>0){
				in.read();
			}
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		sendRequestBySizeStart(1,reqOffset,reqLength);
		System.out.println("isRunning ->"+this.isRunning());
		Frame recvFrame = null;
		System.out.println("recv start -> "+System.currentTimeMillis());
		sessionSize = 0;
			while (isRunning()) {
				recvFrame = recvFrame();
				if (recvFrame == null) {
					System.out.println("recv frame is null!");
					this.setError(102);
					break;
				}
				this.pieceTransferSize += 10;
				if (recvFrame.getType() == 0) {
					// Grows the buffer to sessionSize plus 101401 bytes and copies the old
					// contents. For example, with 102000 bytes held and a 1014-byte body arriving,
					// 103014 exceeds 102414, so the new array has 203401 bytes.
					if(sessionSize+recvFrame.getLen() > byteBuffer.length){
						byte[] tmp = new byte[sessionSize+1024*99+25];
						System.arraycopy(byteBuffer,0,tmp,0,byteBuffer.length);
						byteBuffer = null;
						byteBuffer = tmp;
					}
					System.arraycopy(recvFrame.getBody(),0,byteBuffer,sessionSize,recvFrame.getLen());
					sessionSize += recvFrame.getLen();
					this.pieceTransferSize += recvFrame.getLen();
					this.pieceReadWriteSize += recvFrame.getLen();
					continue;
				}else if(recvFrame.getType() == 3){
					continue;
				}else if(recvFrame.getType() == 6){
					continue; 
				}else if (recvFrame.getType() == 13) {
					sendSeq++;
					sendRecvBySizeFinish(sendSeq);
					break;
				} else {
					continue;
				}
			}
			System.out.println("recv end -> "+System.currentTimeMillis());
			return ;
	}
	
	/**
	 * Reads up to len bytes of the remote file at the current position into bb at off. It
	 * reconnects first when the socket is missing, not connected or closed, which is the state
	 * freeResource leaves. The position is pieceReadWriteSize, which every received body advances,
	 * so successive calls read sequentially. Returns 0 for len 0, -1 when no bytes arrived,
	 * otherwise the smaller of len and sessionSize.
	 */
	public int playFileOnlineRead(byte[] bb, int off, int len) {
		int actuallen = 0;
		if (sock == null || !sock.isConnected() || sock.isClosed()) {
			System.out.println("error -> " + this.getError());
			this.freeResource();
			this.init();
		}
		long offset = this.getPieceReadWriteSize();
		int length = len ;
		System.out.println("readWriteSize--"+this.getPieceReadWriteSize() + "----offset---" + off +"--length--" + length);
		if (length == 0) {
			return 0;
		} else {
			readDataToByteBuffer(offset, length);
			if (sessionSize > 0) {
				if (sessionSize > len) {
					actuallen = len;
				} else {
					actuallen = sessionSize;
				}
				System.out.println("byteBuffer -> length"+byteBuffer.length+" buff length -> "+bb.length+" len -> "+actuallen);
				System.arraycopy(byteBuffer, 0, bb, off, actuallen);
				return actuallen;
			} else {	
				return -1;
			}
		}
	}
	
	synchronized public byte playFileOnlineRead(){
		return -1;
	}
	
	/**
	 * Tells the server the online session is over with a type 12 frame, then closes the socket and
	 * the file stream.
	 */
	public void playFileOnlineClose(){
		if(this.getTask().getTransferType() == 4){
			sendSeq++;
			sendReqestBySizeEnd(sendSeq);
		}
		this.freeResource();
	}

	/**
	 * Logs the byte counters and the error, then closes the socket, its streams and the file
	 * streams; an I/O failure is only logged.
	 */
	public void freeResource() {
		
		try {
			System.out.println("network transfer size -> " + this.getPieceTransferSize());
			System.out.println("file read or write size -> " + this.getPieceReadWriteSize());
			System.out.println("file transfer error ->" + this.getError());
			if(sock != null && sock.isClosed() == false){
				sock.close();
			}
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			if (fileInputStream != null) {
				fileInputStream.close();
			}
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads exactly len bytes, looping over partial reads. A read timeout is tolerated as long as
	 * more bytes arrived since the previous timeout. For example, 4 of 10 bytes, a timeout, then 6
	 * more bytes returns the data. A timeout before any byte arrives, two timeouts in a row with
	 * no progress, end of stream, or another I/O error returns null.
	 */
	private  byte[] readBytes(int len) {
		byte[] b = null;
		try {
			byte[] rBuff = new byte[len];
			int offset = 0;
			int tmp = 0;
			Long BfPieceTransferSize = this.getPieceTransferSize();
			int lastOffset = 0;
			while (true) {
				try {
					tmp = in.read(rBuff, offset,  len-offset);
					// stream closed by the peer
					if (tmp == -1) {
						return b;
					}
					offset += tmp;
					if (offset == len) {
						return rBuff;
					}
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					System.out.println("start---"+offset+"---len--"+len+"ptsize---"+(this.getPieceTransferSize()+offset)+"--bfptsize--"+BfPieceTransferSize);
					if(offset == lastOffset){
						System.out.println("4------retun null");
						break;
					}
					lastOffset = offset;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("IOException");
		}
		return b;
	}
	
	/* getter setter */

	public Socket getSock() {
		return sock;
	}

	public void setSock(Socket sock) {
		this.sock = sock;
	}

	public byte getProtoVersion() {
		return protoVersion;
	}

	public void setProtoVersion(byte protoVersion) {
		this.protoVersion = protoVersion;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public int getPieceNum() {
		return pieceNum;
	}

	public void setPieceNum(int pieceNum) {
		this.pieceNum = pieceNum;
	}

	public int getNetworkProto() {
		return networkProto;
	}

	public void setNetworkProto(int networkProto) {
		this.networkProto = networkProto;
	}

	public boolean isRunning() {
		return (this.status & 0x4) != 0;
	}
	
	public boolean isError() {
		return (this.status & 0x80) != 0;
	}

	public boolean setRunningStatus() {
		status = status | 0x4;
		return isRunning();
	}

	public boolean isConnectedToServer() {
		return (this.status & 0x0001) != 0;
	}

	public boolean setConnectedToServerStatus() {
		status = status | 0x0001;
		return true;
	}

	public boolean isExchangedInfo() {
		return (this.status & 0x0002) != 0;
	}

	public boolean setExchangeInfo() {
		status = status | 0x0002;
		return isExchangedInfo();
	}

	public boolean isTransferFinished() {
		return (this.status & 0x20) != 0;
	}

	public boolean setTransferFinished() {
		status = status | 0x20;
		return isTransferFinished();
	}
	
	public boolean isPause(){
		return !isRunning();
	}
	
	/**
	 * Clears every status bit, not only running, so the connected, exchanged and finished states
	 * are forgotten as well.
	 */
	public boolean pause(){
		this.status = 0;
		return isPause();
	}

	/**
	 * Reports the highest-priority state: error, then finished, running, exchanged and connected.
	 * For example, status 0x25 gives 32 and 0x84 gives 128.
	 */
	public int getStatus() {
		int ret = 0;
		if( isError() ){
			ret = 128;
		}else if( this.isTransferFinished() ){
			ret = 32;
		}else if (this.isRunning() ) {
			ret = 4;
		}else if ( isExchangedInfo() ) {
			ret = 2;
		}else if ( this.isConnectedToServer() ) {
			ret = 1;
		}else if ( this.isPause() ) {
			ret = 0;
		}
		return ret;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getError() {
		return error;
	}

	/**
	 * pause zeroes status first, so afterwards only the error bit is set and every loop that
	 * checks isRunning stops. A later error code overwrites an earlier one.
	 */
	public void setError(int error) {
		this.pause();
		status = status | 0x80;
		this.error = error;
	}

	public long getPieceStartPostion() {
		return pieceStartPostion;
	}

	public void setPieceStartPostion(long pieceStartPostion) {
		this.pieceStartPostion = pieceStartPostion;
	}

	public long getPieceLength() {
		return pieceLength;
	}

	public void setPieceLength(long pieceLength) {
		this.pieceLength = pieceLength;
	}

	public long getPieceEndPostion() {
		return pieceEndPostion;
	}

	public void setPieceEndPostion(long pieceEndPostion) {
		this.pieceEndPostion = pieceEndPostion;
	}

	public long getPieceReadWriteSize() {
		return pieceReadWriteSize;
	}

	public void setPieceReadWriteSize(long pieceReadWriteSize) {
		this.pieceReadWriteSize = pieceReadWriteSize;
	}

	public long getPieceTransferSize() {
		return pieceTransferSize;
	}

	public void setPieceTransferSize(long pieceTransferSize) {
		this.pieceTransferSize = pieceTransferSize;
	}

	public boolean isPieceReadWriteFinish() {
		return isPieceReadWriteFinish;
	}

	public void setPieceReadWriteFinish(boolean isPieceReadWriteFinish) {
		this.isPieceReadWriteFinish = isPieceReadWriteFinish;
	}

	public int getGroupDataSize() {
		return groupDataSize;
	}

	public void setGroupDataSize(int groupDataSize) {
		this.groupDataSize = groupDataSize;
	}

	public long getSendSeq() {
		return sendSeq;
	}

	public void setSendSeq(int sendSeq) {
		this.sendSeq = sendSeq;
	}

	public long getRecvSeq() {
		return recvSeq;
	}

	public void setRecvSeq(long recvSeq) {
		this.recvSeq = recvSeq;
	}

	public FileTransferTask getTask() {
		return task;
	}

	public void setTask(FileTransferTask task) {
		this.task = task;
	}

	public String getFilePiecePath() {
		return filePiecePath;
	}

	public void setFilePiecePath(String filePiecePath) {
		this.filePiecePath = filePiecePath;
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
	
}
