/*
 * Shows transfer tasks on three tabs (downloads, uploads and finished transfers), each backed by a
 * pager whose root view sits in a ViewPager with a tab indicator. A broadcast receiver picks up
 * task counts and relays them to a main-thread handler, which rewrites the upload and download tab
 * titles. The edit button toggles checkbox mode on the adapter of the current tab, and the Back
 * key goes either to the finished tab's pager or closes the activity. Tab positions 0, 1 and 2 are
 * fixed by the order in initData and assumed by the title updates, the edit toggle and the key
 * handling.
 */
package com.bellafen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.nas.kingfast.R;
import com.calberio.task.TaskType;
import com.bellafen.adapter.HLTaskListAdapter;
import com.bellafen.adapter.HLTransferFinishedAdapter;
import com.bellafen.fragment.base.BasePager;
import com.bellafen.pager.FinishPager;
import com.bellafen.pager.UploadPager;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class TransferActivity extends FragmentActivity implements View.OnClickListener{
    private Intent intent;
    private ViewPager vpPager;
    private List<BasePager> transferPagerList = new ArrayList<BasePager>();
    private UploadPager mPager;
    private TextView tvSelect;
    private TextView tvEdit;
    private ImageView ivBack;
    private TabPageIndicator indicator;
    private List<String> listTab = new ArrayList<String>();
    private HLTransferFinishedAdapter finishedAdapter ;
    private HLTaskListAdapter transferAdapter;

    /**
     * Indexes the pager list by the ViewPager position, which relies on both using the same order.
     */
    public BasePager getCurrentPager() {
        return this.transferPagerList.get(vpPager.getCurrentItem());
    }

    public void setCurrentPager(int tabId) {
        vpPager.setCurrentItem(tabId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_transfer);

        // The receiver runs on the main thread, so onReceive cannot fire before onCreate has
        // finished setting up the adapter.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calberio.transferService");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int taskCount = intent.getIntExtra("totalTaskCount", 0);//所有任务
                int uploadTaskCount = intent.getIntExtra("uploadTaskCount", 0);//上传
                int downLoadTaskCount = intent.getIntExtra("downloadTaskCount", 0);//下载
                // Upload counts go out as what 2 and download counts as what 3; a missing extra
                // counts as 0, which resets that tab title.
                Message msgUpload = tHandler.obtainMessage(2, Integer.valueOf(uploadTaskCount));
                Message msgDownLoad = tHandler.obtainMessage(3, Integer.valueOf(downLoadTaskCount));
                // The upload message must be sent first, because case 3 of the handler reuses the
                // adapter reference that case 2 stores.
                tHandler.sendMessage(msgUpload);
                tHandler.sendMessage(msgDownLoad);
            }
        }, filter);

        // initView must run first, since initData uses the ViewPager and indicator it looks up.
        initView();
        initData();
    }


    public TextView getTvEdit() {
        return tvEdit;
    }

    private void initData() {
        // Titles share positions with the pagers added below: 0 download, 1 upload, 2 finished.
        listTab.add(getResources().getString(R.string.download_list));
        listTab.add(getResources().getString(R.string.upload_list));
        listTab.add(getResources().getString(R.string.downloaded_list));

        transferPagerList.add(new UploadPager(this,TaskType.TASK_TYPE_SMB_DOWNLOAD));
        transferPagerList.add(new UploadPager(this,TaskType.TASK_TYPE_SMB_UPLOAD));
        transferPagerList.add(new FinishPager(this));
        vpPager.setAdapter(new TransferViewPagerAdapter());
        // The indicator is bound after the adapter is set, so it can read the three titles.
        indicator.setViewPager(vpPager);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    private void initView() {
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        vpPager = (ViewPager) findViewById(R.id.vp_ViewPager);
        tvSelect = (TextView) findViewById(R.id.tv_select);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvEdit = (TextView) findViewById(R.id.tv_edit);

        tvSelect.setText(R.string.transfer_tab);
        tvEdit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)  {
        switch (view.getId()) {
            case R.id.iv_back: //返回
                finish();
                break;
            case R.id.tv_edit: //编辑
                showDeleteView();
                break;
        }
    }

    private void showDeleteView() {
        // Positions 0 and 1 hold UploadPager instances and 2 holds a FinishPager, so the casts
        // depend on the order in initData; each press flips checkbox mode on that tab's adapter.
        if(vpPager.getCurrentItem() == 0 || vpPager.getCurrentItem() == 1 ){

            UploadPager up = (UploadPager) getCurrentPager();
            transferAdapter = up.gethlTaskListAdapter();

            if(!transferAdapter.isCheckboxMode()) {
                transferAdapter.setCheckboxMode(true);
            } else {
                transferAdapter.setCheckboxMode(false);
            }

        } else if (vpPager.getCurrentItem() == 2) {
            FinishPager fp = (FinishPager) getCurrentPager();
            finishedAdapter = fp.gethlFinishedAdapter();
            if(!finishedAdapter.isCheckboxMode()) {
                finishedAdapter.setCheckboxMode(true);
            } else {
                finishedAdapter.setCheckboxMode(false);
            }

        }

    }

    /**
     * Shows each pager's prebuilt root view instead of building views, and uses the view itself as
     * the page key, so isViewFromObject compares by identity.
     */
    class TransferViewPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return transferPagerList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            BasePager basePager = transferPagerList.get(position);
            View mRootView = basePager.mRootView;
            // The same root view is added again whenever the page is re-created; destroyItem
            // removes it, so it has no parent when it is added back.
            container.addView(mRootView);
            return mRootView;

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        /**
         * Replaces the title at the given position and makes the indicator redraw its tabs.
         */
        public void setPagerTitle(String title,int position) {
            listTab.set(position,title);
            indicator.notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return listTab.get(position);
        }
    }
    /**
     * Created on the main thread, so the title and label updates below run on the UI thread.
     */
    private Handler tHandler = new Handler(){

        // Set by case 2 and reused by case 3, so a download count is applied only after at least
        // one upload count has been handled.
        private TransferViewPagerAdapter adapter;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Cases 0 and 1 restore the Edit label; case 0 also turns off checkbox mode on the
                // finished list.
                case 0://字段隐藏
                    finishedAdapter.setCheckboxMode(false);
                    tvEdit.setText(R.string.edit);
                    break;

                case 1://字段隐藏
                    tvEdit.setText(R.string.edit);
                    break;
                case 2://上传
                    int taskCount = (int)msg.obj;
                    adapter = ((TransferViewPagerAdapter)vpPager.getAdapter());
                        // A count of 3 gives the upload label followed by "(3)", and 0 gives the
                        // label plus a space; a negative count leaves the title unchanged.
                        if(taskCount > 0){
                            adapter.setPagerTitle(getResources().getString(R.string.upload_list)+"("+taskCount+")",1);
                        } else if(taskCount == 0){
                            adapter.setPagerTitle(getResources().getString(R.string.upload_list)+" ",1);
                        }
                    break;
                case 3://下载
                    taskCount = (int)msg.obj;
                    if(taskCount > 0){
                        adapter.setPagerTitle(getResources().getString(R.string.download_list)+"("+taskCount+")",0);
                    } else if(taskCount == 0){
                        adapter.setPagerTitle(getResources().getString(R.string.download_list)+" ",0);
                    }
                    break;
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On the finished tab, FinishPager decides how every key is handled. On the other tabs the
        // Back key closes the activity.
        if (vpPager.getCurrentItem() == 2) {
            FinishPager fp = (FinishPager) getCurrentPager();
            if (fp instanceof FinishPager) {
                return fp.onKeyDown(keyCode, event);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }

        // Keys not handled above are reported as not consumed, including Back after finish has
        // been called.
        return false;
    }
}
