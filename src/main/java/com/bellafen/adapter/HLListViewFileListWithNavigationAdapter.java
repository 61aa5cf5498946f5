/*
 * Binds FileItem entries to file-list rows, showing name, date, size for files only, and a dot
 * that passes its row's item to setCheckboxModeWithObj. It also links the list to a FlowLayout of
 * navigation tabs. A tap on a directory row adds that directory as a tab and reports it through an
 * optional HlinkCallBack, and then the base class's normal click handling runs. The tab step needs
 * the FlowLayout, which only the two constructors taking a View supply. Objects sent to the
 * contact and cut-to screens are stored through ParamsCached.putPrams, and only their keys go into
 * the intents.
 */
package com.bellafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.Disk;
import com.calberio.HlinkCallBack;
import com.calberio.adapter.HLBaseFileItemWithHeaderAndBottomAdapter;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.utils.FileType;
import com.calberio.utils.ParamsCached;
import com.bellafen.activity.ContactActivity;
import com.bellafen.activity.CutToActivity;
import com.bellafen.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class HLListViewFileListWithNavigationAdapter extends HLBaseFileItemWithHeaderAndBottomAdapter {
    HlinkCallBack hcb;

    public HLListViewFileListWithNavigationAdapter(Context context) {
        super(context);
    }

    public HLListViewFileListWithNavigationAdapter(FileItem rootFileItem,
                                                   Context context) {
        super(rootFileItem, context);
    }
    public HLListViewFileListWithNavigationAdapter(FileItem rootFileItem,
                                                   Context context, FileType fileType) {
        super(rootFileItem, context, fileType);
    }

    public HLListViewFileListWithNavigationAdapter(FileItem rootFileItem,
                                                   Context context, View ParentView, FileType fileType) {
        super(rootFileItem, context, ParentView, fileType);
    }

    public HLListViewFileListWithNavigationAdapter(FileItem rootFileItem,
                                                   Context context, View parentViewforPopWindow, View view) {
        super(rootFileItem, context, parentViewforPopWindow);
        // The cast assumes the passed view is a FlowLayout; any other type throws
        // ClassCastException here.
        this.view = (FlowLayout) view;
    }

    public HLListViewFileListWithNavigationAdapter(
            List<FileItem> list, Context context) {
        super(list, context);
    }

    public HLListViewFileListWithNavigationAdapter(List<FileItem> rootFileItems,
                                                   Context context, View parentViewforPopWindow, View view) {
        super(rootFileItems, context, parentViewforPopWindow);
        this.view = (FlowLayout) view;
    }

    public void setListFileItemOnClickCallBack(HlinkCallBack hcb) {
        this.hcb = hcb;
    }

    private boolean isHideDot = false;
    /**
     * Tab bar for directory navigation; null unless a View-taking constructor was used, in which
     * case tabs are skipped on click.
     */
    private FlowLayout view;

    @Override
    public View getCoustomView(int position, View convertView, ViewGroup parent) {
        HLFileListHolder fileHolder = null;
        // Inflate and look up child views only for new rows; recycled rows get their holder back
        // from the tag.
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

        final FileItem fileItem = (FileItem) getList().get(position);
        fileHolder.right_img.setVisibility(View.GONE);
        // Set visibility in both branches because rows are recycled: a file row reusing a
        // directory row would otherwise keep its size hidden.
        if (fileItem.isDir()) {
            fileHolder.fileSize.setVisibility(View.GONE);
        } else {
            fileHolder.fileSize.setVisibility(View.VISIBLE);
            String formatStr = Disk.convertFileSize(fileItem.getSize());
            fileHolder.fileSize.setText(formatStr);
        }

        fileHolder.fileDate.setText(transferLongToDate(Long.valueOf(fileItem
                .lastModified())));
        fileHolder.fileName.setText(fileItem.getName());
        // The dot shows only when checkbox mode is off and isHideDot is false.
        if (isCheckboxMode()) {
            fileHolder.ivDot.setVisibility(View.GONE);
        } else {
            if(isHideDot) {
                fileHolder.ivDot.setVisibility(View.GONE);
            }else {
                fileHolder.ivDot.setVisibility(View.VISIBLE);
                // Re-set on each bind so a recycled row's dot acts on the item it now shows.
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
        // Rebinds rows so the changed dot visibility shows immediately.
        reloadData();
    }

    @Override
    public ImageView getPreviewIcon(int position, View convertView,
                                    ViewGroup parent) {
        HLFileListHolder fileHolder = (HLFileListHolder) convertView.getTag();
        return fileHolder.fileIcon;
    }

    @Override
    public CheckBox getCheckBox(int position, View convertView,
                                ViewGroup parent) {
        // Looked up on each call rather than cached in the holder.
        return (CheckBox) convertView.findViewById(R.id.file_checkbox);
    }

    @Override
    public Intent getContactIntent(FileItem contactFileItem) {
        // The intent carries only the cache key under "fileItem"; the item itself stays in
        // ParamsCached.
        String key = ParamsCached.putPrams(contactFileItem);
        Intent it = new Intent(context, ContactActivity.class);
        it.putExtra("fileItem", key);
        return it;
    }

    @Override
    public void setNomalConvertViewOnClickProcess(int position,
                                                  View convertView, ViewGroup parent) {
        final FileItem fileItem = (FileItem) getList().get(position);
        // Only directories add a tab; files go straight to the base click handling below.
        if (fileItem.isDir()) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if(view != null)
                        view.addTab(fileItem);
                }
            });
        }
        // The callback is optional and, when set, receives only directory items, run through
        // runOnUIThread.
        if (hcb != null) {
            if (fileItem.isDir()) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        hcb.success(fileItem);
                    }
                });
            }
        }
        // Base click handling runs for every row, after the tab and callback steps have been
        // posted.
        super.setNomalConvertViewOnClickProcess(position, convertView, parent);
    }

    @Override
    public Intent getCutToActivityIntent() {
        Intent intent = new Intent(context, CutToActivity.class);
        // The checked entries are copied into a new list before caching, and only that list's key
        // is sent as "checkList".
        List cList = new ArrayList<FileItem>();
        cList.addAll(getCheckedList());
        String prams = ParamsCached.putPrams(cList);
        intent.putExtra("checkList", prams);
        return intent;
    }

}
