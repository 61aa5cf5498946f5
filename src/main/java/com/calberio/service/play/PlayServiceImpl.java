/*
 * Opens, plays and previews file items by checking their runtime type (local, SMB or remote) and
 * passing each to a handler for that type. Handlers either launch another app through a VIEW
 * intent, hand audio to the shared HLMediaPlayer and PlayingActivity, or first download the file
 * into a cache folder and open the copy. Downloads run on ThreadManager workers and post the final
 * UI step back through the handle Handler. Thumbnails and icons go through a lazily initialised
 * Universal Image Loader and a lazily filled extension-to-drawable map. Every imageLoader use is
 * preceded by initImagetLoad, and the previewImg flag decides whether list items show real
 * previews or plain type icons.
 */
package com.calberio.service.play;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.callback.PlayCallBack;
import com.calberio.file.FileItem;
import com.calberio.file.LocalFileItem;
import com.calberio.file.RemoteFileItem;
import com.calberio.file.SMBFileItem;
import com.calberio.http.HLNanoSmbFileHttpd;
import com.calberio.media.player.HLMediaPlayer;
import com.calberio.media.player.PlayingActivity;
import com.calberio.nassdk.R;
import com.calberio.service.transfer.TransferService;
import com.calberio.service.transfer.TransferServiceImpl;
import com.calberio.task.Task;
import com.calberio.user.api.UserApiImpl;
import com.calberio.utils.FileType;
import com.calberio.utils.HLToastUtil;
import com.calberio.utils.MimeType;
import com.calberio.utils.ThreadManager;
import com.calberio.view.LoadingDialog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放服务，目前支持本地文件的播放和远程共享文件的播放
 */
public class PlayServiceImpl implements PlayService {
	
	/**
	 * Relative cache folder name, appended to the external storage path below.
	 */
	private static final String tempCache = ".cache/";
	/**
	 * Cache folder for SMB and remote files that must exist locally before opening; copies are
	 * stored under their plain file name, so two remote files with the same name share one cached
	 * path.
	 */
	public static final String tmpFolderPath = Environment.getExternalStorageDirectory().getPath()+"/HL/"+tempCache;
	
	/**
	 * Display options built in initImagetLoad: full-size display (fail icon, no rounding), image
	 * thumbnails and video thumbnails; each stays null until that method first runs.
	 */
	DisplayImageOptions imageShowOptions;
	DisplayImageOptions imagePrewOptions;
	DisplayImageOptions videoPrewOptions;
	/**
	 * When false, getFileItemPreView shows type icons only and never loads image or video content.
	 */
	private boolean previewImg=false;
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * this instance; the download paths post their dialog dismissal and activity start through it,
	 * so the instance must be created on the main thread.
	 */
	private Handler handle=new Handler(){
	};

    /**
     * 播放 fileItem 类型
     */
	public enum FILE_ITEM_TYPE{
		LOCAL_FILE_ITEM,
		SMB_FILE_ITEM,
        REMOTE_FILE_ITEM,
		/**
		 * Returned for null or for any other FileItem subtype; the type-switching dispatchers have
		 * no case for it, so such items are ignored.
		 */
		UNKNOW_FILE_ITEMS;
	};

    /**
     * Single shared instance handed out by getInstance.
     */
    private static PlayServiceImpl playService;
    /**
     * Shared player; video playback pauses it first, and the audio methods recreate it if it is
     * ever null.
     */
    private HLMediaPlayer mMediaPlayer=new HLMediaPlayer();
    /**
     * Process-wide Universal Image Loader singleton, fetched and configured in initImagetLoad.
     */
    ImageLoader imageLoader;
    ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Extension (with leading dot, lower case) to drawable id; empty until getIconIdByFileName
     * fills it on first use.
     */
    Map<String, Integer> fileTypeMaps = new HashMap<String, Integer>();

    /**
     * Creates the instance on the first call and returns that same object afterwards; because of
     * the handle field, the first call decides which thread's Looper receives posted UI work.
     */
    public static PlayService getInstance(){
        if(playService!=null){
            return playService;
        }else{
            playService = new PlayServiceImpl();
            return playService;
        }
    }

    /**
     * Local files need no transfer: the path is handed straight to whichever installed app accepts
     * the intent.
     */
    private void play(Context ctx, LocalFileItem fileItem, PlayCallBack pcb) {
        if (fileItem.isDir()) {
            // Directories open a content picker rooted at the folder with no MIME restriction; no
            // NEW_TASK flag is added here, so ctx should be an Activity on this path.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(Uri.fromFile(fileItem.getFile()), "*/*");//无类型限制
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            ctx.startActivity(intent);
        } else {
            // Files get a VIEW intent whose MIME type comes from the path's extension via
            // MimeType; the NEW_TASK flag lets ctx be a non-Activity context.
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.addCategory(Intent.CATEGORY_DEFAULT);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FileType f_type = MimeType.getFileType(fileItem.getPath());
            Uri uri = Uri.fromFile(new File(fileItem.getPath()));
            it.setDataAndType(uri, MimeType.getApplicaton(f_type));
            // The chooser lets the user pick a handler each time; if it were null the bare intent
            // is started instead.
            Intent picSelect = Intent.createChooser(it, fileItem.getName());
            if (picSelect != null) {
                ctx.startActivity(picSelect);
            } else {
                ctx.startActivity(it);
            }
        }

    }

    private void plays(Context ctx, LocalFileItem[] fileItem, PlayCallBack pcb) {

    }

    /**
     * Collects the package name of every activity able to view videoUri as video; returns null,
     * not an empty list, when nothing matches.
     */
    private List<String> queryPlayerPackageNameLst(Context ctx,Uri videoUri){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(videoUri, "video/*");
        List<ResolveInfo> infos = ctx.getPackageManager().queryIntentActivities(intent, 8192);
        List<String> packageNameLst=null;
        if (infos != null && infos.size()>0) {
            packageNameLst=new ArrayList<String>(infos.size());
            for(int i=0;i<infos.size();i++) {
                ResolveInfo info = infos.get(i);
                packageNameLst.add(info.activityInfo.packageName);
            }
            return packageNameLst;
        }
        return packageNameLst;
    }

    /**
     * Resolves a video viewer, limited to packageName when given, and returns an explicit intent
     * for the first match's class; returns null when nothing resolves. The returned intent carries
     * no data or type, so the caller must set them.
     */
    private Intent querySysDefaultPlayer(Context ctx,String packageName,Uri videoUri){
        Intent target=null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(videoUri, "video/*");
        if(packageName!=null){
            intent.setPackage(packageName);
        }
        List<ResolveInfo> infos = ctx.getPackageManager().queryIntentActivities(intent, 8192);
        if (infos != null && infos.size()>0) {
            target=new Intent();
            ResolveInfo info = infos.get(0);
            target.setClassName(info.activityInfo.packageName,info.activityInfo.name);
            return target;
        }
        return target;
    }

    private String getOfflineUrl(String devciceIp,String fileName,FileItem ifileItem){
        String offline_url = "http://" + devciceIp + ":46736" + "/video/"+ fileName;
        return offline_url;
    }

    /**
     * Picks a playback URL for a .qsv file and hands it to the external app checked below, or
     * sends the user to a download page when that app is absent.
     */
    private void startIqiyiPlayer(Context ctx,String deviceIp,String fileName,FileItem ifileItem){
        String IQIYIUrl=null;
        // In remote mode the item must be a RemoteFileItem, since it is cast without a check; the
        // URL carries the user id, the NAS sysId and session, the URL-encoded path, the size and a
        // topic built from the NAS fields.
        if(SingletonSetting.getInstance().isRemote()){
            RemoteFileItem iqiyifileItem=(RemoteFileItem)ifileItem;
            try {
                String uriPaths = "http://www.play.example/HLPlayFile/PlayFile?userId="
                        + UserApiImpl.getInstance().getUserInfo().getUserId() + "&sysId="
                        + iqiyifileItem.getNas().getSysId() + "&r_session="
                        + iqiyifileItem.getNas().getR_session() + "&filePaths="
                        + URLEncoder.encode(new String(iqiyifileItem.getPath().getBytes(),"utf-8"))
                        + "&isMqtt=true&taskId=undefined&size="
                        + iqiyifileItem.getSize() + "&isOpen=true&pubTopic=/user/pub/"
                        + iqiyifileItem.getNas().getN_company() + "/"
                        + iqiyifileItem.getNas().getN_producteId() + "/"
                        + iqiyifileItem.getNas().getSysId();
                IQIYIUrl=uriPaths;
            }catch (UnsupportedEncodingException ex){
                ex.printStackTrace();
            }
        }else{
            // Outside remote mode the file is reached over the LAN through getOfflineUrl.
            IQIYIUrl=getOfflineUrl(deviceIp, fileName, ifileItem);
            Log.i("IQIYIUrl","IQIYIUrl ->"+IQIYIUrl);
        }
        // isAvilible checks whether the named package is installed on this device.
        if(SingletonSetting.getInstance().isAvilible(ctx,"com.qiyi.video")){
            String uri ="qiyimobile://self/com_qiyi_video/res.made"
                    +"?key=YOUR_IQIYI_KEY"
                    +"&identifier=qymobile"
                    +"&from_type=27"
                    +"&from_sub_type=113"
                    +"&to=1"
                    +"&progress=0"
                    +"&rotation=0"
                    +"&down=0"
                    +"&offline_local_url=" + IQIYIUrl
                    +"&offline_text=" + fileName
                    +"&other=#Intent;schema=qiyimobile;action=android.intent.action.qiyivideo.player;package=com.qiyi.video;end";
            // The playback URL and file name are concatenated into the scheme URI as is, without
            // extra encoding.
            Intent itSch = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            ctx.startActivity(itSch);
        }else{
            // Fallback when the app is missing: open the download page in a browser and show a
            // toast explaining why.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("http://ota.iqiyi.com/adf/154be0d808684389bc9705bb11ac0a4c");
            intent.setData(content_url);
            ctx.startActivity(intent);
            HLToastUtil.createToast(ctx, R.string.iqiyi_download).show();
        }
    }

    /**
     * SMB files are either copied into the cache folder and opened locally, streamed through
     * HLNanoSmbFileHttpd, or handed to the player, depending on the type detected from the path.
     */
    private void play(Context ctx, SMBFileItem fileItem, PlayCallBack pcb) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        FileType f_type = MimeType.getFileType(fileItem.getPath());
        // These four types are opened from a local copy rather than streamed, so the viewing app
        // gets a file URI.
        if (f_type == FileType.APPLICATION_FILE
                || f_type == FileType.TEXT_FILE
                || f_type == FileType.IMG_FILE
                || f_type == FileType.ZIP_FILE) {
            // Cache path is tmpFolderPath plus the bare name, so a file in another share folder
            // with the same name maps to the same copy.
            final File file_tmp = new File(tmpFolderPath + fileItem.getName());
            // A cached copy is reused only when its length equals the remote size; for example a
            // 4096-byte copy of a 4096-byte file opens at once, while a 1000-byte partial copy is
            // downloaded again.
            if(file_tmp.exists()&&file_tmp.length()==fileItem.getSize()){
                Uri uri = Uri.fromFile(file_tmp);
                it.setDataAndType(uri, MimeType.getApplicaton(f_type));
                Intent picSelect = Intent.createChooser(it, fileItem.getName());
                if (picSelect != null) {
                    ctx.startActivity(picSelect);
                } else {
                    ctx.startActivity(it);
                }
            }else{
                final Context fctx=ctx;
                // show loading dialog
                final LoadingDialog loadingDialog = LoadingDialog.start(ctx, R.string.loading);
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                // Download runs off the UI thread; the dialog stays up until the posted Runnable
                // dismisses it.
                ThreadManager.exec(new Thread(){
                    @Override
                    public void run() {
                        // A stale or partial copy is removed first so the download does not meet
                        // an existing file of the same name.
                        if (file_tmp.exists())
                            file_tmp.delete();
                        TransferService tfService = TransferServiceImpl.getInstance();
                        Task downloadFile = tfService.downloadFile(fileItem,
                                new LocalFileItem(tmpFolderPath), false, false);
                        // run() performs the download synchronously on this worker thread, so the
                        // post below happens only after it returns.
                        downloadFile.run();
                        // open file
                        handle.post(new Runnable(){
                            @Override
                            public void run() {
                                // Runs on the handle thread; it, f_type and fileItem are captured
                                // from the outer call, so the same intent object built above is
                                // reused.
                                it.setDataAndType(Uri.fromFile(file_tmp), MimeType.getApplicaton(f_type));
                                Intent picSelect = Intent.createChooser(it, fileItem.getName());
                                if (picSelect != null) {
                                    fctx.startActivity(picSelect);
                                } else {
                                    fctx.startActivity(it);
                                }
                                // Dismissed after the activity start, whichever intent was used.
                                loadingDialog.dismiss();
                            }
                        });
                    }
                });
            }
        } else if (f_type == FileType.AUDIO_FILE){
            // Audio only brings up PlayingActivity with no extras; this path does not hand
            // fileItem to the player.
            Intent intent=new Intent(ctx, PlayingActivity.class);
            ctx.startActivity(intent);
        } else if (f_type == FileType.MEDIA_FILE) {
            // Pausing the shared player keeps background audio from overlapping the video.
            if(mMediaPlayer!=null){
                mMediaPlayer.pause();
            }
            // Paths ending in .qsv go to startIqiyiPlayer with the current device IP instead of a
            // generic video app.
            if(fileItem.getPath().endsWith(".qsv")){
                String deviceIp=SingletonSetting.getInstance().getIp();
                startIqiyiPlayer(ctx, deviceIp, fileItem.getName(), fileItem);
            }else{
                // Without a current device nothing is started for video files.
                NasDevice nas = SingletonSetting.getInstance().getCurrentDevice();
                if (nas != null) {
                    int versionCode = nas.getVersionCode();
                    // NAS version code 23 or higher gets a URI from getSharetUri; lower versions
                    // stream through getRequestUri. Both use the MIME type from
                    // fileItem.getFileType(), not the path-derived f_type.
                    if (versionCode >= 23) {
                        it.setDataAndType(HLNanoSmbFileHttpd.getSharetUri(fileItem, nas), MimeType.getApplicaton(fileItem.getFileType()));
                        Intent itVideo = Intent.createChooser(it, fileItem.getName());
                        if (itVideo != null) {
                            ctx.startActivity(itVideo);
                        } else {
                            ctx.startActivity(it);
                        }
                    } else {
                        it.setDataAndType(HLNanoSmbFileHttpd.getRequestUri(fileItem), MimeType.getApplicaton(fileItem.getFileType()));
                        Intent itVideo = Intent.createChooser(it, fileItem.getName());
                        if (itVideo != null) {
                            ctx.startActivity(itVideo);
                        } else {
                            ctx.startActivity(it);
                        }
                    }
                }
            }
        } else {
            // Any other type is streamed through the local HTTP bridge with the MIME type derived
            // from the path.
            it.setDataAndType(HLNanoSmbFileHttpd.getRequestUri(fileItem), MimeType.getApplicaton(f_type));
            Intent picSelect = Intent.createChooser(it, fileItem.getName());
            if (picSelect != null) {
                ctx.startActivity(picSelect);
            } else {
                ctx.startActivity(it);
            }
        }
    }

    private void plays(Context ctx, SMBFileItem[] fileItem, PlayCallBack pcb) {

    }

    /**
     * Remote files follow the SMB pattern: three types are downloaded into the cache and opened
     * locally, everything else is opened through a play-server URL.
     */
    private void play(final Context ctx, final RemoteFileItem fileItem, PlayCallBack pcb) {
        // substring(6) drops the first six characters of the path, so a path shorter than six
        // characters throws StringIndexOutOfBoundsException here.
        String ipVal = FileUtil.remoteIp;
        int portVal = FileUtil.remotePort;
        String httpReq = "http://" + ipVal + ":" + portVal + "/hl=";
        String path2 = fileItem.getPath().substring(6);
        try {
            path2 = URLEncoder.encode(path2, "UTF-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        httpReq = httpReq + path2;
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike the SMB handler, ZIP files are not in the cache-first set here and fall through
        // to the play-server URL.
        FileType f_type = MimeType.getFileType(fileItem.getPath());
        if (f_type == FileType.APPLICATION_FILE
                || f_type == FileType.TEXT_FILE
                || f_type == FileType.IMG_FILE) {

            final File file_tmp = new File(tmpFolderPath + fileItem.getName());
            // Same reuse rule as for SMB: the cached copy must exist and match the remote size
            // byte for byte.
            if(file_tmp.exists()&&file_tmp.length()==fileItem.getSize()){
                Uri uri = Uri.fromFile(file_tmp);
                it.setDataAndType(uri, MimeType.getApplicaton(f_type));
                Intent picSelect = Intent.createChooser(it, fileItem.getName());
                if (picSelect != null) {
                    ctx.startActivity(picSelect);
                } else {
                    ctx.startActivity(it);
                }
            }else{
                final Context fctx=ctx;
                // show loading dialog
                final LoadingDialog loadingDialog = LoadingDialog.start(ctx, R.string.loading);
                // Shown without an isShowing check, unlike the SMB path.
                loadingDialog.show();

                // Worker deletes any stale copy, downloads synchronously, then posts the open step
                // back to the handle thread.
                ThreadManager.exec(new Runnable(){
                    @Override
                    public void run() {
                        if (file_tmp.exists())
                            file_tmp.delete();
                        TransferService tfService = TransferServiceImpl.getInstance();
                        Task downloadFile = tfService.downloadFile(fileItem,
                                new LocalFileItem(tmpFolderPath), false, false);
                        downloadFile.run();
                        // open file
                        handle.post(new Runnable(){
                            @Override
                            public void run() {
                                // Rebuilds the same cache path as file_tmp above, shadowing the
                                // outer variable.
                                File file_tmp = new File(tmpFolderPath + fileItem.getName());
                                it.setDataAndType(Uri.fromFile(file_tmp), MimeType.getApplicaton(f_type));
                                Intent picSelect = Intent
                                        .createChooser(it, fileItem.getName());
                                if (picSelect != null) {
                                    fctx.startActivity(picSelect);
                                } else {
                                    fctx.startActivity(it);
                                }
                                loadingDialog.dismiss();
                            }
                        });
                    }
                });
            }

        } else {
            // Pausing before handing off keeps the in-app audio from playing over the external
            // player.
            if(mMediaPlayer!=null){
                mMediaPlayer.pause();
            }
            try {
                // The play-server URL identifies the user, the NAS by sysId and session, the
                // URL-encoded path and the size, plus a publish topic made from company, product
                // id and sysId of the NAS.
                String uriPath = "http://www.play.example/HLPlayFile/PlayFile?userId="
                        + UserApiImpl.getInstance().getUserInfo().getUserId() + "&sysId="
                        + fileItem.getNas().getSysId() + "&r_session="
                        + fileItem.getNas().getR_session() + "&filePaths="
                        + URLEncoder.encode(new String(fileItem.getPath().getBytes(),"utf-8"))
                        + "&isMqtt=true&taskId=undefined&size="
                        + fileItem.getSize() + "&isOpen=true&pubTopic=/user/pub/"
                        + fileItem.getNas().getN_company() + "/"
                        + fileItem.getNas().getN_producteId() + "/"
                        + fileItem.getNas().getSysId();

                // MIME type comes from the item's own file type, so the viewer is chosen by type
                // even though the URL has no file extension.
                it.setDataAndType(Uri.parse(uriPath), MimeType.getApplicaton(fileItem.getFileType()));
                Intent itVideo= Intent.createChooser(it, fileItem.getName());
                if (itVideo != null) {
                    ctx.startActivity(itVideo);
                } else {
                    ctx.startActivity(it);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private void plays(Context ctx, RemoteFileItem[] fileItem, PlayCallBack pcb) {

    }

    /**
     * Maps an item to the enum used by every type-switching dispatcher; the checks run in this
     * order, so an item matching several types takes the first.
     */
    public static FILE_ITEM_TYPE whicFileItem(FileItem fileItem) {
        if (fileItem == null) {
            return FILE_ITEM_TYPE.UNKNOW_FILE_ITEMS;
        }
        if (fileItem instanceof LocalFileItem) {
            return FILE_ITEM_TYPE.LOCAL_FILE_ITEM;
        } else if (fileItem instanceof SMBFileItem) {
            return FILE_ITEM_TYPE.SMB_FILE_ITEM;
        } else if (fileItem instanceof RemoteFileItem) {
            return FILE_ITEM_TYPE.REMOTE_FILE_ITEM;
        }
        return FILE_ITEM_TYPE.UNKNOW_FILE_ITEMS;
    }

    /**
     * Chooses the handler by the first element only; an empty array throws
     * ArrayIndexOutOfBoundsException, and the array casts below need the array's runtime type to
     * be the subclass array, not just its elements.
     */
    public void plays(Context ctx, FileItem[] fileItems, PlayCallBack pcb) {
        FILE_ITEM_TYPE m = whicFileItem(fileItems[0]);
        switch (m) {
            case LOCAL_FILE_ITEM:
                plays(ctx, (LocalFileItem[]) fileItems, pcb);
                break;
            case SMB_FILE_ITEM:
                plays(ctx, (SMBFileItem[]) fileItems, pcb);
                break;
            case REMOTE_FILE_ITEM:
                plays(ctx, (RemoteFileItem[]) fileItems, pcb);
                break;
        }

    }

    @Override
    public void play(Context ctx, FileItem fileItem, PlayCallBack pcb) {
        // Null or unrecognised items fall through the switch and nothing happens.
        FILE_ITEM_TYPE m = whicFileItem(fileItem);
        switch (m) {
            case LOCAL_FILE_ITEM:
                play(ctx, (LocalFileItem) fileItem, pcb);
                break;
            case SMB_FILE_ITEM:
                play(ctx, (SMBFileItem) fileItem, pcb);
                break;
            case REMOTE_FILE_ITEM:
                play(ctx, (RemoteFileItem) fileItem, pcb);
                break;
        }
    }

    @Override
    public void playVideo(Context ctx, FileItem fileItem, PlayCallBack pcb) {
        // Video goes through the same type dispatch as any other file; the media-type branches of
        // each handler do the video-specific work.
        play(ctx, fileItem, pcb);
    }

    @Override
    public void playVideos(Context ctx, FileItem[] fileItems, PlayCallBack pcb) {

    }

    @Override
    public void playAudio(Context ctx, FileItem fileItem, PlayCallBack pcb) {
        // A null item is ignored; otherwise the player is created on demand with the music stream
        // before playing.
        if (fileItem != null) {
            if (mMediaPlayer == null) {
                mMediaPlayer = new HLMediaPlayer();
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            System.out.println("来自  playAudio->");
            // Playback of this single item is left entirely to HLMediaPlayer.playFileItem.
            mMediaPlayer.playFileItem(ctx, fileItem);
        }
    }

    @Override
    public HLMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public void playAudios(Context ctx, List<FileItem> fileItems,int pos, PlayCallBack pcb) {
        // Created without setting a stream type, unlike playAudio.
        if(mMediaPlayer==null){
            mMediaPlayer=new HLMediaPlayer();
        }
        List<FileItem> audiosList=new ArrayList<FileItem>();
        FileItem crrrentFileItem=null;
        // Builds the playlist from audio items only, in list order, while remembering the item at
        // pos from the full list; for [a.mp3, b.jpg, c.mp3] and pos 2 the playlist is [a.mp3,
        // c.mp3] with c.mp3 current.
        for(int i=0;i<fileItems.size();i++){
            FileItem f = fileItems.get(i);
            if(f.getFileType()==FileType.AUDIO_FILE){
                audiosList.add(f);
            }
            if(pos==i){
                crrrentFileItem=f;
            }
        }
        // When pos is outside the list nothing is played, but PlayingActivity still opens below.
        if(crrrentFileItem!=null){
            mMediaPlayer.playFileItems(ctx, audiosList, crrrentFileItem);
        }
        // No NEW_TASK flag is set, so ctx should be an Activity.
        Intent intent=new Intent();
        intent.setClass(ctx, PlayingActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    public void playAudioOnBackground(Context ctx, FileItem fileItem, PlayCallBack pcb) {

    }

    @Override
    public void playAudiosOnBackground(Context ctx, FileItem[] fileItems, PlayCallBack pcb) {

    }

    @Override
    public void playImage(Context ctx, FileItem fileItem, PlayCallBack pcb) {

    }

    @Override
    public void playImages(Context ctx, FileItem[] fileItems, PlayCallBack pcb) {

    }

    /**
     * Must run before any imageLoader call; it fetches the singleton, configures it once per
     * process and builds the three option sets the first time they are null.
     */
    private void initImagetLoad(Context ctx) {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        // ImageLoader is a process-wide singleton, so the configuration is applied only if nothing
        // has initialised it yet.
        if (!imageLoader.isInited()) {
            // The configuration takes whatever imagePrewOptions holds at this moment; on the very
            // first call that field is assigned only further down. Three low-priority threads and
            // LIFO ordering load the most recently requested image first, memory caching keeps one
            // size per URI, and disk cache names are MD5 hashes of the URI.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
                    .defaultDisplayImageOptions(imagePrewOptions).threadPriority(3).denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new Md5FileNameGenerator()).threadPoolSize(3)
                    .tasksProcessingOrder(QueueProcessingType.LIFO).build();
            imageLoader.init(config);
        }
        // Video thumbnails show a generic video icon while loading, are cached in memory and on
        // disk, drawn with rounded corners of radius 20, downsampled by powers of two and delayed
        // 1000 ms before loading.
        if (videoPrewOptions == null) {
            videoPrewOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_file_type_video_unknown)
                    .cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(20))
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).delayBeforeLoading(1000).build();
        }
        if (imagePrewOptions == null) {
            // Image thumbnails use the same settings as video thumbnails except for the
            // placeholder icon.
            imagePrewOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_file_type_image_unknown)
                    .cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(20))
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).delayBeforeLoading(1000).build();

            // Full-size display options have no placeholder or rounding but show a failure icon;
            // they are built only together with imagePrewOptions, so they are null until this
            // block first runs.
            imageShowOptions =new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_picture_download_failure)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .delayBeforeLoading(1000)
                    .build();
        }
    }

    /**
     * Type dispatch for image display; unrecognised items are ignored.
     */
    private void loadImageView(Context ctx,final FileItem fileItem,final ImageView imageView,DisplayImageOptions options){
        FILE_ITEM_TYPE m = whicFileItem(fileItem);
        switch (m) {
            case LOCAL_FILE_ITEM:
                loadImageView(ctx, (LocalFileItem) fileItem, imageView,options);
                break;
            case SMB_FILE_ITEM:
                loadImageView(ctx, (SMBFileItem) fileItem, imageView,options);
                break;
            case REMOTE_FILE_ITEM:
                loadImageView(ctx, (RemoteFileItem) fileItem, imageView,options);
                break;
        }
    }

    /**
     * Remote images are shown from the local cache, downloading them first when no copy exists;
     * other types get no image at all.
     */
    private void loadImageView(Context ctx, final RemoteFileItem fileItem,final ImageView imageView,DisplayImageOptions options){
        String ipVal = FileUtil.remoteIp;
        int portVal = FileUtil.remotePort;
        String httpReq = "http://" + ipVal + ":" + portVal + "/hl=";
        String path2 = fileItem.getPath().substring(6);
        try {
            path2 = URLEncoder.encode(path2, "UTF-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        httpReq = httpReq + path2;
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileType f_type = MimeType.getFileType(fileItem.getPath());
        // Only application, text and image types are loaded; others leave the view untouched.
        if (f_type == FileType.APPLICATION_FILE
                || f_type == FileType.TEXT_FILE
                || f_type == FileType.IMG_FILE) {
            initImagetLoad(ctx);
            final File file_tmp = new File(tmpFolderPath + fileItem.getName());
            final Context fctx=ctx;
            // Unlike the play paths, any existing copy is used here without comparing its size to
            // the remote file.
            if(file_tmp.exists()){
                loadImageView(ctx,new LocalFileItem(file_tmp.getPath()),imageView,options);
            }else{
                // The download runs on a worker, then the display is posted back to the handle
                // thread as a LocalFileItem load; nothing cancels it if the view is reused
                // meanwhile.
                ThreadManager.exec(new Runnable(){
                    public void run() {
                        TransferService tfService = TransferServiceImpl.getInstance();
                        Task downloadFile = tfService.downloadFile(fileItem,
                                new LocalFileItem(tmpFolderPath), false, false);
                        downloadFile.run();
                        // open file
                        handle.post(new Runnable(){
                            @Override
                            public void run() {
                                String tmpPath = tmpFolderPath + fileItem.getName();
                                // Loads through the LocalFileItem overload, which builds a file
                                // URI for the loader.
                                loadImageView(fctx,new LocalFileItem(tmpPath),imageView,options);
                            }
                        });
                    }

                });
            }
        }
    }

    private void loadImageView(Context ctx,LocalFileItem localFileItem,ImageView imageView,DisplayImageOptions options){
        initImagetLoad(ctx);
        String uri=""+Uri.fromFile(localFileItem.getFile());
        if(null != options) {
            imageLoader.displayImage(uri, imageView, options);
        }else{
            imageLoader.displayImage(uri, imageView);
        }
    }

    private void getImagePreview(Context ctx, LocalFileItem localFileItem, ImageView imageView) {
        loadImageView(ctx,localFileItem,imageView,imagePrewOptions);
    }

    /**
     * SMB images are fetched over HTTP from the local bridge rather than copied into the cache
     * folder.
     */
    private void loadImageView(Context ctx,SMBFileItem smbFileItem,ImageView imageView,DisplayImageOptions options){
        initImagetLoad(ctx);
        imageLoader.cancelDisplayTask(imageView);
        /**由于外部传入的ImageView和ListView是一个，所以必须做此操作**/
        String url=HLNanoSmbFileHttpd.getRequestUri(smbFileItem).toString();
        if(null != options){
            // animateFirstListener is attached on this path but not on the local-file path.
            imageLoader.displayImage(url, imageView, options, animateFirstListener);
        }else{
            imageLoader.displayImage(url, imageView, animateFirstListener);
        }
    }

    /**
     * Thumbnail for an SMB file, fetched through the HTTP bridge with the image preview options.
     */
    private void getImagePreview(Context ctx, SMBFileItem smbFileItem, ImageView imageView) {
        loadImageView(ctx,smbFileItem,imageView,imagePrewOptions);
    }

    /**
     * Public thumbnail entry point; it switches on the item type like the play methods.
     */
    @Override
    public void getImagePreview(Context ctx, FileItem fileItem, ImageView imageView) {
        FILE_ITEM_TYPE m = whicFileItem(fileItem);
        switch (m) {
            case LOCAL_FILE_ITEM:
                getImagePreview(ctx, (LocalFileItem) fileItem, imageView);
                break;
            case SMB_FILE_ITEM:
                getImagePreview(ctx, (SMBFileItem) fileItem, imageView);
                break;
            case REMOTE_FILE_ITEM:
                getImagePreview(ctx, (RemoteFileItem) fileItem, imageView);
                break;
        }
    }

    /**
     * Remote previews never trigger a download: a cached copy is shown if one exists, otherwise
     * the icon for the file name.
     */
    private void getImagePreview(Context ctx, RemoteFileItem remoteFileItem, ImageView imageView) {
        initImagetLoad(ctx);
        LocalFileItem file_tmp = new LocalFileItem(tmpFolderPath+remoteFileItem.getName());
        if(file_tmp.exist()){
            loadImageView(ctx,file_tmp,imageView,imagePrewOptions);
        }else{
            imageView.setImageResource(getIconIdByFileName(remoteFileItem.getName()));
        }
    }

    /**
     * Hands the video file URI to the image loader with the video placeholder options; the loader
     * is what decodes the URI.
     */
    private void getVideopreview(Context ctx, LocalFileItem fileItem,ImageView imageView) {
        initImagetLoad(ctx);
        imageLoader.displayImage(""+Uri.fromFile(fileItem.getFile()), imageView, videoPrewOptions, animateFirstListener);
    }

    /**
     * SMB video thumbnails take the same route as SMB image previews.
     */
    private void getVideopreview(Context ctx, SMBFileItem fileItem,ImageView imageView) {
        getImagePreview(ctx,fileItem,imageView);
    }

    /**
     * initImagetLoad runs first so imageLoader is non-null even if nothing has been displayed yet.
     */
    @Override
    public void cancelLoadImage(Context ctx, ImageView imgeView) {
        initImagetLoad(ctx);
        imageLoader.cancelDisplayTask(imgeView);
    }

    /**
     * Any pending load on the view is cancelled first, since list rows reuse the same ImageView
     * for different items.
     */
    @Override
    public void getFileItemPreView(Context ctx, FileItem fileItem,ImageView imageView){
        initImagetLoad(ctx);
        cancelLoadImage(ctx,imageView);
        if (fileItem.isDir()) {
            // Directory icons: the special folder name (with or without trailing slash) gets its
            // own icon, and an Offline folder directly inside it gets the offline icon.
            if (fileItem.getName().equals("iqiyi")
                    || fileItem.getName().equals("iqiyi/")) {
                imageView.setImageResource(R.drawable.ic_file_type_folde_iqiyi);
            } else if (fileItem.getParent() == null
                    || fileItem.getParent() != null
                    && !fileItem.getParent().getName().equals("iqiyi")
                    && !fileItem.getParent().getName().equals("iqiyi/")
                    && (fileItem.getName().equals("Offline") || fileItem
                    .getName().equals("Offline/"))) {
                // Because && binds tighter than ||, a directory with no parent matches here on
                // that alone; every directory not caught by the first or third check ends up with
                // the plain folder icon, either here or in the last branch.
                imageView.setImageResource(R.drawable.ic_file_type_folder);
            } else if (fileItem.getParent() != null
                    && (fileItem.getParent().getName().equals("iqiyi")
                    || fileItem.getParent().getName().equals("iqiyi/"))
                    && (fileItem.getName().startsWith("Offline") || fileItem
                    .getName().startsWith("Offline/"))) {
                // Only a name starting with Offline whose parent has the special folder name
                // reaches this icon.
                imageView.setImageResource(R.drawable.ic_file_type_folde_iqiyi_offline);
            } else if (fileItem.isDir()) {
                imageView.setImageResource(R.drawable.ic_file_type_folder);
            }
        } else {
            // The cases fall through on purpose: an image with previewImg false drops into the
            // media case, and from there into default, so it gets a type icon.
            switch (fileItem.getFileType()) {
                case IMG_FILE:
                    if(previewImg) {
                        getImagePreview(ctx,fileItem,imageView);
                        break;
                    }
                // Video previews load only for local files with previewImg on; SMB and remote
                // videos, or previewImg off, fall to the default icon.
                case MEDIA_FILE:
                    if(previewImg){
                        if(fileItem instanceof LocalFileItem){
                            getVideopreview(ctx,fileItem,imageView);
                            break;
                        }
                    }
                // Every other type, and any case above that did not break, shows the icon for the
                // file name's extension.
                default:
                    imageView.setImageResource(getIconIdByFileName(fileItem.getName()));
                    break;
            }
        }

    }

    /**
     * Switches on the item type; remote items go to a handler with an empty body, so their view is
     * left unchanged.
     */
    @Override
    public void getVideopreview(Context ctx, FileItem fileItem,ImageView imageView) {
        FILE_ITEM_TYPE m = whicFileItem(fileItem);
        switch (m) {
            case LOCAL_FILE_ITEM:
                getVideopreview(ctx, (LocalFileItem) fileItem, imageView);
                break;
            case SMB_FILE_ITEM:
                getVideopreview(ctx, (SMBFileItem) fileItem, imageView);
                break;
            case REMOTE_FILE_ITEM:
                getVideopreview(ctx, (RemoteFileItem) fileItem, imageView);
                break;
        }
    }

    private void getVideopreview(Context ctx, RemoteFileItem remoteFileItem,ImageView imageView) {
    }

    /**
     * Returns the drawable for the text after the last dot, lower-cased, so "Song.MP3" maps
     * through ".mp3"; "archive.tar.gz" uses ".gz".
     */
    public int getIconIdByFileName(String fileName){
        // The map is filled once, on the first lookup.
        if(fileTypeMaps.isEmpty()){
            initFileTypeMap();
        }
        int i=R.drawable.ic_file_unknown;
        // lastIndexOf > 0 means a name with no dot, or whose only dot is its first character
        // (".profile"), keeps the unknown-file icon.
        if(fileName!=null&&fileName.lastIndexOf(".")>0){
            String suffix = fileName.substring(fileName.lastIndexOf(".")).toLowerCase();
            Integer id=fileTypeMaps.get(suffix);
            // Extensions missing from the map also fall back to ic_file_unknown.
            if(id==null){
                id=i;
            }
            i=id;
        }
        return i;
    }

    /**
     * Keys are put in order and a repeated key keeps its last value, so .rtf, .mht, .rm, .ra, .tar
     * and .arc end up with the values from the later blocks, not the first.
     */
    protected void initFileTypeMap() {
        fileTypeMaps.put(".acc", R.drawable.ic_file_type_music_acc);
        fileTypeMaps.put(".aif", R.drawable.ic_file_type_music_aif);
        fileTypeMaps.put(".bmp", R.drawable.ic_file_type_image_bmp);
        fileTypeMaps.put(".caf", R.drawable.ic_file_type_music_caf);
        fileTypeMaps.put(".jpg", R.drawable.ic_file_type_image_jpg);
        fileTypeMaps.put(".m4a", R.drawable.ic_file_type_music_m4a);
        fileTypeMaps.put(".m4v", R.drawable.ic_file_type_video_m4v);
        fileTypeMaps.put(".mkv", R.drawable.ic_file_type_video_mkv);
        fileTypeMaps.put(".mov", R.drawable.ic_file_type_video_mov);
        fileTypeMaps.put(".mp3", R.drawable.ic_file_type_music_mp3);
        fileTypeMaps.put(".mp4", R.drawable.ic_file_type_video_mp4);
        fileTypeMaps.put(".mpeg", R.drawable.ic_file_type_video_mpeg);
        fileTypeMaps.put(".mpv", R.drawable.ic_file_type_video_mpv);
        fileTypeMaps.put(".pdf", R.drawable.ic_file_type_doc_pdf);
        fileTypeMaps.put(".png", R.drawable.ic_file_type_image_png);
        fileTypeMaps.put(".rm", R.drawable.ic_file_type_video_rm);
        fileTypeMaps.put(".rmvb", R.drawable.ic_file_type_video_rmvb);
        fileTypeMaps.put(".rtf", R.drawable.ic_file_type_doc_rtf);
        fileTypeMaps.put(".tiff", R.drawable.ic_file_type_image_tiff);
        fileTypeMaps.put(".txt", R.drawable.ic_file_type_doc_txt);
        fileTypeMaps.put(".vcf", R.drawable.ic_file_type_doc_vcf);
        fileTypeMaps.put(".vob", R.drawable.ic_file_type_video_vob);
        fileTypeMaps.put(".wav", R.drawable.ic_file_type_music_wav);
        fileTypeMaps.put(".wma", R.drawable.ic_file_type_music_wma);
        fileTypeMaps.put(".wmv", R.drawable.ic_file_type_video_wmv);
        fileTypeMaps.put(".xmb", R.drawable.ic_file_type_image_xmb);


        fileTypeMaps.put(".hlc", R.drawable.ic_file_type_contacts);
        fileTypeMaps.put(".3gp", R.drawable.ic_file_type_video_3gp);
        fileTypeMaps.put(".avi", R.drawable.ic_file_type_video_avi);
        fileTypeMaps.put(".caf", R.drawable.ic_file_type_music_caf);
        fileTypeMaps.put(".doc", R.drawable.ic_file_type_doc_doc);
        fileTypeMaps.put(".docx", R.drawable.ic_file_type_docx);
        fileTypeMaps.put(".flv", R.drawable.ic_file_type_video_flv);
        fileTypeMaps.put(".html", R.drawable.ic_file_type_htm);
        fileTypeMaps.put(".ppt", R.drawable.ic_file_type_doc_ppt);
        fileTypeMaps.put(".pptx", R.drawable.ic_file_type_doc_pptx);
        fileTypeMaps.put(".gif", R.drawable.ic_file_type_image_unknown);
        fileTypeMaps.put(".xls", R.drawable.ic_file_type_xls);
        fileTypeMaps.put(".xlsx", R.drawable.ic_file_type_xlsx);
        fileTypeMaps.put(".m4r", R.drawable.ic_file_type_music_m4r);
        fileTypeMaps.put(".mmf", R.drawable.ic_file_type_music_mmf);
        fileTypeMaps.put(".ape", R.drawable.ic_file_type_music_ape);
        fileTypeMaps.put(".flac", R.drawable.ic_file_type_music_flac);
        fileTypeMaps.put(".rar", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".zip", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".7z", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".ogg", R.drawable.ic_file_type_music_ogg);
        fileTypeMaps.put(".aac", R.drawable.ic_file_type_music_aac);
        fileTypeMaps.put(".htm", R.drawable.ic_file_type_htm);
        fileTypeMaps.put(".xml", R.drawable.ic_file_type_xml);
        fileTypeMaps.put(".xps", R.drawable.ic_file_type_xps);
        fileTypeMaps.put(".JPEG", R.drawable.ic_file_type_image_jpg);
        fileTypeMaps.put(".jpeg", R.drawable.ic_file_type_image_jpg);
        fileTypeMaps.put(".raw", R.drawable.ic_file_type_image_raw);
        fileTypeMaps.put(".css", R.drawable.ic_file_type_css);
        fileTypeMaps.put(".mht", R.drawable.ic_file_type_mht);
        fileTypeMaps.put(".swf",R.drawable.ic_file_type_doc_swf);
        fileTypeMaps.put(".vob", R.drawable.ic_file_type_video_vob);
        fileTypeMaps.put(".webm", R.drawable.ic_file_type_video_webm);
        fileTypeMaps.put(".mpg", R.drawable.ic_file_type_video_mpg);
        fileTypeMaps.put(".arw", R.drawable.ic_file_type_image_arw);
        fileTypeMaps.put(".tar", R.drawable.ic_file_type_tar);
        fileTypeMaps.put(".gz", R.drawable.ic_file_type_gz);
        fileTypeMaps.put(".tgz", R.drawable.ic_file_type_tgz);
        fileTypeMaps.put(".ac3", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".mka", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".ra", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".qsv", R.drawable.ic_file_type_video_qsv);

        // Extensions in this block are listed only so they show the generic unknown-type icon.
        fileTypeMaps.put(".htl", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".wpd", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".mht", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".dotx", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".docm", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".mhtml", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".odt", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".wtf", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".wpt", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".ett", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".et", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".uop", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".rtf", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".xltx", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".pub", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".ps", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".chm", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".log", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".java", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".asp", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".bat", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".cpp", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".csv", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".dtd", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".ini", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".js", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".jsp", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".json", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".php", R.drawable.ic_file_type_unknown);

        fileTypeMaps.put(".xll",R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".xlsb", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".xlm", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".xlk", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".xlv", R.drawable.ic_file_type_unknown);
        fileTypeMaps.put(".xlw", R.drawable.ic_file_type_unknown);

        fileTypeMaps.put(".jpeg2000",R.drawable.ic_file_type_image_unknown);
        fileTypeMaps.put(".pcx", R.drawable.ic_file_type_image_unknown);
        fileTypeMaps.put(".dxf", R.drawable.ic_file_type_image_unknown);
        fileTypeMaps.put(".wmf", R.drawable.ic_file_type_image_unknown);
        fileTypeMaps.put(".eps", R.drawable.ic_file_type_image_unknown);
        fileTypeMaps.put(".tga", R.drawable.ic_file_type_image_unknown);
        fileTypeMaps.put(".ai", R.drawable.ic_file_type_image_unknown);
        fileTypeMaps.put(".arc", R.drawable.ic_file_type_image_unknown);
        fileTypeMaps.put(".cur", R.drawable.ic_file_type_image_unknown);
        fileTypeMaps.put(".exif", R.drawable.ic_file_type_image_unknown);
        fileTypeMaps.put(".fpx", R.drawable.ic_file_type_image_unknown);
        fileTypeMaps.put(".cdr", R.drawable.ic_file_type_image_unknown);
        fileTypeMaps.put(".pcd", R.drawable.ic_file_type_image_unknown);
        fileTypeMaps.put(".ufo", R.drawable.ic_file_type_image_unknown);
        fileTypeMaps.put(".eps", R.drawable.ic_file_type_image_unknown);
        fileTypeMaps.put(".hdri", R.drawable.ic_file_type_image_unknown);
        fileTypeMaps.put(".emf", R.drawable.ic_file_type_image_unknown);
        fileTypeMaps.put(".pls", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".mp3pro", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".vqf", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".apl", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".cda", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".cue", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".fla", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".fpl", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".mids", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".cmf", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".xmi", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".mp1", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".mpeg-1", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".dsd", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".midi", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".wave", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".mar", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".8svx", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".mpc", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".spx", R.drawable.ic_file_type_music_unknown);
        fileTypeMaps.put(".ra", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".dat", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".navi", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".rm", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".ram", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".rmhd", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".hddvd", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".avchd", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".ts", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".bd-rip", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".m2ts", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".xv", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".svcd", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".vcd", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".divx", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".xvid", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".dv", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".mod", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".gl", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".mpeg1", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".mpeg2", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".mpeg3", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".mpeg4", R.drawable.ic_file_type_video_unknown);
        fileTypeMaps.put(".cab", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".gzip", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".iso", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".bz2", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".deb", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".bz", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".bza", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".bzip2", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".mzp", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".package", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".pkg", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".rpm", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".rz", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".sar", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".tbz2", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".zoo", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".zz", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".war", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".apk", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".hpk", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".ice", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".ipg", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".ipk", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".tar", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".ish", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".jgz", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".alz", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".apz", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".ar", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".arc", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".gzi", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".lzm", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".lzma", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".nz", R.drawable.ic_file_type_zip);
        fileTypeMaps.put(".mpkg", R.drawable.ic_file_type_zip);
    }

    @Override
    public void setPreview(boolean isPreview) {
        this.previewImg=isPreview;
    }

    @Override
    public boolean IsPoreView() {
        return previewImg;
    }

    @Override
    public void playImage(Context ctx,FileItem fileItem,ImageView imageView){
        loadImageView(ctx,fileItem,imageView,imageShowOptions);
    }

    @Override
    public void playImage(Context ctx,FileItem fileItem,ImageView imageView,DisplayImageOptions options){
        loadImageView(ctx,fileItem,imageView,options);
    }

    /**
     * Loads any URL the image loader accepts, with the first-display listener attached.
     */
    @Override
    public void playImage(Context ctx,String url,ImageView imageView,DisplayImageOptions options){
        initImagetLoad(ctx);
        if(null != options) {
            imageLoader.displayImage(url, imageView, options, animateFirstListener);
        }else{
            imageLoader.displayImage(url, imageView, animateFirstListener);
        }
    }

    /**
     * Grabs one frame of a local video as a Bitmap; returns null if the source cannot be opened or
     * no frame is decoded.
     */
    public Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // getFrameAtTime with no argument lets the retriever choose which frame to return.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // The retriever is released whether or not extraction succeeded, and a failure to
            // release is only logged.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

}
