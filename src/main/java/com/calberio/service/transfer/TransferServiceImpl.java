/*
 * Keeps one static list of transfer tasks (SMB and remote uploads and downloads, local and SMB
 * copies) and gives callers ways to create, start, pause, remove and count them. The public
 * upload, download and copy methods classify items with PlayServiceImpl.whicFileItem and route to
 * private builders that make a TaskSamba, TaskRemote or TaskCopy, optionally add it to the list,
 * optionally start it, then broadcast the counts. All shared state is static, so the instance
 * Android starts and the one getInstance creates see the same tasks. getInstance must run before
 * loadTaskList, and initTransferTaskNotify must supply a context before any broadcast goes out.
 * saveTaskList and loadTaskList persist the list as serialized SaveTaskBean objects, and share
 * downloads files on a worker thread before opening the system share chooser.
 */
package com.calberio.service.transfer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.calberio.HlinkCallBack;
import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.callback.TaskCallBack;
import com.calberio.file.Backup;
import com.calberio.file.ContactsBackup;
import com.calberio.file.FileItem;
import com.calberio.file.ImgBackup;
import com.calberio.file.LocalFileItem;
import com.calberio.file.RemoteFileItem;
import com.calberio.file.SMBFileItem;
import com.calberio.nassdk.R;
import com.calberio.service.play.PlayServiceImpl;
import com.calberio.service.play.PlayServiceImpl.FILE_ITEM_TYPE;
import com.calberio.task.SaveTaskBean;
import com.calberio.task.Task;
import com.calberio.task.TaskCopy;
import com.calberio.task.TaskRemote;
import com.calberio.task.TaskSamba;
import com.calberio.task.TaskState;
import com.calberio.task.TaskType;
import com.calberio.utils.FileType;
import com.calberio.utils.ParamsCached;
import com.calberio.utils.ThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Android starts this class as the transfer service (HomeActivity's startService); the tasks live
 * in the one instance getInstance() gives, which the screens use.
 */
public class TransferServiceImpl extends Service implements TransferService {
    /**
     * The one task list every method reads and changes; being static, it is shared by every
     * instance of this class, and it is what the counts, pauseAllTask, startAllTask and
     * saveTaskList work on.
     */
    private static List<Task> tasks = new ArrayList<Task>();
    /**
     * Default destination that downloadFile uses when it is given a null destination; only
     * initTransferTaskNotify sets it, and a null argument there clears it.
     */
    private static FileItem downloadFolderItem;
    /**
     * Lazily created singleton; sendBroadcase and loadTaskList call through it, so both need
     * getInstance to have run first.
     */
    private static TransferService transferService;

    // backup service
    private Backup cameraBackup;
    /**
     * These hold the backup most recently started by startCameraBackup or startContactBackup; a
     * new call replaces the reference without stopping the earlier run.
     */
    private Backup contactsBackup;

    /**
     * Computed once when the class loads; saveTaskList writes here and loadTaskList reads the same
     * path.
     */
    private static final String tasksPathStr = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/saveTaskList";
    /**
     * Allow-list for resolveClass in loadTaskList: ArrayList for the container, SaveTaskBean for
     * each entry, the listed enum types, and Enum, which serialization writes as the superclass of
     * every enum. A new serializable field type in SaveTaskBean must be added here, or loading is
     * rejected and nothing is restored.
     */
    private static final List<String> SAVED_TASK_CLASSES = Arrays.asList(ArrayList.class.getName(),
            SaveTaskBean.class.getName(), TaskType.class.getName(), TaskState.class.getName(), Enum.class.getName());

    /**
     * Context used to send broadcasts; sendBroadcase does nothing while it is null, and a later
     * null argument keeps the previous one.
     */
    private static Context ctx;
    /**
     * Refreshed on every getInstance call; loadTaskList takes the host of the restored SMB items
     * from it.
     */
    private static NasDevice nas;
    private static Thread tasksThread;
    /**
     * The no-argument Handler binds to the looper of the thread that first initializes this class;
     * share posts progress and the chooser through it.
     */
    private static Handler handler = new Handler();
    
    /**
     * Instance field, so the one-share-at-a-time check in share holds per object, not across the
     * whole process.
     */
    Thread shareThread = null;
    
    /**
     * totalTaskCount counts unfinished tasks, not the list size. Example: a finished SMB upload, a
     * running SMB download and a paused local copy give total 2, uploads 1, downloads 1, since
     * copies count only in the total.
     */
    private static void sendBroadcase(){
    	if (ctx != null) {
			Intent intent = new Intent("com.calberio.transferService");
			intent.putExtra("totalTaskCount", transferService.getunFinishedTasksCount());
			intent.putExtra("uploadTaskCount", transferService.getUploadTasksCount());
			intent.putExtra("downloadTaskCount", transferService.getDownloadTasksCount());
			ctx.sendBroadcast(intent);
		}
    }
    
    
    
    /**
     * Can be called repeatedly: a new broadcast thread starts only when none exists or the old one
     * has died, so at most one loop runs at a time.
     */
    public static void initTransferTaskNotify(Context ctx,FileItem downFolderItem){
    	TransferServiceImpl.downloadFolderItem = downFolderItem;
    	if (ctx != null) {
    		TransferServiceImpl.ctx = ctx;
    	}
    	if (tasksThread == null || !tasksThread.isAlive()) {
    		// periodically broadcasts the task counts
    		tasksThread = new Thread(new Runnable() {
    			
    			@Override
    			public void run() {
    				// The loop never ends, and an interrupt only cuts one sleep short, so once
    				// started it broadcasts about every 1.5 seconds for the life of the process,
    				// though it sends nothing while ctx is null.
    				while (true) {
    					sendBroadcase();
    					try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
    				}
    			}
    		});
    		
    		tasksThread.start();
		}
    	
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /** Takes the starter's context out of the one-shot cache and restores the task list saved at exit. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            ParamsCached.getParams(intent.getStringExtra("ctx"));
        }
        // Must come before loadTaskList, which dereferences nas and transferService.
        getInstance();
        loadTaskList();
        // START_STICKY lets the system restart the service with a null intent, which is why the
        // intent is checked above.
        return START_STICKY;
    }

    /**
     * nas is refreshed even when the instance already exists, so a device switch is picked up by
     * the next restore. The instance is made with new rather than by Android, so it is a different
     * object from the started service and shares only static fields with it.
     */
    public static TransferService getInstance() {
        nas = SingletonSetting.getInstance().getCurrentDevice();

        if (transferService != null) {
            return transferService;
        }

        transferService = new TransferServiceImpl();

        return transferService;
    }

    private Task uploadFile(RemoteFileItem file, LocalFileItem localFileItem, TaskCallBack taskCallback) {
        return null;
    }

    /**
     * isTask decides whether the task enters the shared list, and with it the counts, pause-all
     * and the saved list; isStartAfteradd decides whether it starts now. With both false the task
     * is only built and returned, which backupFile relies on.
     */
    private Task uploadFileToSMB(LocalFileItem localfile, SMBFileItem targetFileItem, boolean isTask,
            boolean isStartAfteradd) {
        Task task = new TaskSamba(TaskType.TASK_TYPE_SMB_UPLOAD, targetFileItem, localfile);
        if (isTask) {
            tasks.add(task);
        }
        if (isStartAfteradd) {
            startTask(task);
        }
        
        sendBroadcase();

        return task;
    }

    /**
     * Same contract as uploadFileToSMB, building a TaskRemote for a remote destination.
     */
    private Task uploadFileToRemote(LocalFileItem localfile, RemoteFileItem targetFileItem, boolean isTask,
            boolean isStartAfteradd) {
        Task task = new TaskRemote(TaskType.TASK_TYPE_REMOTE_UPLOAD, targetFileItem, localfile);
        if (isTask) {
            tasks.add(task);
        }
        if (isStartAfteradd) {
            startTask(task);
        }
        
        sendBroadcase();

        return task;
    }

    @Override
    public Task uploadFile(FileItem localFileItem, FileItem remoutFileItem) {
        // Default upload: queued and started at once.
        return uploadFile(localFileItem, remoutFileItem, true, true);
    }
    
    
    
    @Override
    public Task uploadFile(FileItem localFileItem,
			FileItem remoutFileItem, boolean isTask,
			boolean isStartAfteradd) {
    	Task task = null;
        // The destination's type picks the builder; a type outside the listed cases leaves the
        // result null.
        FILE_ITEM_TYPE m = PlayServiceImpl.whicFileItem(remoutFileItem);
        switch (m) {
        case LOCAL_FILE_ITEM:
            ;
        case SMB_FILE_ITEM:

            task = uploadFileToSMB((LocalFileItem) localFileItem, (SMBFileItem) remoutFileItem, isTask,
                    isStartAfteradd);
            break;
        case REMOTE_FILE_ITEM:
            task = uploadFileToRemote((LocalFileItem) localFileItem, (RemoteFileItem) remoutFileItem, isTask,
                    isStartAfteradd);
            break;
        default:

            break;

        }
		return task;
	}

	@Override
    public List uploadFiles(List<FileItem> localFileItem, FileItem remoutFileItem) {
        // Every source goes to the same destination folder; null results are dropped, so the
        // returned list can be shorter than the input.
        List<Task> ts = new ArrayList<Task>();
        for (int i = 0; i < localFileItem.size(); i++) {
            Task t = uploadFile(localFileItem.get(i), remoutFileItem);
            if (t != null) {
                ts.add(t);
            }
        }
        return ts;
    }

    /**
     * Routes on the source and destination types together. Local-to-local and SMB-to-SMB produce a
     * bare TaskCopy that is neither queued nor started, and copyFiles does that. Local-to-SMB and
     * SMB-to-local go through uploadFile or downloadFile, which already queue and start. Any other
     * pairing returns null.
     */
    private Task copyFile(FileItem srcFileItem, FileItem dstFileItem) {

        FILE_ITEM_TYPE m = PlayServiceImpl.whicFileItem(srcFileItem);
        FILE_ITEM_TYPE dm = PlayServiceImpl.whicFileItem(dstFileItem);

        switch (m) {
        case LOCAL_FILE_ITEM:
            // local
            if (dm == FILE_ITEM_TYPE.LOCAL_FILE_ITEM) {
                return new TaskCopy(TaskType.TASK_TYPE_LOCAL_COPY, srcFileItem, dstFileItem);
            }
            // upload
            else if (dm == FILE_ITEM_TYPE.SMB_FILE_ITEM) {
                return uploadFile(srcFileItem, dstFileItem);
            }
            break;
        case SMB_FILE_ITEM:
            // download
            if (dm == FILE_ITEM_TYPE.LOCAL_FILE_ITEM) {
                return downloadFile(srcFileItem, dstFileItem);
            }
            // smb-smb
            else if (dm == FILE_ITEM_TYPE.SMB_FILE_ITEM) {
                return new TaskCopy(TaskType.TASK_TYPE_SMB_COPY, srcFileItem, dstFileItem);
            }
            break;
        default:
            break;
        }

        return null;
    }

    public List<Task> copyFiles(List<FileItem> srcFileItems, FileItem dstFileItem) {
        List<Task> ts = new ArrayList<Task>();
        for (int i = 0; i < srcFileItems.size(); i++) {
            Task task = copyFile(srcFileItems.get(i), dstFileItem);
            if (task != null) {
                // contains uses Task.equals. It stops tasks already queued by the upload or
                // download path from being added and started twice. Example: copying a local file
                // and an SMB file to a local folder adds and starts the new TaskCopy here, while
                // the SMB download, already in the list, is only added to the result.
                if (!tasks.contains(task)) {
                    tasks.add(task);
                    startTask(task);
                }
                ts.add(task);
            	sendBroadcase();
            }
        }

        return ts;
    }

    /**
     * Neither queued nor started, so the task is missing from counts and the saved list, and the
     * caller must run it, for example with startTask.
     */
    public Task backupFile(FileItem srcFileItem, FileItem dstFileItem) {
        return uploadFile(srcFileItem, dstFileItem, false, false);
    }

    public List backupFiles(List<FileItem> localFileItems, FileItem remoutFileItem) {
        List<Task> ts = new ArrayList<Task>();
        for (int i = 0; i < localFileItems.size(); i++) {
            Task t = backupFile(localFileItems.get(i), remoutFileItem);
            if (t != null) {
                ts.add(t);
            }
        }
        return ts;
    }

    private Task downloadFile(SMBFileItem targetFileItem, LocalFileItem localfile, TaskCallBack callBack,
            boolean isTask, boolean isStartAfteradd) {
        Task task = new TaskSamba(TaskType.TASK_TYPE_SMB_DOWNLOAD, targetFileItem, localfile);
        if (isTask) {
            tasks.add(task);
        }
        if (isStartAfteradd) {
            startTask(task);
        }
        
        sendBroadcase();

        return task;

    }

    /**
     * A null destination falls back to downloadFolderItem. A local source becomes a local TaskCopy
     * through the four-argument copyFile, which honours both flags; share calls this with both
     * false to get a task it runs itself.
     */
    @Override
    public Task downloadFile(FileItem srcFileItem, FileItem dstFileItem, boolean isTask, boolean isStartAfterAdded) {
    	Task task = null;
        FILE_ITEM_TYPE m = PlayServiceImpl.whicFileItem(srcFileItem);
        if (dstFileItem == null) {
            dstFileItem = downloadFolderItem;
        }

        switch (m) {
        case LOCAL_FILE_ITEM:
            task = copyFile((LocalFileItem) srcFileItem, (LocalFileItem) dstFileItem, isTask, isStartAfterAdded);
            break;
        case SMB_FILE_ITEM:

            task = downloadFile((SMBFileItem) srcFileItem, (LocalFileItem) dstFileItem, isTask, isStartAfterAdded);
            break;
        case REMOTE_FILE_ITEM:

            task = downloadFile((RemoteFileItem) srcFileItem, (LocalFileItem) dstFileItem, isTask, isStartAfterAdded);
            break;
        default:

            break;

        }
		return task;
	}

	private Task downloadFile(RemoteFileItem file, LocalFileItem localFileItem, boolean isTask, boolean isStartAfteradd) {
        return downloadFile(file, localFileItem, null, isTask, isStartAfteradd);
    }

    private Task downloadFile(RemoteFileItem file, LocalFileItem localFileItem, TaskCallBack taskCallback, boolean isTask,
            boolean isStartAfteradd) {
        Task task = new TaskRemote(TaskType.TASK_TYPE_REMOTE_DOWNLOAD, file, localFileItem);
        if (isTask) {
            tasks.add(task);
        }
        if (isStartAfteradd) {
            startTask(task);
        }
        
        sendBroadcase();

        return task;
    }
    /**
     * Always typed TASK_TYPE_LOCAL_COPY whatever the item types; it is reached only from
     * downloadFile for a local source.
     */
    private Task copyFile(FileItem srcFileItem,  FileItem dstFileItem,boolean isTask, boolean isStartAfterAdded) {
        Task taskLoacl = new TaskCopy(TaskType.TASK_TYPE_LOCAL_COPY, srcFileItem, dstFileItem);
        
        if (isTask) {
        	tasks.add(taskLoacl);
        }
        if (isStartAfterAdded) {
			startTask(taskLoacl);
		}
        
        sendBroadcase();
        return taskLoacl;

    }
    
    private Task downloadFile(SMBFileItem targetFileItem, LocalFileItem localfile, boolean isTask,
            boolean isStartAfteradd) {
        return downloadFile(targetFileItem, localfile, null, isTask, isStartAfteradd);
    }

    /**
     * The task starts at once but is not added to the list.
     */
    private Task downloadFile(RemoteFileItem file, LocalFileItem localFileItem, TaskCallBack taskCallback) {
        return downloadFile(file, localFileItem, taskCallback, false, true);
    }

    private Task downloadFile(SMBFileItem src, LocalFileItem dst) {
        return downloadFile(src, dst, true, true);
    }

    private Task downloadFile(RemoteFileItem src, LocalFileItem dst) {
        return downloadFile(src, dst, true, true);
    }

    /**
     * Unlike the overload with flags, a local source gives null here. Casting to the concrete
     * types before the call makes Java pick the private SMB or remote overload instead of calling
     * this FileItem version again.
     */
    @Override
    public Task downloadFile(FileItem srcFileItem, FileItem dstFileItem) {
        Task task = null;
        FILE_ITEM_TYPE m = PlayServiceImpl.whicFileItem(srcFileItem);
        if (dstFileItem == null) {
            dstFileItem = downloadFolderItem;
        }

        switch (m) {
        case LOCAL_FILE_ITEM:
            break;
        case SMB_FILE_ITEM:

            task = downloadFile((SMBFileItem) srcFileItem, (LocalFileItem) dstFileItem);
            break;
        case REMOTE_FILE_ITEM:

            task = downloadFile((RemoteFileItem) srcFileItem, (LocalFileItem) dstFileItem);
            break;
        default:

            break;

        }
        return task;
    }

    @Override
    public List downloadFiles(List<FileItem> remoteFileItems, FileItem localFileItem, boolean isTask,
            boolean isStartAfterAdded) {
        List<Task> ts = new ArrayList<Task>();
        for (int i = 0; i < remoteFileItems.size(); i++) {
            Task t = downloadFile(remoteFileItems.get(i), localFileItem, isTask, isStartAfterAdded);
            if (t != null) {
                ts.add(t);
            }
        }
        return ts;
    }

    @Override
    public List downloadFiles(List<FileItem> remoteFileItems, FileItem localFileItem) {
        List<Task> ts = new ArrayList<Task>();
        for (int i = 0; i < remoteFileItems.size(); i++) {
            Task t = downloadFile(remoteFileItems.get(i), localFileItem);
            if (t != null) {
                ts.add(t);
            }
        }
        return ts;
    }

    /**
     * There is no fallback to downloadFolderItem here, and the task runs without entering the
     * list, so it is not counted or saved.
     */
    @Override
    public Task downloadFile(FileItem srcFileItem, FileItem dstFileItem, TaskCallBack tcb) {
        Task task = null;
        FILE_ITEM_TYPE m = PlayServiceImpl.whicFileItem(srcFileItem);

        switch (m) {
        case LOCAL_FILE_ITEM:
            break;
        case SMB_FILE_ITEM:

            task = downloadFile((SMBFileItem) srcFileItem, (LocalFileItem) dstFileItem, tcb, false, true);
            break;
        case REMOTE_FILE_ITEM:

            task = downloadFile((RemoteFileItem) srcFileItem, (LocalFileItem) dstFileItem, tcb);
            break;
        default:

            break;

        }
        return task;
    }

    @Override
    public void getAllTasks(HlinkCallBack taskCallback) {
        // Passes the live list itself, so a caller that changes it changes the service's state.
        taskCallback.success(tasks);
    }

    /**
     * Counts SMB and remote uploads only; copy tasks never match either this or getDownloadTasks.
     */
    private List<Task> getUploadTasks() {
        List<Task> ts = new ArrayList<Task>();
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getType() == TaskType.TASK_TYPE_SMB_UPLOAD
                    || tasks.get(i).getType() == TaskType.TASK_TYPE_REMOTE_UPLOAD) {
                ts.add(tasks.get(i));
            }
        }
        return ts;
    }

    @Override
    public void getUploadTasks(HlinkCallBack callback) {
        List<Task> ts = getUploadTasks();
        callback.success(ts);
    }

    private List<Task> getDownloadTasks() {
        List<Task> ts = new ArrayList<Task>();
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getType() == TaskType.TASK_TYPE_SMB_DOWNLOAD
                    || tasks.get(i).getType() == TaskType.TASK_TYPE_REMOTE_DOWNLOAD) {
                ts.add(tasks.get(i));
            }
        }
        return ts;
    }
    
    /**
     * Anything whose status is not TASK_STATE_FINISH counts, whatever other state it is in.
     */
    private List<Task> getunFinishedTasks(){
    	List<Task> ts = new ArrayList<Task>();
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getStatus() != TaskState.TASK_STATE_FINISH) {
                ts.add(tasks.get(i));
            }
        }
        return ts;
    }

    @Override
    public void getDownloadTasks(HlinkCallBack callback) {
        callback.success(getDownloadTasks());
    }

    @Override
    public boolean pauseTask(Task task) {
        // Null gives false; otherwise the task's own pause result is returned.
        return task == null ? false : task.pause();
    }

    @Override
    public boolean pausetasks(Task[] tasks) {
        for (int i = 0; i < tasks.length; i++) {
            pauseTask(tasks[i]);
        }

        return true;
    }

    @Override
    public boolean pauseAllTask() {
        for (int i = 0; i < tasks.size(); i++) {
            pauseTask(tasks.get(i));
        }

        return true;
    }

    @Override
    public boolean startTask(Task task) {
        // Null is ignored and true is still returned.
        if (task != null) {
            task.startTask(false);
        }
        return true;
    }

    @Override
    public boolean startTasks(Task[] task) {
        for (int i = 0; i < task.length; i++) {
            startTask(task[i]);
        }
        return true;
    }

    @Override
    public boolean startAllTask() {
        for (int i = 0; i < tasks.size(); i++) {
            startTask(tasks.get(i));
        }
        return true;
    }

    @Override
    public boolean removeTask(Task task) {
        // The task is paused before its own remove() runs and before it leaves the shared list.
        if (task != null) {
            pauseTask(task);
            task.remove();
            tasks.remove(task);
        }
        return false;
    }

    @Override
    public boolean removeTasks(List<Task> tasks) {
        for (int i = 0; i < tasks.size(); i++) {
            removeTask(tasks.get(i));
        }
        return true;
    }

    @Override
    public boolean removeAllTask() {
        // Unlike removeTask, this pauses and clears but does not call each task's remove().
        pauseAllTask();
        tasks.clear();
        return true;
    }

    @Override
    public List backUp(List localFileItems, FileItem remoutFileItem) {

        return backupFiles(localFileItems, remoutFileItem);
    }

    @Override
    public List copy(List localFileItems, FileItem remoutFileItem) {
        return copyFiles(localFileItems, remoutFileItem);
    }

    // dashboard
    @Override
    public int getAllTasksCount() {
        return tasks.size();
    }

    @Override
    public int getUploadTasksCount() {
        return getUploadTasks().size();
    }

    @Override
    public int getDownloadTasksCount() {
        return getDownloadTasks().size();
    }
    
    @Override
    public int getunFinishedTasksCount(){
    	return getunFinishedTasks().size();
    }

    // save and load task list
    @Override
    public void saveTaskList() {
        // One SaveTaskBean is written per task in the list, finished ones included.
        List<SaveTaskBean> saveList = new ArrayList();

        for (int i = 0; i < tasks.size(); i++) {

            SaveTaskBean saveTaskBean = new SaveTaskBean(tasks.get(i));
            saveList.add(saveTaskBean);
        }

        // The old file is deleted before serializing, and an IOException is only printed, so a
        // failed save can leave no saved list behind.
        File file = new File(tasksPathStr);
        if (file.exists()) {
            file.delete();
        }
        try {

            file.createNewFile();
            // The list is serialized into memory first and then written to the file in one call.
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream oout = new ObjectOutputStream(bout);
            oout.writeObject(saveList);
            oout.flush();
            oout.close();
            bout.close();
            byte[] b = bout.toByteArray();

            FileOutputStream out = new FileOutputStream(file);
            out.write(b);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadTaskList() {
        // Runs only while the list is empty, so a second restore in the same process adds no
        // duplicates.
        if (tasks.size() <= 0) {
            Object saveList = null;
            try {

                File file = new File(tasksPathStr);

                FileInputStream in = new FileInputStream(file);
                // The file lies in shared storage, where other apps may write: only the classes
                // of a saved task list are read back.
                ObjectInputStream oin = new ObjectInputStream(in) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // Example: a stream that names any class outside SAVED_TASK_CLASSES throws
                        // here, the catch below swallows it, and the task list stays empty.
                        if (!SAVED_TASK_CLASSES.contains(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "not in a saved task list");
                        }
                        return super.resolveClass(desc);
                    }
                };
                // Any failure here, such as a missing file or a rejected class, is swallowed and
                // leaves saveList null, so nothing is restored.
                saveList = oin.readObject();

                in.close();
                oin.close();
            } catch (Exception e) {

            }

            List<SaveTaskBean> save = (List<SaveTaskBean>) saveList;
            if (save != null) {
                for (int i = 0; i < save.size(); i++) {

                    SaveTaskBean saveTaskBean = save.get(i);
                    TaskType taskType = saveTaskBean.getTaskType();

                    LocalFileItem localFileItem = new LocalFileItem(saveTaskBean.getLocalFilePath());
                    // Each entry is rebuilt with the current device's host and the stored
                    // credentials; nas must be set, which getInstance ensures.
                    SMBFileItem smbFileItem = new SMBFileItem(saveTaskBean.getSmbFilePath(), nas.getHost(),
                            SingletonSetting.getInstance().getUserName(), SingletonSetting.getInstance().getPassWord());

                    // Only SMB downloads and uploads are restored; other saved types are skipped.
                    // They re-enter through the public methods, so each is queued, started at once
                    // and broadcast.
                    if (taskType == TaskType.TASK_TYPE_SMB_DOWNLOAD) {
                        transferService.downloadFile(smbFileItem, localFileItem);
                    } else if (taskType == TaskType.TASK_TYPE_SMB_UPLOAD) {
                        transferService.uploadFile(localFileItem, smbFileItem);
                    }

                }
            }
        }

    }

    // backup
    @Override
    public Backup startBackup(Backup backup) {
        // Hands the backup to ThreadManager.exec and returns it at once, without waiting for it to
        // finish.
        ThreadManager.exec(backup);
        return backup;
    }

    @Override
    public Backup startCameraBackup(FileItem localCameraFileIte, FileItem bakcupFolderItem, boolean autoBackup) {
        cameraBackup = new ImgBackup(localCameraFileIte, bakcupFolderItem, autoBackup);
        startBackup(cameraBackup);
        return cameraBackup;
    }

    @Override
    public Backup startContactBackup(Context ctx, FileItem remoteFolderItem, boolean autoBackup) {
        contactsBackup = new ContactsBackup(ctx, remoteFolderItem, autoBackup);
        startBackup(contactsBackup);

        return contactsBackup;
    }

	@Override
	public void share(final List<FileItem> fileItems, final Context context,
			final HlinkCallBack callBack) {
		// A second call while a share is running gets only an exception callback; nothing else
		// happens.
		if (shareThread != null && shareThread.isAlive()) {
			callBack.exception(new Exception("current has sharing file"));
		}else {
			shareThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					final ArrayList<Uri> uriList = new ArrayList<Uri>(); 
					String types = "";
					for (int i = 0; i < fileItems.size(); i++) {
						final FileItem fileItem = fileItems.get(i);
						// Every file lands in the same HL folder on external storage, with a new
						// LocalFileItem made for it each time.
						String path = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/HL/";
						LocalFileItem localFileItem = new LocalFileItem(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/HL/" );
						System.out.println("share path ->"+path+" , local path ->" + localFileItem.getPath() + fileItem.getName());
						// download synchronously on this thread before sharing
						Task shareTask = downloadFile(fileItem, localFileItem,false,false);
						// The flags passed above leave the task neither queued nor started, so
						// run() here does the download on this worker thread.
						shareTask.run();
						if (fileItems.size() != 0) {
							// Integer progress after each file: with 3 files the callback receives
							// 33, 66 and 100.
							final int totalProgress = (i+1)*100 / fileItems.size();
			 				if (callBack != null) {
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										callBack.success(totalProgress);
									}
								});
							}
						}
						
						// The URI joins the folder path with the item's name, matching where the
						// download is expected to put the file.
						Uri uri = Uri.fromFile(new File(localFileItem.getPath() + fileItem.getName()));
						uriList.add(uri);
						
						if (fileItem.getFileType() == FileType.IMG_FILE) {
							types += "image/*,";
						}else if (fileItem.getFileType() == FileType.TEXT_FILE) {
							types += "text/*,";
						}else if (fileItem.getFileType() == FileType.MEDIA_FILE) {
							types += "video/*,";
						}else if (fileItem.getFileType() == FileType.AUDIO_FILE) {
							types += "video/*,";
						}else {
							types += "application/*,";
						}
					}
					final ArrayList<Uri> shareListUri = uriList;
					final String t = types;
					
					// Posting to the handler builds the chooser intent on the handler's thread,
					// not on the worker thread.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							Intent shareIntent = new Intent();
							shareIntent.setAction("android.intent.action.SEND");
							// ACTION_SEND carries a single stream, and only the first file's URI
							// is put in it.
							shareIntent.putExtra("android.intent.extra.STREAM", shareListUri.get(0));
							shareIntent.setType(t + "*/*");
							shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share)));
						}
					});
					
				}
			});
			
			shareThread.start();
		}
		
	}

	@Override
	public void stopShare() {
		// interrupt() only sets the thread's interrupt flag; the share loop never tests it, so
		// whether sharing stops depends on how the running task reacts.
		if (shareThread != null && shareThread.isAlive()) {
			shareThread.interrupt();
		}
		
	}

}
