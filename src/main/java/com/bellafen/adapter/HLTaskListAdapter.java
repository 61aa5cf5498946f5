/*
 * Binds transfer tasks to rows of a list, each row showing the task's name, a preview icon, a
 * progress bar, a percentage, transferred/total size and a state icon. Rows are reused through a
 * TransferHolder kept in the view's tag, and the holder's task field records which task the row
 * currently shows. Each bind registers an Observer on the task whose updates are posted to the UI
 * thread and dropped once the row shows another task. Outside checkbox mode a tap pauses, resumes
 * or opens the finished result, and a long press enters checkbox mode. In checkbox mode taps edit
 * the base adapter's checked set, and the bottom popup's delete entry acts on that set.
 */
package com.bellafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calberio.Disk;
import com.calberio.HlinkCallBack;
import com.calberio.adapter.HLBaseFileItemCoutomBottomAdapter;
import com.calberio.callback.PlayCallBack;
import com.calberio.file.FileItem;
import com.calberio.file.LocalFileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.task.Task;
import com.calberio.task.TaskState;
import com.calberio.task.TaskType;
import com.calberio.utils.HLToastUtil;
import com.calberio.utils.ParamsCached;
import com.bellafen.activity.ContactActivity;
import com.bellafen.activity.TransferActivity;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class HLTaskListAdapter extends HLBaseFileItemCoutomBottomAdapter
{

	HlinkCallBack hcb;

	public HLTaskListAdapter(List list, Context context,
			View parentViewforPopwindow)
	{
		super(list, context, parentViewforPopwindow);
	}

	public HLTaskListAdapter(List list, Context context)
	{
		super(list, context);
	}

	public void setListFileItemOnClickCallBack(HlinkCallBack hcb)
	{

		this.hcb = hcb;
	}

	/**
	 * Every row is built by getCoustomView, so all binding and listener setup happens there.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getCoustomView(position, convertView, parent);

	}

	@Override
	public View getCoustomView(int position, View convertView, ViewGroup parent)
	{
		TransferHolder th;
		// With a fresh row the views are looked up once and cached in a holder; a recycled row
		// reuses the holder from its tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.transfer_list_item,
					null);
			th = new TransferHolder();
			th.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			th.ivState = (ImageView) convertView.findViewById(R.id.iv_state);
			th.progress = (ProgressBar) convertView
					.findViewById(R.id.progress);
			th.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			th.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			th.tvSize = (TextView) convertView
					.findViewById(R.id.tv_transfer_size);
			convertView.setTag(th);
		} else {
			th = (TransferHolder) convertView.getTag();
		}
		final Task task = (Task) getItem(position);
		// Set before the observer is added, so an observer left from an earlier bind of this view
		// sees a different task and detaches.
		th.task = task;

		CheckBox checkBox = getCheckBox(position, convertView, parent);
		playService.getFileItemPreView(context, task.getSrcFileItem(),
				th.ivIcon);
		th.tvName.setText(task.getTransferName());
		// The observer removes itself at the first update that arrives after the row has been
		// rebound to a different task.
		task.addObserver(new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				if (th.task != task) {
					observable.deleteObserver(this);
					return;
				}
				// The notify argument is cast to Task.TaskInfo, so the task must pass one when it
				// notifies.
				final Task.TaskInfo info = (Task.TaskInfo) data;
				runOnUIThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Checked again because the row can be rebound between posting this
						// Runnable and running it.
						if (th.task != task) {
							return;
						}
						th.progress.setProgress(info.getProgress());
						// Text is the task's whole percent, e.g. 42 gives "42%"; the size line
						// joins the two converted sizes with "/".
						th.tvState.setText(task.getProgress() + "%");
						th.tvSize.setText(Disk.convertFileSize(task
								.getTransferSize())
								+ "/" + Disk.convertFileSize(task.getTotalSize()));
						// The state icon shows what a tap will do: a running task shows pause, a
						// paused one shows start. A finished task is forced to 100 whatever info
						// reports, and an error replaces the size text.
						switch (info.getState()) {
						case TASK_STATE_WAITING:
							th.ivState.setImageResource(R.drawable.ic_tasklist_wait);
							break;

						case TASK_STATE_RUNNING:
							th.ivState
									.setImageResource(R.drawable.ic_tasklist_pause);
							break;

						case TASK_STATE_PAUSE:
							th.ivState
									.setImageResource(R.drawable.ic_tasklist_start);
							break;

						case TASK_STATE_FINISH:
							th.progress.setProgress(100);
							th.tvState.setText("100%");
							th.ivState
									.setImageResource(R.drawable.ic_file_list_selected);
							break;

						case TASK_STATE_ERROR:
							th.tvSize.setText(R.string.task_error);
							th.ivState
									.setImageResource(R.drawable.ic_tasklist_stop);
							break;
						}
					}
				});
			}
		});

		if (!isCheckboxMode()) {
			th.ivState.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Waiting or running tasks are paused; paused or failed tasks are restarted
					// and the row is redrawn at once without waiting for an observer update.
					switch (task.getStatus()) {
					case TASK_STATE_WAITING:
					case TASK_STATE_RUNNING:
						task.pause();
						break;
					case TASK_STATE_PAUSE:
					case TASK_STATE_ERROR:
						task.startTask(false);
						// The state is set to running right away, so the row and the next tap's
						// getStatus see running before the task reports anything.
						task.setState(TaskState.TASK_STATE_RUNNING);
						th.progress.setProgress(task.getProgress());
						th.tvState.setText(task.getProgress() + "%");
						th.ivState
								.setImageResource(R.drawable.ic_tasklist_pause);
						th.tvSize.setText(Disk.convertFileSize(task
								.getTransferSize())
								+ "/" + Disk.convertFileSize(task.getTotalSize()));
						reloadData();
						break;
					case TASK_STATE_FINISH:
						// Downloads open the local copy at the destination path plus "/" plus the
						// source name, e.g. "/sdcard/Download" and "a.mp4" give
						// "/sdcard/Download/a.mp4"; uploads open the source item.
						FileItem item = null;
						if (task.getType() == TaskType.TASK_TYPE_SMB_DOWNLOAD) {
							item = new LocalFileItem(task.getDestFileItem()
									.getPath()
									+ "/"
									+ task.getSrcFileItem().getName());
						} else if (task.getType() == TaskType.TASK_TYPE_SMB_UPLOAD) {
							item = task.getSrcFileItem();
						} else if (task.getType() == TaskType.TASK_TYPE_REMOTE_UPLOAD) {
							item = task.getSrcFileItem();
						} else if (task.getType() == TaskType.TASK_TYPE_REMOTE_DOWNLOAD) {
							item = new LocalFileItem(task.getDestFileItem()
									.getPath()
									+ "/"
									+ task.getSrcFileItem().getName());
						}

						// Directories switch the hosting TransferActivity to pager 2, so the
						// context must be that activity; files go to playService, and its finish
						// callback does nothing.
						if (item.isDir()) {
							((TransferActivity) context).setCurrentPager(2);
						} else {
							playService.play(context, item, new PlayCallBack()
							{
								@Override
								public void onFinished(Object obj)
								{
									return;
								}
							});
						}
						break;
					}
				}
			});
			/**
			 * 转成选择模式
			 */
			convertView
					.setOnLongClickListener(new View.OnLongClickListener()
					{

						@Override
						public boolean onLongClick(View v)

						{

							// A long press switches the list into checkbox mode with this task
							// preselected. Returning true consumes the event so no click follows.
							setCheckboxModeWithObj(task);
							return true;
						}
					});
		} else {
			th.ivState.setVisibility(View.GONE);
			checkBox.setVisibility(View.VISIBLE);
			// Tapping the row toggles the task's membership in the checked set.
			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (isChecked(task)) {
						removeCheckedItem(task);
					} else {
						addCheckedItem(task);
					}
				}
			});
			// This listener is attached before setChecked below, so a state change there calls add
			// or remove to match isChecked(task).
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked)
				{
					if (isChecked) {
						addCheckedItem(task);
					} else {
						removeCheckedItem(task);
					}
				}
			});
			if (isChecked(task)) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
		}
		return convertView;
	}

	/**
	 * Row view cache; task is the task the row is bound to and is compared by identity in
	 * observers.
	 */
	static class TransferHolder
	{
		public ImageView ivIcon;
		public TextView tvName;
		public TextView tvSize;
		public ImageView ivState;
		public ProgressBar progress;
		public TextView tvState;
		public Task task;
	}

	/**
	 * No preview icon goes to the base adapter; getCoustomView loads previews into ivIcon itself.
	 */
	@Override
	public ImageView getPreviewIcon(int position, View convertView,
			ViewGroup parent)
	{
		return null;

	}

	/**
	 * The checkbox is looked up on each call, not cached in the holder.
	 */
	@Override
	public CheckBox getCheckBox(int position, View convertView, ViewGroup parent)
	{
		return (CheckBox) convertView.findViewById(R.id.file_checkbox);
	}

	@Override
	public Intent getContactIntent(FileItem contactFileItem)
	{
		// Only a key goes into the Intent; the file item stays in ParamsCached for the receiving
		// activity to fetch by that key.
		String key = ParamsCached.putPrams(contactFileItem);
		Intent it = new Intent(context, ContactActivity.class);
		it.putExtra("fileItem", key);
		return it;
	}

	/**
	 * Sets a click handler like the normal-mode one in getCoustomView, but reads the task from
	 * getList() by position and switches on getTaskState.
	 */
	@Override
	public void setNomalConvertViewOnClickProcess(final int position,
			View convertView, ViewGroup parent)
	{
		TransferHolder th;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.transfer_list_item,
					null);
			th = new TransferHolder();
			th.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			th.ivState = (ImageView) convertView.findViewById(R.id.iv_state);
			th.progress = (ProgressBar) convertView
					.findViewById(R.id.progress);
			th.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			th.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			th.tvSize = (TextView) convertView
					.findViewById(R.id.tv_transfer_size);
			convertView.setTag(th);
		} else {
			th = (TransferHolder) convertView.getTag();
		}
		final Task task = (Task) getList().get(position);
		

		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				TaskState taskState = task.getTaskState();
				switch (taskState) {
				
				// A waiting task is not matched here, so tapping it does nothing.
				case TASK_STATE_RUNNING:
					task.pause();
					break;
				case TASK_STATE_PAUSE:
					task.startTask(false);
					task.setState(TaskState.TASK_STATE_RUNNING);
					th.progress.setProgress(task.getProgress());
					th.tvState.setText(task.getProgress() + "%");
					th.ivState.setImageResource(R.drawable.ic_tasklist_pause);
					th.tvSize.setText(Disk.convertFileSize(task
							.getTransferSize())
							+ "/" + Disk.convertFileSize(task.getTotalSize()));
					reloadData();
					break;
				case TASK_STATE_FINISH:
					FileItem item = null;
					if (task.getType() == TaskType.TASK_TYPE_SMB_DOWNLOAD) {
						item = new LocalFileItem(task.getDestFileItem()
								.getPath()
								+ "/"
								+ task.getSrcFileItem().getName());
					} else if (task.getType() == TaskType.TASK_TYPE_SMB_UPLOAD) {
						item = task.getSrcFileItem();
					} else if (task.getType() == TaskType.TASK_TYPE_REMOTE_UPLOAD) {
						item = task.getSrcFileItem();
					} else if (task.getType() == TaskType.TASK_TYPE_REMOTE_DOWNLOAD) {
						item = new LocalFileItem(task.getDestFileItem()
								.getPath()
								+ "/"
								+ task.getSrcFileItem().getName());
					}

					if (item.isDir()) {
						((TransferActivity) context).setCurrentPager(2);
					} else {
						playService.play(context, item, new PlayCallBack()
						{
							@Override
							public void onFinished(Object obj)
							{
								return;
							}
						});
					}
					break;
				// A failed task is restarted without marking it running or redrawing the row.
				case TASK_STATE_ERROR:
					task.startTask(false);
					break;
				}
			}
		});
	}

	@Override
	public PopupWindow initBottom()
	{
		View view = View.inflate(context, R.layout.transfer_bottom, null);
		// Full-width, content-height popup whose only handled entry is delete.
		PopupWindow popWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout llDetele = (LinearLayout) view
				.findViewById(R.id.ll_delete);

		llDetele.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				List checkedList = getCheckedList();
				// With nothing checked a toast asks for a selection; otherwise the tasks are
				// removed from the transfer service, then from the list, and checkbox mode ends.
				if (checkedList.isEmpty()) {
					HLToastUtil.createToast(context, R.string.select_task);
				} else {
					transferService.removeTasks(checkedList);
					removeAllList(checkedList);
					setCheckboxMode(false);
				}
			}
		});
		return popWindow;
	}

}
