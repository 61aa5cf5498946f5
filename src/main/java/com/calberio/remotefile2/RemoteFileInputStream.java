/*
 * Streams a remote file's bytes over a TCP socket through the standard InputStream read calls.
 * Every read first makes sure a session exists: connect opens the socket, connectToServer sends
 * the credentials and expects a type 5 reply, and exchangeInfo names the file and learns its total
 * size, possibly following a redirect to another host. Each read then sends one offset/length
 * request and collects data packets through ft_read_pkg until the count is filled or the server
 * signals an end. fp and totalSize are shared by read, skip and available, and nothing here
 * synchronizes them.
 */
package com.calberio.remotefile2;

import android.util.Log;

import com.calberio.file.FileItem;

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

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteFileInputStream extends InputStream { 

	InputStream in;
	OutputStream out;
	Socket sock;
	/**
	 * totalSize stays 0 until exchangeInfo parses the server's "size"; fp is the absolute file
	 * offset of the next byte to request.
	 */
	long totalSize =0;
	/**
	 * One-byte scratch buffer that lets read() go through the same request path as bulk reads.
	 */
	byte[] tmp = new byte[1];
	long fp = 0;
	/**
	 * Incremented before each finish packet, so the first finish carries sequence 1.
	 */
	private int sendSeq = 0;
	String sysId;
	String userId;
	String token;
	int taskId;
	FileItem fileItem;
	String filePath;
	final static String LOG_TAG = RemoteFileInputStream.class.getName();
	public RemoteFileInputStream(FileItem fileItem, String sysId, String userId, String token, int taskId) {
		this.fileItem = fileItem;
		// The path is captured once here and is what exchangeInfo sends to the server.
		this.filePath = fileItem.getPath();
		this.sysId=sysId;
		this.userId=userId;
		this.token=token;
		this.taskId=taskId;
		
	}
	
	/**
	 * This constructor leaves fileItem null; only filePath is used by the protocol.
	 */
	public RemoteFileInputStream(String filePath, String sysId, String userId, String token, int taskId) {
		this.filePath = filePath;
		this.sysId=sysId;
		this.userId=userId;
		this.token=token;
		this.taskId=taskId;
		
	}
	
	/**
	 * Runs the three handshake steps in order and stops at the first failure; on any failure it
	 * closes and nulls the socket, so the next read starts a fresh connection instead of reusing a
	 * half-open one.
	 */
	private boolean ensureConnect() {
		boolean ret = true;
		if (isConnected())
			return true;
		
		// Each assignment records that step's result in ret, so the cleanup below runs whichever
		// step failed.
		if (ret = connect()){
			Log.i(LOG_TAG, "connect to server ->");
			if (ret = connectToServer()) {
				Log.i(LOG_TAG, "connected server! ->");
				Log.i(LOG_TAG, "exchagne info ! ->");
				if (ret=exchangeInfo()) {
					// After the handshake, the 60-second timeouts used during setup are lowered to
					// 30 seconds for data transfer.
					setSoTimeout(1000*30);
				} else 
					Log.i(LOG_TAG, "exchange info error ->");
			} else
				Log.i(LOG_TAG, "connect server error ->");
		}
		if (!ret && sock != null) {
			try {
				sock.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			sock = null;
		}
		return ret;
	}

	/**
	 * Sends the file path in a JSON packet and reads a JSON reply. A "reconnect" object makes it
	 * connect to the given ip and port and repeat both handshakes. A non-null "error" leaves the
	 * result false. Otherwise "size" becomes totalSize. A reply whose type is not 10 also yields
	 * false.
	 */
	public boolean exchangeInfo() {
		boolean ret = false;
		setSoTimeout(60000);
		JSONObject js = new JSONObject();
		String jsStr = null;
		try {
			js.put("type", 4);
			js.put("version", 3);
			js.put("filePath", filePath);
			
			jsStr = js.toString();
			Log.i(LOG_TAG, "exchange info -> " + jsStr +" time -> " + System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
			return ret;
		}
		byte[] body = null;
		try {
			body = jsStr.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		HLFilePkg pkg = new HLFilePkg((byte) 3, (byte) 9,  1 ,(short)body.length, body);
		try {
			out.write(pkg.toBytes());
		} catch (IOException e1) {
			e1.printStackTrace();
			return ret;
		}
		
		HLFilePkg rpkg = ft_read_pkg();
		Log.i(LOG_TAG, "exchange info recv time -> " + System.currentTimeMillis());
		if (rpkg == null) {
			Log.i(LOG_TAG, "recv is null! ->");
			return ret;
		}
		
		if (rpkg.getType() == 10) {
			String jsRpcStr;
			try {
				jsRpcStr = new String(rpkg.getBody(),"utf-8");
				Log.i(LOG_TAG, " recv resp msg -> " + jsRpcStr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return ret;
			}
			JSONObject jsRpc;
			try {
				jsRpc = new JSONObject(jsRpcStr);
			} catch (JSONException e) {
				e.printStackTrace();
				return ret;
			}
			if (jsRpc.has("reconnect")) {
				// the server redirects to another address
				try {
					// connect assigns a new socket and new streams to the fields, so the following
					// handshake and all later reads go to the redirected host.
					ret = connect(jsRpc.getJSONObject("reconnect").getString("ip"), jsRpc.getJSONObject("reconnect").getInt("port"));
				} catch (JSONException e) {
					e.printStackTrace();
					return ret;
				}
				// Short-circuit evaluation skips the handshake when the connect fails, and the
				// recursive exchangeInfo handles any further redirect the same way.
				ret = ret && connectToServer() && exchangeInfo();
									
			} else if (jsRpc.has("error") && !jsRpc.isNull("error")){
				// the server reported an error
			} else {
				ret = true;
				try {
					// getLong throws if "size" is absent, which turns success into false.
					totalSize = jsRpc.getLong("size");
				} catch (JSONException e) {
					e.printStackTrace();
					ret = false;
				}
			}
		} else {
			Log.i(LOG_TAG, "file transfer type -> " + rpkg.getType());
		} 
		return ret;
	}
	
	
	boolean connect() {
		return connect("transfer.host.example",FileTransferDefine.FILE_TRANSFER_TCP_SERVER_PORT);
	}
	
	/**
	 * Resolves the host name, then connects with a 30-second connect timeout and a 30-second read
	 * timeout. It returns false on a lookup or I/O failure; sock may then hold an unconnected
	 * socket, which ensureConnect closes.
	 */
	boolean connect(String domain, int port) {
		boolean ret = false;		
		String srvIp;
		int srvport;
		try {
			InetAddress serverAddr = InetAddress.getByName(domain);
			srvIp = serverAddr.getHostAddress();
			srvport = port;
			try {
				Log.i(LOG_TAG, "serve ip - >"+ srvIp+ "  port ->"+srvport);
				sock = new Socket();
				sock.connect(new InetSocketAddress(srvIp, srvport),1000*30);
				try {
					sock.setSoTimeout(1000*30);
				} catch (SocketException e) {
					e.printStackTrace();
				}
				in = sock.getInputStream();
				out = sock.getOutputStream();
				ret = sock.isConnected();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Socket.isConnected stays true after the peer closes, so only close() or ensureConnect's
	 * cleanup makes this return false.
	 */
	boolean isConnected() {
		if (sock== null)
			return false;
		return sock.isConnected();

	}
	
	/**
	 * Sends sysId, userId, taskId, token and "from" 0, then waits up to 60 seconds for a reply;
	 * only a reply packet of type 5 counts as success.
	 */
	public boolean connectToServer() {
		boolean ret = true;
		JSONObject js = new JSONObject();
		String jsStr = null;
		try {
			js.put("sysId", sysId);
			js.put("userId", userId);
			js.put("taskId", taskId);
			js.put("token", token);
			Log.i(LOG_TAG, "taskid--- ->" + taskId);
			js.put("from", 0);
		} catch (JSONException e) {
			e.printStackTrace();
			ret = false;
			return ret;
		}
		jsStr = js.toString();
		HLFilePkg pkg = new HLFilePkg((byte) 3, (byte) 4,  1 ,(short)jsStr.length(), jsStr.getBytes());
		try {
			out.write(pkg.toBytes());
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		setSoTimeout(1000*60);
		HLFilePkg rpkg = ft_read_pkg();
		if (rpkg == null) {
			Log.i(LOG_TAG, "recv is null! ->");
			return false;
		}
		if (rpkg.getType()== 5) {
		} else {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns false instead of throwing if the socket rejects the timeout; the callers here ignore
	 * the result.
	 */
	public boolean setSoTimeout(int timeout){
		boolean ret = true;
		try {
			sock.setSoTimeout(timeout);
		} catch (SocketException e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Loops until buff is completely filled and returns its length, or returns -1 on a timeout or
	 * other I/O error.
	 */
	private int readBytes(byte[] buff) {
		int byteRead = 0;  
	        int ret = -1;  
	        try {  
	            while (byteRead != buff.length) {
	            	Log.i(LOG_TAG, "readBytes start1 -> " + byteRead);
	                ret = in.read(buff, byteRead, buff.length - byteRead);  
	                byteRead += ret;  
	                Log.i(LOG_TAG, "readBytes start2 -> " + byteRead);
	            }  
	  
	        } catch (SocketTimeoutException e) {
	        	e.printStackTrace();
	        	return -1;
	        } catch (IOException e) {
	            e.printStackTrace();  
	            byteRead = -1;  
	        }  
	  
	        return byteRead;  
	}  
	
 
	public void send(byte[] byteIOStream) {
		try {
			out.write(byteIOStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks for length bytes starting at offset as a type 11 packet with the given seq; true means
	 * only that the request was written, not that data will follow.
	 */
	public boolean sendRequestBySizeStart(int seq, long offset, int length) {
		boolean ret = false;
		JSONObject js = new JSONObject();
		
		try {
			js.put("offset" ,offset);
			js.put("length", length);
			Log.i(LOG_TAG, "send request offset -> " + offset + " length -> " + length );
			HLFilePkg pkg = new HLFilePkg((byte) 3, (byte) 11,  seq ,(short)js.toString().length(), js.toString().getBytes());
			try {
				out.write(pkg.toBytes());
				ret = true;
			} catch (IOException e) {
				  
					e.printStackTrace();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Sends a bodiless type 14 packet carrying seq; read calls it in answer to the server's type
	 * 13 packet.
	 */
	public void sendRecvBySizeFinish(int seq) {
		HLFilePkg pkg = new HLFilePkg((byte) 3, (byte) 14,  seq);
		try {
			out.write(pkg.toBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int read() throws IOException {
		// A zero or negative count is treated as end of stream; the mask returns bytes as 0..255,
		// so byte -1 yields 255.
		if (read(tmp) <= 0)
			return -1;
		return tmp[0] & 0xFF;
	}
	
	@Override  
    public int read(byte[] buffer) throws IOException {  
        return read(buffer, 0, buffer.length);  
    }  
 
	/**
	 * Reads exactly a 10-byte header, builds a packet from it, then reads exactly len body bytes.
	 * It returns null if the stream ends or times out before either part is complete, so callers
	 * see a single failure value for short reads and I/O errors.
	 */
	private HLFilePkg ft_read_pkg() {
		HLFilePkg pkg = null;
		byte[] head = new byte[10];
		int head_recv = 0;
		try {
			// read the whole header, waiting up to the socket timeout
			int n = 0;
			
			Log.i(LOG_TAG, "start read header");
			while (head_recv < 10 && (n = in.read(head, head_recv, 10 - head_recv)) > 0)
				head_recv += n;
			Log.i(LOG_TAG, "end read header -> " + head_recv);
			if (head_recv != 10) {
				return pkg;
			} 
			 pkg = new HLFilePkg(head);
			// A header with len 0 yields a packet with no body set.
			if (pkg.len > 0 ) {
				byte[] body = new byte[pkg.len];
				int body_recv = 0;
				Log.i(LOG_TAG, "start read body");
				
				// read the whole body, waiting up to the socket timeout
				while (body_recv < pkg.len && (n = in.read(body, body_recv, pkg.len - body_recv)) > 0)
					body_recv += n;
				Log.i(LOG_TAG, "end read body -> " + body_recv);
				if (body_recv != pkg.len)
				{
					pkg = null;
					return pkg;
				}
				pkg.setBody(body);
			}
		} catch (IOException e) {
			  
			e.printStackTrace();
			pkg = null;
		}	
		return pkg;
	}
	/**
	 * Each call is one request/response exchange. Example: totalSize 1000, fp 900, byteCount 256
	 * is clipped to 100, offset 900 length 100 is requested, and type 0 packets are copied back to
	 * back until 100 bytes arrive. It may return fewer bytes if a type 3, 6 or 13 packet comes
	 * first, and -1 when there is no connection or fp is at the end.
	 */
	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		int sessionSize = -1;
		
		if (!ensureConnect())
			return sessionSize;
		
		// With totalSize 0, every read returns -1.
		if (fp >= totalSize)
			return sessionSize;
		// Clipping to the remaining bytes keeps the int cast in range, since the result is below
		// the original byteCount.
		if (byteCount > totalSize - fp)
			byteCount = (int) (totalSize - fp);
		Log.i(LOG_TAG, "sessionSize read fp ->" + fp + ", byteCount ->"+byteCount);
		if (!sendRequestBySizeStart(1 ,fp, byteCount)) {
			Log.i(LOG_TAG, "request failed!!!");
			
			throw new IOException("request failed");
		}
			sessionSize = 0;
			long byteRead = 0;
			long start = fp;
			
			while (byteCount >0) {
				// byteRead mirrors sessionSize, so it is the write position in the buffer for the
				// next packet.
				byteRead = sessionSize;
				Log.i(LOG_TAG, "start read ");
				HLFilePkg pkg = ft_read_pkg();
				if (pkg == null) {
					Log.i(LOG_TAG, "start failed is null! ");
					throw new IOException("failed to read data packet");
				}
				if (pkg.getType()== 0) {
					if (pkg.getLen() <= 0) {
						
						// An empty data packet ends the read, returning the bytes copied in this
						// call, or -1 if there were none.
						return (int) (fp - start > 0 ? fp - start : -1);
					}
					Log.i(LOG_TAG, "copy data to buff -> " + sessionSize + ",len -> " + pkg.getLen());
					// Checks that the block fits both the remaining request and the caller's
					// buffer before copying, so an oversized block raises IOException rather than
					// an array index error.
					if (pkg.getBody() == null || pkg.getBody().length < pkg.getLen()
							|| pkg.getLen() > byteCount
							|| byteOffset + byteRead + pkg.getLen() > buffer.length) {
						throw new IOException("received data block exceeds requested length");
					}
					System .arraycopy(pkg.getBody(), 0, buffer, byteOffset + (int)byteRead, (int)pkg.getLen());
					sessionSize += pkg.getLen();
					
					fp += pkg.getLen();
					byteCount -= pkg.getLen();
					Log.i(LOG_TAG, "sessionSize -> " + sessionSize + ",len -> " + pkg.getLen() + ",fp -> " + fp +",start -> " + start);
			
					
				}  else if (pkg.getType()== 3 || pkg.getType()== 6) {
					
					break;
				} else if (pkg.getType() == 13) {
					// The pre-increment makes the first finish packet carry sequence 1.
					sendRecvBySizeFinish(++sendSeq);
					Log.i(LOG_TAG, " sessionSize send finished!!! ->");
					break;
				} else {
					// Unknown types are skipped and the loop waits for the next packet.
					Log.i(LOG_TAG, "recv other type");
				}
			}
			Log.i(LOG_TAG, "sessionSize ->" +sessionSize +" byteCount -> " + byteCount);
		
		return sessionSize;
	}
	
	@Override
	public int available() throws IOException {
		Log.i(LOG_TAG, "available -> " + (totalSize - fp));
		// Reports the bytes left in the whole remote file, not bytes already buffered locally.
		return (int)(totalSize - fp);
	}

	@Override
	public long skip(long byteCount) throws IOException {
		// Only moves fp without contacting the server, and does not clamp to totalSize, so
		// skipping past the end makes later reads return -1.
		if (byteCount > 0) {
			Log.i(LOG_TAG, "skip -> " + byteCount);
			fp += byteCount;
		} else
			byteCount = 0;
		return byteCount;
	}

	@Override
	public void close() throws IOException {
		Log.i(LOG_TAG, "closed!!!");
		// Nulling sock means a later read reconnects through ensureConnect.
		if (sock != null) {
			sock.close();
			sock = null;
		}
	}

}
