/*
 * Runs one remote upload or download between a local item and a remote item, copying in chunks
 * either on the caller's thread or on a job queued through ThreadManager. run picks the direction
 * from the task type, resumes from bytes already at the destination, and after each chunk updates
 * the transfer size and notifies observers. The fields state, isPaused and isFinish are shared by
 * run, pause and the request callbacks; pause only raises a flag that the copy loops read between
 * chunks. Once getFileTransferTask has created a FileTransferTask, getStatus and, for uploads,
 * getTransferSize take their values from it.
 */
package com.calberio.task;

import android.util.Log;

import com.calberio.callback.ActionCallBack;
import com.calberio.device.api.DeviceRequestCallback;
import com.calberio.device.api.DeviceResponse;
import com.calberio.file.FileItem;
import com.calberio.file.LocalFileItem;
import com.calberio.file.RemoteFileItem;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.remotefile2.FTOutputStream;
import com.calberio.remotefile2.FileTransferTask;
import com.calberio.remotefile2.MD5FileUtil;
import com.calberio.user.api.UserApiImpl;
import com.calberio.utils.ThreadManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Random;

public class TaskRemote extends Task{
	
	private RemoteFileItem remoteFileItem;
	
	private FileTransferTask ftTask;
	
	private LocalFileItem localFileItem;

	/**
	 * Set from genTaskId in the constructor and passed to the remote input stream, playFile and
	 * the transfer task.
	 */
	private int taskId = 0;
	
	/**
	 * Read by both copy loops before each chunk; run resets it to false on every start.
	 */
	private boolean isPaused = false;
	
	/**
	 * run waits on this flag at its end; the playFile failure callbacks also set it.
	 */
	private boolean isFinish;
	
	/**
	 * Checked when the queued job in startTask actually executes, so calling remove before then
	 * skips run.
	 */
	boolean removed = false;
	
	public TaskRemote(TaskType type, RemoteFileItem remoteFileItem, LocalFileItem localFileItem) {
		this.type = type;
		this.remoteFileItem = remoteFileItem;
		this.localFileItem = localFileItem;
		this.state = TaskState.TASK_STATE_WAITING;
		this.taskId = genTaskId();
	}
	
	/**
	 * Returns a value from 0 to 9999, using a new Random on each call.
	 */
	private static int genTaskId(){
		Random r = new Random();
		return r.nextInt(10000);
	}

	@Override
	public TaskType getType() {
		return type;
	}

	@Override
	public TaskState getStatus() {
		// Codes not listed leave the stored state unchanged, so a locally set state such as pause
		// stays until the transfer task reports one of these codes.
		if(ftTask != null){
			// FileTransferTask status codes
			switch (ftTask.getStatus()) {
			case 0:
			case 1:
			case 2:
				state = TaskState.TASK_STATE_WAITING;
				break;
			case 4:
				state = TaskState.TASK_STATE_RUNNING;
				break;
			case 32:
				state = TaskState.TASK_STATE_FINISH;
				break;
			case 128:
				state = TaskState.TASK_STATE_ERROR;
				break;
			default:
				break;
			}
		}
		return state;
	}

	@Override
	public int getProgress() {
		// Multiplies before dividing so integer math keeps precision: 512 of 2048 bytes gives
		// 51200 / 2048 = 25. A total of 0 yields 0 instead of a division by zero.
		return getTotalSize()>0?(int)(getTransferSize()*100/getTotalSize()):0;	
	}

	
	@Override
	public boolean pause() {
		state = TaskState.TASK_STATE_PAUSE;
		isPaused = true;
		return isPaused;
	}
	
	private void getUploadTotalSize(){
		this.totalSize = localFileItem.getSize();
	}
	
	private void getDownloadTotalSize(){
		this.totalSize = remoteFileItem.getSize();
	}

	@Override
	public long getTotalSize() {
		// Cached after the first positive size; a size of 0 is read again from the item on every
		// call.
		if(totalSize > 0 ){
			return totalSize;
		}
		if(this.isDownloadTask()){
			getDownloadTotalSize();
		}else{
			getUploadTotalSize();
		}
		return totalSize;
	}

	@Override
	public long getTransferSize() {
		// Only uploads take the count from the transfer task; downloads keep the value that run
		// sets.
		if(ftTask != null && this.isUploadTask()){
			transferSize = ftTask.getFileTransferSize();
		}
		return transferSize;
	}

	@Override
	public FileItem getSrcFileItem() {
		return isDownloadTask()?remoteFileItem:localFileItem;
	}

	@Override
	public FileItem getDestFileItem() {
		return isUploadTask()?remoteFileItem:localFileItem;
	}
	
	@Override
	public String getTransferName() {
		return TaskType.TASK_TYPE_REMOTE_UPLOAD == this.getType()?localFileItem.getName():
			(TaskType.TASK_TYPE_REMOTE_DOWNLOAD == this.getType()?remoteFileItem.getName():"未知文件");
	}

	@Override
	public boolean delete() {
		// Removes the partial file in the destination folder only when the transfer did not
		// finish, so completed output and the folder's other files are kept.
		if(this.getTaskState() != TaskState.TASK_STATE_FINISH){
			// The partial file is found by the source's name inside the destination folder.
			this.getDestFileItem().getChildItem(this.getSrcFileItem().getName()).detele(new ActionCallBack() {
				
				@Override
				public void onProcessing(Object arg) {
					
				}
				
				@Override
				public void onFinished(Object arg) {
					
				}
				
				@Override
				public void onException(Exception arg) {
					
				}
			});
		}
		return true;
	}
	
	public FileTransferTask getFileTransferTask(){
		if(this.ftTask != null) return this.ftTask;
		// Same precondition as the download branch of run: the local item must be a folder and the
		// remote item a file, otherwise the state becomes error and null is returned.
		if(!localFileItem.isDir() || remoteFileItem.isDir()){
			this.state = TaskState.TASK_STATE_ERROR;
			return null;
		}
		// Only failures of this request are handled; they mark the task errored and finished so
		// the wait loop in run can exit.
		remoteFileItem.getNas().playFile(remoteFileItem.getPath(), taskId, new DeviceRequestCallback() {
			
			@Override
			public void success(DeviceResponse response) {
				
			}
			
			@Override
			public void exception(ApiException ex) {
				TaskRemote.this.state = TaskState.TASK_STATE_ERROR;
				TaskRemote.this.isFinish = true;
			}
			
			@Override
			public void error(ApiError error) {
				TaskRemote.this.state = TaskState.TASK_STATE_ERROR;
				TaskRemote.this.isFinish = true;
			}
		});
		// Kept in ftTask, so later calls return this same instance.
		ftTask = new FileTransferTask(UserApiImpl.getInstance().getUserInfo().getUserId(),
				remoteFileItem.getNas().getSysId(), UserApiImpl.getInstance().getUserInfo().getToken(),
				taskId, 4, remoteFileItem.getPath(), localFileItem.getPath());
		return ftTask;
	}

	@Override
	public void run() {
		Log.i("remote", "taskId -->"+taskId);
		UserApiImpl.getInstance().getUserInfo().getUserId();
		remoteFileItem.getNas().getSysId();
		remoteFileItem.getPath();
		// Reset so that a task paused earlier can be run again.
		isPaused = false;
		isFinish = false;
		state = TaskState.TASK_STATE_RUNNING;
		if(isDownloadTask()){
			if(!localFileItem.isDir() || remoteFileItem.isDir()){
				state = TaskState.TASK_STATE_ERROR;
				return;
			}
			InputStream remote = null;
			OutputStream local = null;
			try {
				remote = remoteFileItem.getInputStream(taskId);
				File file = new File(localFileItem.getPath()+"/"+remoteFileItem.getName());
				// Resume case: an existing local file of 300 bytes makes the remote stream skip
				// 300 bytes, opens the file for appending and starts the transfer size at 300.
				if(file.exists() && file.isFile()){
					Log.i("remote","skip length -> "+file.length());
					remote.skip(file.length());
					local = new BufferedOutputStream(new FileOutputStream(file,true));
					setTransferSize(file.length());
					notifyObservers(taskInfo);
				}else{
					local = new FileOutputStream(file);
				}
				int len=-1;
				byte[] bytes = new byte[655350];
				// A pause is noticed only between reads, so at most one more buffer is written
				// after it.
				while((len = remote.read(bytes)) != -1 && !isPaused){
					local.write(bytes, 0, len);
					setTransferSize(getTransferSize()+len);
					notifyObservers(taskInfo);
				}
				local.close();
				remote.close();
				// The streams are closed first; the final state then depends on whether the loop
				// ended because of a pause.
				if(isPaused){
					state = TaskState.TASK_STATE_PAUSE;
				}else{
					state = TaskState.TASK_STATE_FINISH;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				state = TaskState.TASK_STATE_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				state = TaskState.TASK_STATE_ERROR;
			}finally{
				try {
					if(remote != null) remote.close();
					if(local != null) local.close();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
			isFinish = true;
		}else if(isUploadTask()){
			if(localFileItem.isDir() || !remoteFileItem.isDir()){ //穿透上传只上传文件
				state = TaskState.TASK_STATE_ERROR;
				return;
			}
			if(localFileItem.getFile() == null || remoteFileItem == null){
				state = TaskState.TASK_STATE_ERROR;
				return;
			}
			if(!localFileItem.exist()){
				state = TaskState.TASK_STATE_ERROR;
				return;
			}
			if(localFileItem.isFile()){
				// Creates the remote folder if it is missing before the output stream is opened.
				if(!remoteFileItem.exist())
				remoteFileItem.mkDirs();
				BufferedInputStream in = null;
				FTOutputStream out = null;
				try {
					in = new BufferedInputStream(new FileInputStream(localFileItem.getFile()));
					String fileMd5 = "";
					// Files over 1024*1024*100 = 104,857,600 bytes are not hashed; a single space
					// is passed in place of a digest.
					if(localFileItem.getSize() > (1024*1024*100)){
						fileMd5 = " ";
					}else{
						fileMd5 = MD5FileUtil.getFileMD5String(localFileItem.getFile());
					}
					out = (FTOutputStream) remoteFileItem.getOutputStream(fileMd5, localFileItem.getName(), localFileItem.getSize());
					// The offset reported by the output stream is skipped in the local input, so
					// the upload continues from there.
					long ops = out.getOps();
					in.skip(ops);
					// The starting transfer size comes from the remote item's size, not from the
					// offset.
					setTransferSize(remoteFileItem.getSize());
					notifyObservers(taskInfo);
					byte[] bytes = new byte[1024*100];
					int len=-1;
					while ((len = in.read(bytes)) != -1 && !isPaused) {
						out.write(bytes, 0, len);
						setTransferSize(getTransferSize() + len);
						notifyObservers(taskInfo);
					}
					if(isPaused){
						state = TaskState.TASK_STATE_PAUSE;
					}else{
						state = TaskState.TASK_STATE_FINISH;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Upload failures set the error state.
					state = TaskState.TASK_STATE_ERROR;
				}catch (MalformedURLException e) {
					e.printStackTrace();
					Log.i("remote", "copy 1e ->"+e.getMessage());
					state = TaskState.TASK_STATE_ERROR;
				}catch (UnknownHostException e) {
					e.printStackTrace();
					Log.i("remote", "copy 2e ->"+e.getMessage());
					state = TaskState.TASK_STATE_ERROR;
				} catch (IOException e) {
					e.printStackTrace();
					state = TaskState.TASK_STATE_ERROR;
				}finally{
					try {
						if(in != null) in.close();
						if(out != null) out.close();
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
				}
				isFinish = true;
			}
		}
		notifyObservers(taskInfo);
		//等待task线程结束
		while(!isFinish){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean startTask(boolean sync) {
		// With sync true the copy runs on the calling thread; either way the method returns false.
		if(sync){
			run();
		}else{
			ThreadManager.singleExec(new Runnable() {
				
				@Override
				public void run() {
					if(!removed){
						TaskRemote.this.run();
					}
				}
			});
		}
		return false;
	}

	@Override
	public void remove() {
		removed = true;
		
	}

}
