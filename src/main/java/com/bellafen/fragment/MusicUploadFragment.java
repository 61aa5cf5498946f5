/*
 * Lists local files for upload, lets the user check some, and passes them to
 * TransferService.uploadFiles along with a destination FileItem. With no FileType it shows the
 * non-hidden entries of the phone root at once; with a FileType it fills the list from an
 * asynchronous FileUtils query. The isSearch flag decides which of two adapters the click handlers
 * act on: the main one, or the one built over searchList by handler message 1. The destination
 * popup builds popwindowFileItemAdapter, which the new-folder confirm step and handler message 0
 * then read. initView must therefore run before any click, and the popup must open before a folder
 * can be created.
 */
package com.bellafen.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberio.HlinkCallBack;
import com.calberio.SingletonSetting;
import com.calberio.callback.ActionCallBack;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.service.transfer.TransferService;
import com.calberio.service.transfer.TransferServiceImpl;
import com.calberio.utils.EditTextInputUtils;
import com.calberio.utils.FileType;
import com.calberio.view.LoadingDialog;
import com.bellafen.activity.UploadActivity;
import com.bellafen.adapter.HLUpLoadFileListViewAdapter;
import com.bellafen.adapter.HLUploadFileItemListViewAdapter;
import com.bellafen.bean.Mp3Info;
import com.bellafen.fragment.base.BaseFragment;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.FileUtils;
import com.bellafen.utils.ToastUtils;
import com.bellafen.view.FindSongs;
import com.bellafen.view.FlowLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MusicUploadFragment
 * @Description: 音乐上传Fragment
 */
public class MusicUploadFragment extends BaseFragment implements View.OnClickListener,
        FlowLayout.onTabClickListener {
    private TextView tvSelect;
    private TextView tvPath;
    /**
     * Static, so every instance of this fragment shares one reference, and the latest initView
     * call decides which view it holds; llAll and llCancel work the same way.
     */
    public static TextView tvEdit;
    private TextView tvUpLoad;
    private TextView tvConfirm;
    private TextView tvNewReTitle;
    private RelativeLayout rlPath;
    private ListView musicListView;
    public static LinearLayout llAll;
    public static LinearLayout llCancel;
    private TextView tvAll;
    /**
     * Default upload destination, taken from UploadActivity in initView; tv_upload sends checked
     * items here, and the destination popup climbs from it to find the root folder.
     */
    private FileItem fileItem;
    private ImageView ivBack;
    private TextView tvUploadNum;
    private EditText etSearch;
    private TextView tvSearchCancel;
    private ImageView ivNullSearch;
    private ImageView ivDelete;
    /**
     * Shared transfer service that receives every upload request made from this screen.
     */
    TransferService transferService = TransferServiceImpl.getInstance();

    /**
     * Adapter over the full listing; the click handlers use it whenever isSearch is false.
     */
    private HLUploadFileItemListViewAdapter hlUploadFileItemListViewAdapter;
    /**
     * Adapter over searchList; it stays null until a search finds at least one match, and a Back
     * press at top level sets it back to null.
     */
    private HLUploadFileItemListViewAdapter searchUploadFileItemListViewAdapter;
    /**
     * Matches of the latest search, cleared and refilled each time handler message 1 runs.
     */
    private List<FileItem> searchList = new ArrayList<FileItem>();
    private PopupWindow popupWindow;
    private PopupWindow newForderPopWindow;
    private FlowLayout mFlowLayout;
    private ListView lvPath;
    /**
     * Folder listing shown inside the destination popup; it is built by showDestPathPopWindow or
     * jumpToFileVp1 and read by folder creation and handler message 0.
     */
    private HLUpLoadFileListViewAdapter popwindowFileItemAdapter;
    private TextView tvUploadPath;
    private TextView tvNew;
    private FileItem targetFileItem;
    /**
     * Items chosen by the tv_upload action, taken from whichever adapter isSearch selects.
     */
    private List<FileItem> checkedList;
    private TextView tvCancel2;
    private EditText etNewForder;
    /**
     * The IME search action sets this to true even when the keyword is empty; only
     * tv_search_cancel sets it back to false.
     */
    private boolean isSearch = false;
    /**
     * The time from this value to the moment results appear is printed to standard output.
     */
    private long startsearchTime = 0;// 记录搜索开始时间
    private List<Mp3Info> mp3Infos;// 手机中的音乐数据库
    private FindSongs finder;
    /**
     * Null means a plain listing of the phone root; any other value means the list comes from a
     * type query and search re-runs that query.
     */
    private FileType fileType;
    /**
     * The no-argument Handler is bound to the Looper of the thread that creates the fragment, so
     * messages and posted runnables run on that thread. Message 1 carries the search keyword in
     * obj; message 0 is sent 3000 ms after a remote folder is created.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String keyword;
            switch (msg.what) {
                // Search: a name matches when it contains the keyword as a substring, and case
                // counts (String.contains), so "ab" matches "tab.mp3" but not "AB.mp3".
                case 1:
                    keyword = (String) msg.obj;

                    // With a type set, the type query runs again on every search instead of
                    // filtering the list already on screen.
                    if (fileType != null) {
                        FileUtils.getSpecificTypeOfFile(mActivity, fileType,
                                new HlinkCallBack() {

                                    @Override
                                    public void success(Object arg0) {
                                        List<FileItem> list = new ArrayList<FileItem>();
                                        List<FileItem> musicList = (List<FileItem>) arg0;
                                        for (int i = 0; i < musicList.size(); i++) {
                                            for (int j = 0; j < musicList.size(); j++) {
                                                if (musicList.get(i).getName().equals(musicList.get(j).getName())) {

                                                }
                                            }
                                            list.add(musicList.get(i));
                                        }
                                        // The list is cleared before it is refilled so that
                                        // matches from earlier searches do not pile up.
                                        searchList.clear();
                                        for (int i = 0; i < list.size(); i++) {
                                            if (list.get(i).getName()
                                                    .contains(keyword)) {
                                                searchList.add(list.get(i));
                                            }
                                        }
                                        // On a match the list is shown again and the empty-result
                                        // image hidden, since a previous empty search may have
                                        // swapped them.
                                        if (searchList.size() != 0) {
                                            searchUploadFileItemListViewAdapter = new HLUploadFileItemListViewAdapter(
                                                    searchList, mActivity);
                                            musicListView.setVisibility(View.VISIBLE);
                                            ivNullSearch.setVisibility(View.GONE);
                                            musicListView
                                                    .setAdapter(searchUploadFileItemListViewAdapter);
                                            System.out
                                                    .println("search end time ->"
                                                            + (System
                                                            .currentTimeMillis() - startsearchTime));
                                            // Enabling the path row lets the user open the
                                            // destination popup for the search results; checkbox
                                            // mode goes on so results can be checked at once.
                                            rlPath.setEnabled(true);
                                            searchUploadFileItemListViewAdapter
                                                    .setCheckboxMode(true);
                                        } else {
                                            // With no match, the list is replaced by the
                                            // empty-result image until tv_search_cancel or a later
                                            // successful search shows it again.
                                            ToastUtils.showToast(
                                                    mActivity,
                                                    getResources()
                                                            .getString(
                                                                    R.string.search_is_null));
                                            musicListView.setVisibility(View.GONE);
                                            ivNullSearch.setVisibility(View.VISIBLE);
                                        }
                                        // Every callback outcome stops the dialog that the search
                                        // action opened.
                                        LoadingDialog.stop();
                                    }

                                    @Override
                                    public void exception(Exception arg0) {
                                        LoadingDialog.stop();
                                    }

                                    @Override
                                    public void error(Object arg0) {
                                        LoadingDialog.stop();
                                    }
                                });

                    } else {
                        // Without a type, the root is listed again so that the search sees the
                        // current folder contents.
                        FileItem rootMoblieFileItem = null;

                        rootMoblieFileItem = GlobalContent.getInstance().getRootMoblieFileItem();


                        List<FileItem> listFiles = rootMoblieFileItem
                                .listFiles(false);
                        fileitems.clear();
                        for (int i = 0; i < listFiles.size(); i++) {
                            FileItem item = listFiles.get(i);
                            // Names that start with "." are skipped here as in initView, so hidden
                            // entries never show and never match.
                            if (!item.getName().startsWith(".")) {
                                fileitems.add(item);
                            }
                        }

                        searchList.clear();
                        for (int i = 0; i < fileitems.size(); i++) {
                            if (fileitems.get(i).getName().contains(keyword)) {
                                searchList.add(fileitems.get(i));
                            }
                        }
                        if (searchList.size() != 0) {
                            searchUploadFileItemListViewAdapter = new HLUploadFileItemListViewAdapter(
                                    searchList, mActivity);
                            musicListView
                                    .setAdapter(searchUploadFileItemListViewAdapter);
                            System.out.println("search end time ->"
                                    + (System.currentTimeMillis() - startsearchTime));
                            rlPath.setEnabled(true);
                            searchUploadFileItemListViewAdapter
                                    .setCheckboxMode(true);
                            // Unlike the typed branch, this one hides select-all and cancel and
                            // shows tvEdit with the cancel text, because checkbox mode is already
                            // on.
                            llAll.setVisibility(View.INVISIBLE);
                            llCancel.setVisibility(View.INVISIBLE);
                            tvEdit.setVisibility(View.VISIBLE);
                            tvEdit.setText(com.calberio.nassdk.R.string.cancel);

                        } else {
                            // With no match this branch only shows a toast; the list and the
                            // empty-result image keep their current state.
                            ToastUtils.showToast(
                                    mActivity,
                                    getResources().getString(
                                            R.string.search_is_null));
                        }

                        LoadingDialog.stop();
                    }
                    break;
                // Arrives 3000 ms after a remote folder is created; it closes the dialog opened by
                // tv_confirm and reloads both the main list and the popup folder list.
                case 0:
                    LoadingDialog.stop();
                    hlUploadFileItemListViewAdapter.refresh();
                    popwindowFileItemAdapter.refresh();
                    break;
            }
        }

        ;
    };

    /**
     * Non-hidden root entries; initView fills it, and message 1 rebuilds it when fileType is null.
     */
    private List<FileItem> fileitems = new ArrayList<FileItem>();

    /**
     * A null fileType gives the root listing; a non-null one gives the type query and its matching
     * label in setTvSelectText.
     */
    public MusicUploadFragment(FileType fileType) {
        super();
        this.fileType = fileType;
    }

    /**
     * 绑定关系
     */
    @Override
    public View initView() {
        // Inflates the layout, finds the views, wires the listeners, and either builds the main
        // adapter or reuses one already held.
        View view = View.inflate(mActivity, R.layout.music_upload, null);
        tvPath = (TextView) view.findViewById(R.id.tv_path);
        rlPath = (RelativeLayout) view.findViewById(R.id.rl_path);
        // 上传页面的路径不能点
        rlPath.setEnabled(false);
        // The path row stays disabled until a listing loads: the root branch, a successful type
        // query and a successful search each enable it, and its click opens the destination popup.
        rlPath.setOnClickListener(this);
        tvEdit = (TextView) view.findViewById(R.id.tv_edit);
        // Only the root-listing branch below and a root search make tvEdit visible again.
        tvEdit.setVisibility(View.GONE);
        tvSelect = (TextView) view.findViewById(R.id.tv_select);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        tvUploadNum = (TextView) view.findViewById(R.id.tv_upload_number);
        llAll = (LinearLayout) view.findViewById(R.id.ll_all);
        llCancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
        tvAll = (TextView) view.findViewById(R.id.tv_all);
        // Select-all and cancel are visible by default for typed listings; the root branch hides
        // them.
        llAll.setVisibility(View.VISIBLE);
        llCancel.setVisibility(View.VISIBLE);
        tvUpLoad = (TextView) view.findViewById(R.id.tv_upload);
        etSearch = (EditText) view.findViewById(R.id.et_search);
        tvSearchCancel = (TextView) view.findViewById(R.id.tv_search_cancel);
        ivNullSearch = (ImageView) view.findViewById(R.id.iv_null_search);
        etSearch.setOnClickListener(this);
        tvSearchCancel.setOnClickListener(this);
        // Only IME_ACTION_SEARCH is handled. An empty keyword still turns on search mode but sends
        // no message, so the list stays as it was.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    isSearch = true;
                    String keyword = etSearch.getText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        startsearchTime = System.currentTimeMillis();
                        System.out.println("search start time ->"
                                + startsearchTime);
                        LoadingDialog.start(mActivity, R.string.searching)
                                .show();
                        // Sending the keyword through the handler runs the search in handleMessage
                        // after this editor callback returns, once the loading dialog has been
                        // shown.
                        Message msg = handler.obtainMessage(1, keyword);
                        handler.sendMessage(msg);
                    }
                    // Returning true consumes the search action; every other action returns false
                    // and goes to the default handling.
                    return true;
                }
                return false;
            }

        });
        tvUpLoad.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        llAll.setOnClickListener(this);
        llCancel.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        // The header label follows fileType; null uses the generic select-file text.
        if (fileType == null) {
            tvSelect.setText(R.string.select_file);
        } else {
            setTvSelectText(fileType);
        }


        // The host activity must be an UploadActivity; its FileItem becomes the default
        // destination, and the FileItem's relative path is shown in the path row.
        UploadActivity activity = (UploadActivity) getActivity();
        String path = null;
        fileItem = activity.getFileItem();
        path = fileItem.getRelativePath();
        tvPath.setText(path);


        musicListView = (ListView) view.findViewById(R.id.listview);
        // An adapter left over from an earlier initView on this same instance is reused, so the
        // listing is not loaded again.
        if (hlUploadFileItemListViewAdapter == null) {
            // The root branch loads synchronously and starts outside checkbox mode; tvEdit shows
            // the select text, and tapping it turns checking on.
            if (fileType == null) {
                FileItem rootMoblieFileItem = null;
                rootMoblieFileItem = GlobalContent.getInstance().getRootMoblieFileItem();
                List<FileItem> listFiles = rootMoblieFileItem.listFiles(false);
                for (int i = 0; i < listFiles.size(); i++) {
                    FileItem item = listFiles.get(i);

                    // Entries whose name starts with "." are left out of the listing.
                    if (!item.getName().startsWith(".")) {
                        fileitems.add(item);
                    }

                }
                hlUploadFileItemListViewAdapter = new HLUploadFileItemListViewAdapter(
                        fileitems, mActivity);
                musicListView.setAdapter(hlUploadFileItemListViewAdapter);
                rlPath.setEnabled(true);
                hlUploadFileItemListViewAdapter.setCheckboxMode(false);
                llAll.setVisibility(View.INVISIBLE);
                llCancel.setVisibility(View.INVISIBLE);
                tvEdit.setVisibility(View.VISIBLE);
                tvEdit.setText(com.calberio.nassdk.R.string.select);
            } else {
                // The type query reports back through a callback. Success builds the adapter over
                // the found files; a failure builds it over an empty list. Both stop the dialog.
                LoadingDialog.start(mActivity, R.string.searching).show();
                FileUtils.getSpecificTypeOfFile(mActivity, fileType,
                        new HlinkCallBack() {

                            @Override
                            public void success(Object arg0) {
                                List<FileItem> list = new ArrayList<FileItem>();
                                List<FileItem> musicList = (List<FileItem>) arg0;
                                for (int i = 0; i < musicList.size(); i++) {
                                    for (int j = 0; j < musicList.size(); j++) {
                                        if (musicList.get(i).getName().equals(musicList.get(j).getName())) {

                                        }
                                    }
                                    list.add(musicList.get(i));
                                }
                                // The typed listing starts in checkbox mode, unlike the root
                                // listing, so files can be checked straight away.
                                hlUploadFileItemListViewAdapter = new HLUploadFileItemListViewAdapter(
                                        list, mActivity);
                                musicListView.setAdapter(hlUploadFileItemListViewAdapter);
                                rlPath.setEnabled(true);
                                hlUploadFileItemListViewAdapter.setCheckboxMode(true);
                                LoadingDialog.stop();
                            }

                            @Override
                            public void exception(Exception arg0) {
                                onTypeListFailed();
                            }

                            @Override
                            public void error(Object arg0) {
                                onTypeListFailed();
                            }
                        });
            }
        } else {
            // Reattaches the kept adapter to the newly inflated ListView.
            musicListView.setAdapter(hlUploadFileItemListViewAdapter);
        }

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }

    /**
     * Gives the main list an empty adapter when the type query fails, so the click handlers, which
     * use hlUploadFileItemListViewAdapter without a null check, still have one to work on.
     */
    private void onTypeListFailed() {
        LoadingDialog.stop();
        hlUploadFileItemListViewAdapter = new HLUploadFileItemListViewAdapter(
                new ArrayList<FileItem>(), mActivity);
        musicListView.setAdapter(hlUploadFileItemListViewAdapter);
    }

    /**
     * Picks the header text for the four listed types; any other FileType keeps the text from the
     * layout.
     */
    private void setTvSelectText(FileType fileType) {
        switch (fileType) {
            case DOCUMENT_FILE:
                tvSelect.setText(R.string.select_document);
                break;
            case MEDIA_FILE:
                tvSelect.setText(R.string.select_video);
                break;
            case AUDIO_FILE:
                tvSelect.setText(R.string.select_music);
                break;
            case ZIP_FILE:
                tvSelect.setText(R.string.select_zip);
            default:
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Closes any loading dialog still showing before the base class builds the view.
        LoadingDialog.stop();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Handles ids from the main layout and from the new-folder popup; tv_confirm and
        // tv_cancel2 arrive here because showNewForderPopWindow registers this fragment as their
        // listener.
        switch (v.getId()) {
            case R.id.iv_back:
                mActivity.finish();
                break;
            case R.id.tv_confirm:
                String name = etNewForder.getText().toString();
                // The raw text is checked first and then the trimmed text, so both "" and "   "
                // are turned away with the same toast.
                if(TextUtils.isEmpty(etNewForder.getText())){
                    ToastUtils.showToast(mActivity, getResources().getString(R.string.folder_name_is_not_null));
                    break;
                }
                if (TextUtils.isEmpty(etNewForder.getText().toString().trim())) {
                    ToastUtils.showToast(mActivity, getResources().getString(R.string.folder_name_is_not_null));
                    break;
                }
                // The name is checked against the entries of the folder now shown in the popup,
                // and the folder is created only when checkNewfolderName returns false.
                List<FileItem> list = popwindowFileItemAdapter.getList();
                if (!SingletonSetting.getInstance().checkNewfolderName(
                        mActivity, etNewForder, list)) {
                    // Only remote creation shows a dialog. The dialog is closed by message 0, or
                    // at once when creation fails, while local creation refreshes at once in
                    // onFinished.
                    if (GlobalContent.getInstance().isRemote()) {
                        LoadingDialog.start(mActivity, R.string.create_new_folder)
                                .show();
                    }
                    // The new folder goes under the folder currently open in the destination
                    // popup, not under fileItem.
                    FileItem item = popwindowFileItemAdapter.getFileItem();
                    item.mkDirs(name, new ActionCallBack() {

                        @Override
                        public void onProcessing(Object obj) {
                            Log.i("homeFragment", "onProcessing newfolder->");
                        }

                        @Override
                        public void onFinished(Object obj) {
                            Log.i("homeFragment", "onFinished newfolder->");
                            if (GlobalContent.getInstance().isRemote()) {
                                handler.sendEmptyMessageDelayed(0, 3000);
                            } else {
                                hlUploadFileItemListViewAdapter.refresh();
                                popwindowFileItemAdapter.refresh();
                                showKeyBoard();
                            }
                            // The success toast goes through the UI-thread variant of the helper.
                            ToastUtils.showToastOnUiThread(mActivity, getResources().getString(com.calberio.nassdk.R.string.create_folder_suc));
                        }

                        @Override
                        public void onException(Exception e) {
                            // On failure only the dialog is closed, posted to the handler's
                            // thread; the lists are not refreshed and no toast is shown.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    LoadingDialog.stop();
                                }
                            });
                        }
                    });
                    // The popup is dismissed as soon as mkDirs is started, without waiting for its
                    // callbacks.
                    newForderPopWindow.dismiss();
                }
                break;
            case R.id.et_search:
                // Tapping the search box toggles the keyboard and drops focus from the field.
                showKeyBoard();
                etSearch.clearFocus();
                break;
            case R.id.ll_cancel:
                // Clears every check in the active adapter; if nothing is checked, a toast is
                // shown and the handler stops. In search mode with no result adapter it only shows
                // a toast.
                if (isSearch) {
                    if (searchUploadFileItemListViewAdapter != null) {
                        List<FileItem> fileItems = searchUploadFileItemListViewAdapter
                                .getCheckedList();
                        if (fileItems.size() == 0) {
                            ToastUtils.showToast(mActivity, getResources().getString(R.string.your_no_select));
                            break;
                        }
                        searchUploadFileItemListViewAdapter.setCheckSelectUnAll();
                    } else {
                        ToastUtils.showToast(mActivity, getResources().getString(R.string.please_select_upload_file));
                    }
                } else {
                    List<FileItem> fileItems = hlUploadFileItemListViewAdapter
                            .getCheckedList();
                    if (fileItems.size() == 0) {
                        ToastUtils.showToast(mActivity, getResources().getString(R.string.your_no_select));
                        break;
                    }
                    hlUploadFileItemListViewAdapter.setCheckSelectUnAll();
                }
                break;
            case R.id.ll_all:
                // Select-all only works in checkbox mode and flips between all and none; the label
                // is set to the opposite action, so after selecting all it reads unselect-all.
                if (isSearch) {
                    if (searchUploadFileItemListViewAdapter != null) {
                        if (searchUploadFileItemListViewAdapter.isCheckboxMode()) {
                            if (searchUploadFileItemListViewAdapter.isSelectAll()) {
                                searchUploadFileItemListViewAdapter.setCheckSelectUnAll();
                                tvAll.setText(R.string.selectAll);
                            } else {
                                tvAll.setText(R.string.unSelectAll);
                                searchUploadFileItemListViewAdapter.setCheckSelectAll();
                            }
                        }
                    } else {
                        ToastUtils.showToast(mActivity, getResources().getString(R.string.please_select_upload_file));
                    }
                } else {
                    if (hlUploadFileItemListViewAdapter.isCheckboxMode()) {
                        if (hlUploadFileItemListViewAdapter.isSelectAll()) {
                            hlUploadFileItemListViewAdapter.setCheckSelectUnAll();
                            tvAll.setText(R.string.selectAll);
                        } else {
                            tvAll.setText(R.string.unSelectAll);
                            hlUploadFileItemListViewAdapter.setCheckSelectAll();
                        }
                    }
                }
                break;
            case R.id.rl_path:
                // The destination popup opens only when the active adapter has at least one
                // checked item; otherwise the user is asked to select files.
                if (isSearch) {
                    if (searchUploadFileItemListViewAdapter != null) {
                        if (searchUploadFileItemListViewAdapter.getCheckedList().isEmpty()) {
                            ToastUtils.showToast(mActivity, getResources().getString(R.string.please_select_upload_file));
                        } else {
                            showDestPathPopWindow();
                        }
                    } else {
                        ToastUtils.showToast(mActivity, getResources().getString(R.string.please_select_upload_file));
                    }
                } else {
                    if (hlUploadFileItemListViewAdapter.getCheckedList().isEmpty()) {
                        ToastUtils.showToast(mActivity, getResources().getString(R.string.please_select_upload_file));
                    } else {
                        showDestPathPopWindow();
                    }
                }
                break;
            case R.id.tv_upload:
                // Collects the checked items from the active adapter; in search mode with no
                // result adapter the action stops with a toast.
                if (isSearch) {
                    if (searchUploadFileItemListViewAdapter != null) {
                        checkedList = searchUploadFileItemListViewAdapter
                                .getCheckedList();
                    } else {
                        ToastUtils.showToast(mActivity, getResources().getString(R.string.please_select_upload_file));
                        break;
                    }
                } else {
                    checkedList = hlUploadFileItemListViewAdapter
                            .getCheckedList();
                }
                if (checkedList.isEmpty()) {
                    ToastUtils.showToast(mActivity, getResources().getString(R.string.please_select_upload_file));
                } else {
                    // In remote mode any directory among the checked items stops the whole upload.
                    // For example, checking a.mp3 and a folder gives a toast, checkbox mode is
                    // switched off, and neither item is sent.
                    if (GlobalContent.getInstance().isRemote()) {
                        for (int i = 0; i < checkedList.size(); i++) {
                            FileItem f = checkedList.get(i);
                            if (f.getFileType() == FileType.DIR) {
                                ToastUtils
                                        .showToast(
                                                mActivity,
                                                getResources().getString(R.string.pause_no_support_folder_upload_and_download));
                                if (isSearch) {
                                    if (searchUploadFileItemListViewAdapter != null) {
                                        searchUploadFileItemListViewAdapter.setCheckboxMode(false);
                                    } else {
                                        ToastUtils.showToast(mActivity, getResources().getString(R.string.search_is_null));
                                    }
                                } else {
                                    hlUploadFileItemListViewAdapter.setCheckboxMode(false);
                                }

                                return;
                            }
                        }
                    }
                    // Non-remote uploads may include directories; everything checked goes to
                    // fileItem, the activity finishes, and the home screen's task count view and
                    // title are updated through its static members.
                    transferService.uploadFiles(checkedList, fileItem);

                    mActivity.finish();
                    HomeFragment.hideAndVisibleTaskCountView(false);
                    HomeFragment.rlTitle.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_search_cancel:
                // Leaves search mode and shows the main adapter again; the search adapter is kept,
                // but the handlers ignore it while isSearch is false.
                isSearch = false;
                etSearch.setText("");
                etSearch.setHint(getResources().getString(R.string.search));
                musicListView.setVisibility(View.VISIBLE);
                ivNullSearch.setVisibility(View.GONE);
                musicListView.setAdapter(hlUploadFileItemListViewAdapter);
                break;
            case R.id.tv_cancel2:
                newForderPopWindow.dismiss();
                break;
            case R.id.tv_edit:
                // Toggles checkbox mode on the active adapter, and the label names the next
                // action: cancel while checking, select otherwise.
                if (isSearch) {
                    if (searchUploadFileItemListViewAdapter != null) {
                        if (searchUploadFileItemListViewAdapter.isCheckboxMode) {
                            searchUploadFileItemListViewAdapter
                                    .setCheckboxMode(false);
                            tvEdit.setText(com.calberio.nassdk.R.string.select);
                        } else {
                            searchUploadFileItemListViewAdapter
                                    .setCheckboxMode(true);
                            tvEdit.setText(com.calberio.nassdk.R.string.cancel);
                        }
                    } else {
                        ToastUtils.showToast(mActivity,
                                getResources().getString(R.string.please_select_upload_file));
                    }
                } else {
                    if (hlUploadFileItemListViewAdapter.isCheckboxMode) {
                        hlUploadFileItemListViewAdapter.setCheckboxMode(false);
                        tvEdit.setText(com.calberio.nassdk.R.string.select);
                    } else {
                        hlUploadFileItemListViewAdapter.setCheckboxMode(true);
                        tvEdit.setText(com.calberio.nassdk.R.string.cancel);
                    }
                }
                break;
        }
    }

    private void showDestPathPopWindow() {
        // Opens a full-screen destination picker that starts at the top of fileItem's parent
        // chain, with a breadcrumb FlowLayout and a folder list. Each call builds a new popup and
        // a new popwindowFileItemAdapter.
        View view = View.inflate(mActivity, R.layout.activity_select, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mFlowLayout = (FlowLayout) view.findViewById(R.id.flowLayout);
        mFlowLayout.setOnTabClickListener(this);
        ImageView ivBack = (ImageView) view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
        TextView tvPopEdit = (TextView) view.findViewById(R.id.tv_edit);
        tvPopEdit.setVisibility(View.GONE);
        lvPath = (ListView) view.findViewById(R.id.lv_path);
        // Image loading pauses while the folder list is scrolled or flung.
        lvPath.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true));
        tvNew = (TextView) view.findViewById(R.id.tv_new);
        tvUploadPath = (TextView) view.findViewById(R.id.tv_upload_path);
        // The main screen's tvEdit is hidden while the destination picker is in use.
        tvEdit.setVisibility(View.INVISIBLE);
        tvNew.setVisibility(View.VISIBLE);
        // Uploads the checked items of the active adapter to the folder currently open in the
        // picker; rl_path has already made sure at least one item is checked before the popup
        // opened.
        tvUploadPath.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSearch) {
                    if (searchUploadFileItemListViewAdapter != null) {
                        transferService.uploadFiles(
                                searchUploadFileItemListViewAdapter
                                        .getCheckedList(),
                                popwindowFileItemAdapter.getFileItem());
                    } else {
                        ToastUtils.showToast(mActivity,
                                getResources().getString(R.string.please_select_upload_file));
                        return;
                    }
                } else {
                    transferService.uploadFiles(
                            hlUploadFileItemListViewAdapter
                                    .getCheckedList(),
                            popwindowFileItemAdapter.getFileItem());
                }

                mActivity.finish();
            }
        });
        tvNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the new-folder popup and toggles the soft keyboard so the user can type a
                // name.
                showNewForderPopWindow();
                showKeyBoard();
            }
        });


        // Walks parent links up to the root, for example from c in a/b/c up to a's root, so the
        // picker always starts at the top rather than at the current destination.
        FileItem rootFileItem = null;
        rootFileItem = fileItem;
        /** 求出其根Item **/
        while (rootFileItem.getParent() != null) {
            rootFileItem = rootFileItem.getParent();
        }
        mFlowLayout.addTab(rootFileItem);
        String relativePath = rootFileItem.getRelativePath();
        // The regex "\\\\" matches a single backslash, so a path like \music\pop is shown as
        // /music/pop.
        relativePath = relativePath.replaceAll("\\\\", "/");
        tvUploadPath.setText(getResources().getString(
                com.calberio.nassdk.R.string.upload_to)
                + relativePath);
        popwindowFileItemAdapter = new HLUpLoadFileListViewAdapter(
                rootFileItem, mActivity, mFlowLayout);

        // Runs when a folder in the picker is opened, updating the destination label to that
        // folder's path with separators normalised the same way.
        popwindowFileItemAdapter
                .setListFileItemOnClickCallBack(new HlinkCallBack() {

                    @Override
                    public void success(Object arg0) {
                        String currentAdapterPath = popwindowFileItemAdapter
                                .getFileItem().getRelativePath();
                        targetFileItem = popwindowFileItemAdapter.getFileItem();
                        currentAdapterPath = currentAdapterPath.replaceAll(
                                "\\\\", "/");
                        tvUploadPath.setText(getResources().getString(
                                R.string.upload_a)
                                + currentAdapterPath);

                    }

                    @Override
                    public void exception(Exception arg0) {

                    }

                    @Override
                    public void error(Object arg0) {

                    }
                });
        lvPath.setAdapter(popwindowFileItemAdapter);
        // Focusable and outside-touchable with a background set, so a touch outside the popup or
        // the Back key dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dims the window to half opacity while the popup is open; the dismiss listener restores
        // full opacity.
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);

            }
        });
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        // 设置PopupWindow的弹出和消失效果
        popupWindow.showAtLocation(rlPath, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Returns only the direct child directories of the given item, in listing order; an item with
     * no subfolders gives an empty list.
     */
    private List<FileItem> getDirFileList(FileItem rootFileItem) {
        List<FileItem> fileItemlist = new ArrayList<FileItem>();
        List<FileItem> listFiles = rootFileItem.listFiles(false);
        for (int i = 0; i < listFiles.size(); i++) {
            FileItem file = listFiles.get(i);
            if (file.isDir()) {
                fileItemlist.add(file);
            }
        }
        return fileItemlist;
    }

    protected void showNewForderPopWindow() {
        // Builds a new name-entry popup on every call and replaces etNewForder, which tv_confirm
        // reads, so confirm always acts on the newest popup.
        View view = View
                .inflate(mActivity, R.layout.newforder_popwindow, null);
        newForderPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        etNewForder = (EditText) view.findViewById(R.id.et_newforder);
        tvCancel2 = (TextView) view.findViewById(R.id.tv_cancel2);
        tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        tvNewReTitle = (TextView) view.findViewById(R.id.tv_newfolder_rename_title);
        // Input filters limit what can be typed into the folder name field.
        EditTextInputUtils.setEditTextInhibitInputSpace(etNewForder);
        EditTextInputUtils.setEditTextInhibitInputSpeChat(mActivity, etNewForder);
        tvCancel2.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        newForderPopWindow.setFocusable(true);
        newForderPopWindow.setOutsideTouchable(true);
        newForderPopWindow.setBackgroundDrawable(new BitmapDrawable());
        // ADJUST_RESIZE lets the popup resize to stay above the soft keyboard.
        newForderPopWindow
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        backgroundAlpha(0.5f);
        newForderPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        tvNewReTitle.setText(R.string.new_folder);
        newForderPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
        // 设置PopupWindow的弹出和消失效果
        newForderPopWindow.showAtLocation(tvSelect, Gravity.BOTTOM, 0, 0);
    }

    private void showKeyBoard() {
        // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown;
        // posting with no delay runs the toggle after the current event has been handled.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 0);

    }

    /**
     * Shows the given folder in the picker, creating the adapter on first use; this relies on
     * lvPath, which only showDestPathPopWindow sets.
     */
    public void jumpToFileVp1(FileItem fileItem) {
        if (popwindowFileItemAdapter == null) {
            popwindowFileItemAdapter = new HLUpLoadFileListViewAdapter(
                    fileItem, mActivity, mFlowLayout);
            lvPath.setAdapter(popwindowFileItemAdapter);
        } else {
            popwindowFileItemAdapter.setData(fileItem);
        }
    }

    @Override
    public void onBackParent(FileItem tab) {
        // When the tab has a parent, both the list and the breadcrumb move up to it; at the root,
        // the picker leaves checkbox mode and hides the breadcrumb.
        if (tab.getParent() != null) {
            jumpToFileVp1(tab.getParent());
            mFlowLayout.back2Parent(tab.getParent());
        } else {
            popwindowFileItemAdapter.setCheckboxMode(false);
            mFlowLayout.setVisibility(View.GONE);
        }

    }

    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole activity window: 1 is fully opaque and 0.5 dims it while a
        // popup is open.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mActivity.getWindow().setAttributes(lp);
    }


    @Override
    public void onTabClick(FileItem tab) {
        // A breadcrumb tap shows the tapped folder in the picker list.
        jumpToFileVp1(tab);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false only after the active adapter has stepped up one folder. It returns true
        // for any other key, or when the adapter is null or has no parent, and in that last case
        // the active adapter reference is also set to null.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isSearch) {
                if (searchUploadFileItemListViewAdapter != null && searchUploadFileItemListViewAdapter.hasParent()) {
                    searchUploadFileItemListViewAdapter.backToParent();
                    return false;
                } else {
                    searchUploadFileItemListViewAdapter = null;
                    return true;
                }
            } else {
                if (hlUploadFileItemListViewAdapter != null && hlUploadFileItemListViewAdapter.hasParent()) {
                    hlUploadFileItemListViewAdapter.backToParent();
                    return false;
                } else {
                    hlUploadFileItemListViewAdapter = null;
                    return true;
                }
            }
        } else {
            return true;
        }


    }

}
