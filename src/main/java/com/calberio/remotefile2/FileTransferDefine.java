/*
 * Holds the constants shared by the transfer classes: protocol versions, the server endpoint, task
 * status values, error codes, transfer types, frame sizes and frame types, network modes, timeouts
 * and the large-file digest rule.
 */
package com.calberio.remotefile2;

public class FileTransferDefine {
	public static final byte VERSION_0 = 0;
	public static final byte VERSION_1 = 1;
	public static final byte VERSION_2 = 2;
	public static final byte VERSION_3 = 3;
	  
	
	public static final String FILE_TRANSFER_TCP_SERVER_DOMAIN ="tcp.file.iot.customer-two.sample-vendor.example";
	/**
	 * Port that FTOutputStream.enSureConnected uses when opening its socket.
	 */
	public static final int FILE_TRANSFER_TCP_SERVER_PORT = 30333;

	/**
	 * Apart from 0, each status is a distinct bit (1, 2, 4 … 32, 128). FileTransferTask.start acts
	 * only when the status equals NOT_START, and getStatus returns ERROR when no piece was
	 * created.
	 */
	public static final int FILE_TRANSFER_STATUS_NOT_START = 0;
	public static final int FILE_TRANSFER_STATUS_CONNECTED_SERVER = 1;
	public static final int FILE_TRANSFER_STATUS_EXCHANGED  = 2;
	public static final int FILE_TRANSFER_STATUS_RUNNING = 4;
	public static final int FILE_TRANSFER_STATUS_FILE_SEND_FINISH  = 8;
	public static final int FILE_TRANSFER_STATUS_FILE_RECV_FINISH  = 16;
	public static final int FILE_TRANSFER_STATUS_FINISH = 32;
	public static final int FILE_TRANSFER_STATUS_ERROR = 128;
	public static final byte BYTE_0 = 0;


	/*err code */
	public static final int FILE_TRANSFER_NO_ERR = 0;


	/**
	 * Generic error, 255; the specific codes follow in the 2xx and 1xx ranges, listed here out of
	 * numeric order.
	 */
	public static final int FILE_TRANSFER_ERR     = 0xFF;
	public static final int FILE_TRANSFER_OPEN_ERR         = 201;
	public static final int FILE_TRANSFER_SIZE_ERR         = 202;
	public static final int FILE_TRANSFER_MD5_ERR          = 203;
	public static final int FILE_TRANSFER_NAME_NULL        = 204;
	public static final int FILE_TRANSFER_MALLOC_BUF_ERR   = 205;
	public static final int FILE_TRANSFER_NEW_SOCKET_ERR   = 206;
	public static final int FILE_TRANSFER_FREAD_ERR        = 207;
	public static final int FILE_TRANSFER_CREATE_FRAME_ERR = 208;
	public static final int FILE_TRANSFER_FRAME_SEND_ERR   = 209;
	/**
	 * Set by FileTransferTask.init when the upload source is missing, is a directory or is
	 * unreadable.
	 */
	public static final int FILE_TRANSFER_FILE_NOT_EXIST   = 210;
	public static final int FILE_TRANSFER_CONNECT_ERR        = 223;
	public static final int FILE_TRANSFER_CONNECT_INTERRUPT_ERR = 224;
	public static final int FILE_TRANSFER_EXCHANGE_INFO_ERR   = 222;
	public static final int FILE_TRANSFER_RECVFROM_ERR        = 221;
	public static final int FILE_TRANSFER_NOT_SUPPORT_ERR   = 225; 

	public static final int FILE_TRANSFER_RECV_DATA_TIMEOUT  = 101 ;
	public static final int FILE_TRANSFER_RECV_DATA_ERR       = 102;
	public static final int FILE_TRANSFER_CONNECTION_CLOSE    = 103;
	public static final int FILE_TRANSFER_FWRITE_ERR          = 104;
	public static final int FILE_TRANSFER_SEND_DATA_ERR       = 105;
	public static final int FILE_TRANSFER_PARSE_DOMAIN_ERR    = 106;


	/*transfer type*/	
	public static final int FILE_TRANSFER_TYPE_DOWNLOAD_FILE   = 0;
	public static final int FILE_TRANSFER_TYPE_DOWNLOAD_FOLDER = 1;
	/**
	 * Sent as "type" in the exchange frame, and the only type for which FileTransferTask.init
	 * checks and measures the local file.
	 */
	public static final int FILE_TRANSFER_TYPE_UPLOAD_FILE          = 2;
	public static final int FILE_TRANSFER_TYPE_UPLOAD_FOLDER        = 3;
	public static final int FILE_TRANSFER_TYPE_PLAY_FILE_ONLINE     = 4;

	public static final int FILE_TRANSFER_PROTO_VERSION_1      = 1;       
	public static final int FRAME_MAX_LENGTH         = 1024;            
	/**
	 * Matches the 10-byte layout that FTPackage reads and writes.
	 */
	public static final int FRAME_HEADER_LENGTH      = 10;            
	/**
	 * 1024 - 10 = 1014 bytes of body per frame.
	 */
	public static final int FRAME_BODY_MAX_LENGTH  = (FRAME_MAX_LENGTH - FRAME_HEADER_LENGTH);


	/*frame type*/
	public static final byte  FRAME_TYPE_DATA              =  BYTE_0;
	/**
	 * Values of the header type byte, with DATA above as 0. FTOutputStream sends CONNECT_REQ,
	 * EXCHANGE_REQ, DATA and the two send-finish kinds, and accepts CONNECT_RESP and the two
	 * receive-finish kinds in reply.
	 */
	public static final byte  FRAME_TYPE_REQUEST_DATA      =  1;
	public static final byte  FRAME_TYPE_REQUEST_NEXT      =  2;
	public static final byte  FRAME_TYPE_SEND_FINISH       =  3;
	public static final byte  FRAME_TYPE_CONNECT_REQ      =  4;
	public static final byte  FRAME_TYPE_CONNECT_RESP       = 5;
	public static final byte  FRAME_TYPE_FILE_SEND_FINISH  = 6;
	public static final byte  FRAME_TYPE_FILE_RECV_FINISH  = 7;
	public static final byte  FRAME_TYPE_REQEST_CURRENT     = 8;
	public static final byte  FRAME_TYPE_EXCHANGE_REQ      = 9;
	public static final byte  FRAME_TYPE_EXCHANGE_RESP     = 10;

	/**
	 * FTOutputStream sends the by-size send-finish after a write that stops short of the total
	 * size, and FILE_SEND_FINISH only when the total is reached.
	 */
	public static final byte  FRAME_TYPE_FILE_READ_BY_SIZE_START  = 11;
	public static final byte  FRAME_TYPE_FILE_READ_BY_SIZE_END  = 12;
	public static final byte  FRAME_TYPE_FILE_READ_BY_SIZE_SEND_FINISH  = 13;
	public static final byte  FRAME_TYPE_FILE_READ_BY_SIZE_RECV_FINISH  = 14;


	public static final int NETWORK_TCP = 1;
	public static final int NETWORK_UDP = 2;
	public static final int NETWORK_AUTO = 3;

	public static final int FILE_TRANSFER_DEFAULT_GROUP_DATA_SIZE  = 100;
	public static final int FILE_PIECE_MAX_COUNT  = 10;

	public static final int TCP_RECV_DATA_TIMEOUT  = 30000; 	// timeout 30s
	/**
	 * 3000 retries with a 10 ms sleep add up to the 30-second receive timeout above.
	 */
	public static final int TCP_RECV_DATA_RETRY_COUNT = 3000; 		// retry count 3000
	public static final int TCP_RECV_DATA_SLEEP_TIME = 10; 		// sleep time

	public static final int TCP_CONNECT_SERVER_TIMEOUT	= 60000; 	// connect server timeout 60s
	public static final int TCP_CONNECT_EXCHAGNE_INFO_TIMEOUT = 60000; 	// exchage info timeout 60s	

	/**
	 * Same text as FTOutputStream.DEFAULT_MD5STR.
	 */
	public static final String DEFAULT_MD5SUM_STRING = "2a0ea3f4980ef19f0140d619b8c8350f";
	/**
	 * 104,857,600; FileTransferTask.init computes a digest only for files strictly larger than
	 * this.
	 */
	public static final int SIZE_100M  = 100*1024*1024;
}
