/*
 * Holds one transfer's settings and delegates the work to a single FileTransferPiece, pieceMain,
 * which init creates with the task id and this task. init derives the file name and, for uploads,
 * checks the local file, records its size and digests files over 100 MB. start, progress, sizes,
 * pause, reads and close all go through pieceMain, so they depend on init having created it.
 */
package com.calberio.remotefile2;

import java.io.File;
import java.io.IOException;

public class FileTransferTask {
	String userId;
	String token;

	String srcPath;
	String destPath;
	int transferType;
	String sysId;
	String fileName;
	String fileMd5;
	long fileTotalSize;
	long fileTransferSize;
	long networkTransferSize;
	int status;
	int error;
	FileTransferPiece[] pieces;
	FileTransferPiece pieceMain;
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	

	private void init(String userId, String sysId,String token,int taskId,int type , String srcPath ,String destPath) {
		setUserId(userId);
		setTransferType(type);
		setSrcPath(srcPath);
		setDestPath(destPath);
		setToken(token);
		// Text after the last '/': "/data/a.bin" gives "a.bin", and a path with no slash gives the
		// whole path because lastIndexOf returns -1.
		setFileName(srcPath.substring(srcPath.lastIndexOf("/") + 1)); 
		if(type  == FileTransferDefine.FILE_TRANSFER_TYPE_UPLOAD_FILE){
			try {
				File localFile = new File(srcPath);
				// A missing, directory or unreadable source sets an error and returns early,
				// leaving sysId and pieceMain unset; getStatus then reports the error, so start
				// does nothing.
				if (!localFile.exists() || localFile.isDirectory() || !localFile.canRead()){
					setError(FileTransferDefine.FILE_TRANSFER_FILE_NOT_EXIST);
					return;
				}
				
				setFileTotalSize(localFile.length());
				System.out.println("file total size -> "+ getFileTotalSize());
				// Smaller files leave fileMd5 unset here; getFileMd5 computes it on demand.
				if(getFileTotalSize() > FileTransferDefine.SIZE_100M){
					System.out.println("start get md5 ->"+ System.currentTimeMillis());
					String md5 = MD5FileUtil.getFileMD5String(new File(srcPath));
					System.out.println("finisht md5 ->"+ System.currentTimeMillis());
					setFileMd5(md5);
				}
			} catch (IOException e) {
				// A digest failure is only printed; sysId and pieceMain are still set below.
				e.printStackTrace();
			}
		}
		setSysId(sysId);
		pieceMain = new FileTransferPiece(taskId,taskId,this);
	}
	
	
	public FileTransferTask(String userId, String sysId,String token,int taskId,int type , String srcPath ,String destPath) {
		init(userId,sysId,token,taskId,type,srcPath,destPath);
	
	}
	
	public void start(){
		// Starts only from the not-started state, so calling start on a running, finished or
		// failed task does nothing.
		if (getStatus() == FileTransferDefine.FILE_TRANSFER_STATUS_NOT_START ){
			pieceMain.start();
		}
	}
	
	public int getProgress(){
		// Integer percentage with multiply before divide: 250 of 1000 bytes gives 25, 999 of 1000
		// gives 99, and a zero total gives 0 instead of dividing by zero.
		return (getFileTotalSize() > 0)?(int)(getFileTransferSize()*100/getFileTotalSize()):0;
	}
	
	/**
	 * Status comes from the piece, or is an error when init made none; the field set by setStatus
	 * is not read here.
	 */
	public int getStatus() {
		return pieceMain != null ? pieceMain.getStatus() : FileTransferDefine.FILE_TRANSFER_STATUS_ERROR;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	
	
	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}


	public boolean pause(){
		return pieceMain.pause();
	}

	public String getSrcPath() {
		return srcPath;
	}

	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}

	public String getDestPath() {
		return destPath;
	}

	public void setDestPath(String destPath) {
		this.destPath = destPath;
	}

	public int getTransferType() {
		return transferType;
	}

	public void setTransferType(int transferType) {
		this.transferType = transferType;
	}

	public String getSysId() {
		return sysId;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}


	/**
	 * Rehashes the whole source file on every call and stores the result; on an IOException the
	 * previous value is returned.
	 */
	public String getFileMd5() {
		try {
			fileMd5 = MD5FileUtil.getFileMD5String(new File(srcPath));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public long getFileTotalSize() {
		return fileTotalSize;
	}

	public void setFileTotalSize(long fileTotalSize) {
		this.fileTotalSize = fileTotalSize;
	}

	/**
	 * Refreshes the cached field from the piece on each call, so a value stored by the setter is
	 * overwritten on the next read.
	 */
	public long getFileTransferSize() {
		
		fileTransferSize = pieceMain.getPieceReadWriteSize();
		return fileTransferSize;
	}

	public void setFileTransferSize(long fileTransferSize) {
		this.fileTransferSize = fileTransferSize;
	}

	public FileTransferPiece[] getPieces() {
		return pieces;
	}

	public void setPieces(FileTransferPiece[] pieces) {
		this.pieces = pieces;
	}
	
	/**
	 * Same refresh pattern, taken from the piece's network count.
	 */
	public long getNetworkTransferSize() {
		networkTransferSize = pieceMain.getPieceTransferSize();
		return networkTransferSize;
	}

	public void setNetworkTransferSize(long networkTransferSize) {
		this.networkTransferSize = networkTransferSize;
	}
	
	public int read(byte[] buff,int offset,int length){
		return pieceMain.playFileOnlineRead(buff, offset, length);
		
	}
	
	public byte read(){
		return pieceMain.playFileOnlineRead();
	}

	public void close() {
		
		pieceMain.playFileOnlineClose();
	}
}
