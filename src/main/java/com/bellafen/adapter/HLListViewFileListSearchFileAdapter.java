/*
 * Binds a flat list of FileItem entries to file-list rows showing name, modified date and, for
 * files only, a formatted size, plus a dot icon that passes its row's item to
 * setCheckboxModeWithObj. It fills in the hooks of HLBaseFileItemWithHeaderAndBottomAdapter: the
 * row view, the preview icon and checkbox lookups, and the intents for the contact and cut-to
 * screens. Objects handed to those screens are stored through ParamsCached.putPrams, and only the
 * returned key travels in the intent. refresh() puts the pull-to-refresh list into its refreshing
 * state on the UI thread, and only does so when the list view was given to the constructor.
 */
package com.bellafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberio.Disk;
import com.calberio.HlinkCallBack;
import com.calberio.adapter.HLBaseFileItemWithHeaderAndBottomAdapter;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.utils.FileType;
import com.calberio.utils.ParamsCached;
import com.bellafen.activity.ContactActivity;
import com.bellafen.activity.CutToActivity;
import com.bellafen.activity.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class HLListViewFileListSearchFileAdapter extends HLBaseFileItemWithHeaderAndBottomAdapter{
    HlinkCallBack hcb;
    private PullToRefreshListView listview;
    public HLListViewFileListSearchFileAdapter(Context context) {
        super(context);
    }

    public HLListViewFileListSearchFileAdapter(
            FileItem rootFileItem, Context context) {
        super(rootFileItem, context);
    }
    public HLListViewFileListSearchFileAdapter(FileItem rootFileItem,
                                               Context context, FileType fileType) {
        super(rootFileItem, context, fileType);
    }

    public HLListViewFileListSearchFileAdapter(FileItem rootFileItem,
                                               Context context,View ParentView,FileType fileType) {
        super(rootFileItem, context, ParentView,fileType);
    }

    public HLListViewFileListSearchFileAdapter(FileItem rootFileItem,
                                               Context context,View parentViewforPopWindow,View view) {
        super(rootFileItem, context, parentViewforPopWindow);
    }
    public HLListViewFileListSearchFileAdapter(
            List<FileItem> list, Context context) {
        super(list, context);
    }
    /**
     * Only this constructor keeps the list view in this class. With any other
     * constructor, listview stays null, so refresh() does nothing.
     */
    public HLListViewFileListSearchFileAdapter(List<FileItem> rootFileItems,Context context,View parentViewforPopWindow,View view) {
        // The cast assumes the passed view is a PullToRefreshListView; any other view type throws
        // ClassCastException while the adapter is being built.
        super(rootFileItems, context, parentViewforPopWindow);
        this.listview = (PullToRefreshListView) view;
    }

    public void setListFileItemOnClickCallBack(HlinkCallBack hcb) {
        this.hcb = hcb;
    }

    /**
     * When true, rows hide the dot even outside checkbox mode; change it through setHideDot so
     * visible rows are rebound.
     */
    private boolean isHideDot = false;

    @Override
    public View getCoustomView(int position, View convertView, ViewGroup parent) {
        // View-holder pattern: child views are looked up once when a row is inflated, and the
        // holder is tagged on the row so recycled rows skip findViewById.
        HLFileListHolder fileHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.listview_item_file_list, null);
            fileHolder = new HLFileListHolder();
            fileHolder.fileIcon = (ImageView) convertView
                    .findViewById(R.id.file_icon);
            fileHolder.fileName = (TextView) convertView
                    .findViewById(R.id.file_name);
            fileHolder.fileDate = (TextView) convertView
                    .findViewById(R.id.file_date);
            fileHolder.fileSize = (TextView) convertView
                    .findViewById(R.id.file_size);
            fileHolder.right_img = (ImageView) convertView
                    .findViewById(R.id.right_img);
            fileHolder.ivDot = (ImageView) convertView
                    .findViewById(R.id.iv_dot);
            convertView.setTag(fileHolder);

        } else {
            fileHolder = (HLFileListHolder) convertView.getTag();
        }

        // Items are cast to FileItem, so the backing list must hold only FileItem objects.
        final FileItem fileItem = (FileItem) getList().get(position);
        fileHolder.right_img.setVisibility(View.GONE);
        // Rows are recycled, so visibility is set in both branches; otherwise a file row reusing a
        // directory row would keep its size hidden.
        if (fileItem.isDir()) {
            fileHolder.fileSize.setVisibility(View.GONE);
        } else {
            fileHolder.fileSize.setVisibility(View.VISIBLE);
            String formatStr = Disk.convertFileSize(fileItem.getSize());
            fileHolder.fileSize.setText(formatStr);
        }

        // lastModified is boxed and formatted by the base class's transferLongToDate.
        fileHolder.fileDate.setText(transferLongToDate(Long.valueOf(fileItem
                .lastModified())));
        fileHolder.fileName.setText(fileItem.getName());
        // The dot shows only when checkbox mode is off and isHideDot is false; in either other
        // case it is hidden.
        if (isCheckboxMode()) {
            fileHolder.ivDot.setVisibility(View.GONE);
        } else {
            if(isHideDot) {
                fileHolder.ivDot.setVisibility(View.GONE);
            }else {
                fileHolder.ivDot.setVisibility(View.VISIBLE);
                // The listener is replaced on every bind, so a recycled dot always acts on the
                // item now shown in its row, captured through the final fileItem.
                fileHolder.ivDot.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        setCheckboxModeWithObj(fileItem);
                        
                    }
                });
            }
        }
        return convertView;
    }
    public void setHideDot(boolean hideDot) {
        this.isHideDot = hideDot;
        // reloadData rebinds rows so the new dot state takes effect at once.
        reloadData();
    }

    @Override
    public ImageView getPreviewIcon(int position, View convertView,
            ViewGroup parent) {
        // Relies on the holder tag set in getCoustomView, so convertView must be a row that method
        // built.
        HLFileListHolder fileHolder = (HLFileListHolder) convertView.getTag();
        return fileHolder.fileIcon;
    }

    @Override
    public CheckBox getCheckBox(int position, View convertView,
            ViewGroup parent) {
        // The checkbox is not cached in the holder and is looked up on each call.
        return (CheckBox) convertView.findViewById(R.id.file_checkbox);
    }

    @Override
    public Intent getContactIntent(FileItem contactFileItem) {
        // The item itself is cached and the intent carries only its key under "fileItem"; the
        // receiving screen must read the item back with that key.
        String key = ParamsCached.putPrams(contactFileItem);
        Intent it = new Intent(context, ContactActivity.class);
        it.putExtra("fileItem", key);
        return it;
    }

    @Override
    public void setNomalConvertViewOnClickProcess(int position,
            View convertView, ViewGroup parent) {
        super.setNomalConvertViewOnClickProcess(position, convertView, parent);
    }

    @Override
    public Intent getCutToActivityIntent() {
        Intent intent = new Intent(context, CutToActivity.class);
        // addAll copies the checked entries into a new list, so later checks or unchecks do not
        // change the list that is cached.
        List cList = new ArrayList<FileItem>();
        cList.addAll(getCheckedList());
        String prams = ParamsCached.putPrams(cList);
        intent.putExtra("checkList", prams);
        // The cast throws ClassCastException unless this adapter's context is a SearchActivity;
        // the activity is cached and its key is sent as "search_activity".
        String searchActivity = ParamsCached.putPrams((SearchActivity)context);
        intent.putExtra("search_activity",searchActivity);
        return intent;
    }
    @Override
    public void refresh() {
        // setRefreshing touches a view, so it is posted through runOnUIThread; listview is null
        // unless the list-and-view constructor was used.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (listview != null) {
                    listview.setRefreshing();
                }
            }
        });
    }
}
