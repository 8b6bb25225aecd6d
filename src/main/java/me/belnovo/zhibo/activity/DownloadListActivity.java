/*
 * Lists every download task returned by the data source, with device storage totals above the
 * list, and refreshes the visible rows once per second while the screen is started.
 * loadDownloadList fills the adapter asynchronously and starts the refresh timer. Both row binding
 * and each timer tick go through updateItemStatus, which reads the task's status from the data
 * source and its live percentage from the task manager. A tap pauses, resumes, retries or plays a
 * task depending on its state. A long press opens a delete menu at the last touch point. The timer
 * is a self-reposting Handler runnable gated by timerRunning.
 */
package me.belnovo.zhibo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.activity.base.BaseActivity;
import me.belnovo.zhibo.adapter.base.SimpleItemAdapter;
import me.belnovo.zhibo.adapter.base.SparseViewHolder;
import me.belnovo.zhibo.bean.db.EpiDownloadTaskDBBean;
import me.belnovo.zhibo.download.ItemContextMenu;
import me.belnovo.zhibo.download2.EpiDownloadTaskDataSource;
import me.belnovo.zhibo.download2.EpiDownloadTaskManager;
import me.belnovo.zhibo.model.TvControl;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.utils.MainThreadUtils;

/**
 * 下载列表<br/>
 */
public class DownloadListActivity extends BaseActivity {

	private TextView storageText;
	private ProgressBar storageProgress;
	private ListView listView;
	private View emptyView;
	/**
	 * Created in initViews; loadDownloadList logs and returns while this is still null, so the
	 * list only loads once initViews has run.
	 */
	private DownloadAdapter downloadAdapter;

	/** listView长按事件中需要的位置信息 */
	private float touchRawY, touchRawX;
	/**
	 * Entries for the long-press menu; initViews adds a single delete entry, and the click handler
	 * deletes whichever index is chosen.
	 */
	private List<String> menuItems = new ArrayList<>();
	/**
	 * Carries the refresh timer's posts; stopTimer clears every pending callback and message on
	 * it, not only the timer's.
	 */
	private Handler handler = new Handler();

	/**
	 * Set from startTimer until stopTimer; while true, further startTimer calls are ignored and
	 * the running runnable keeps reposting itself.
	 */
	private boolean timerRunning = false;

	public static void start(Context context) {
		context.startActivity(new Intent(context, DownloadListActivity.class));
	}

	/**
	 * Resets the row to its in-progress look, then styles it by status: paused, network-error and
	 * failed rows keep partial progress in the failed bar style, and completed rows swap the bar
	 * for the play button and file size; callers catch what it throws.
	 */
	private void updateItemStatus(EpiDownloadTaskDBBean task, TextView text1, TextView text2, ProgressBar pb, View playBtn) throws Exception {
		pb.setVisibility(View.VISIBLE);
		// Reset on every call because a reused row may still carry the failed drawable from a task
		// shown earlier.
		pb.setProgressDrawable(getResources().getDrawable(R.drawable.download_list_progressbar));
		text2.setVisibility(View.INVISIBLE);
		text1.setVisibility(View.VISIBLE);
		text1.setTextColor(0xff898989);
		playBtn.setVisibility(View.INVISIBLE);
		EpiDownloadTaskDataSource db = EpiDownloadTaskDataSource.getInstance();
		// Status is read again for every bind and timer tick, so the row follows the stored task
		// state rather than the copy held by the adapter.
		int status = db.getDownloadStatus(task.getSecId(), task.getProgramId(), task.getTypeId());
		if (status == 6) {
			// 已暂停
			text1.setText("已暂停");
			text1.setTextColor(0xffff7777);
			int percent = EpiDownloadTaskManager.getInstance().getTaskProgress(task);
			// Live progress is preferred only when above zero, e.g. a live 0 with a stored 40
			// shows 40, while a live 55 shows 55.
			pb.setProgress(percent <= 0 ? task.getPercent() : percent);
			pb.setProgressDrawable(getResources().getDrawable(R.drawable.download_list_progressbar_failed));
		} else if (status == 4) {
			// 下载完成
			text1.setText(String.format("下载完成   %s", getQualityName(task.getQuality())));
			pb.setVisibility(View.INVISIBLE);
			playBtn.setVisibility(View.VISIBLE);
			text2.setVisibility(View.VISIBLE);
			// Bytes are shown as megabytes by dividing by 1024 twice.
			text2.setText(String.format("%sMB", task.getFile_size() / 1024 / 1024));
		} else if (status == 2) {
			// 开始下载
			text1.setText("开始下载");
			pb.setProgress(EpiDownloadTaskManager.getInstance().getTaskProgress(task));
		} else if (status == 3 || status == 2) {
			// 正在下载
			text1.setText("正在下载");
			pb.setProgress(EpiDownloadTaskManager.getInstance().getTaskProgress(task));
		} else if (status == 1) {
			// 等待下载
			text1.setText("等待下载");
			pb.setProgress(EpiDownloadTaskManager.getInstance().getTaskProgress(task));
		} else if (status == 7) {
			// Network errors keep partial progress like a paused task and use the same failed
			// styling.
			text1.setText("网络异常");
			text1.setTextColor(0xffff7777);
			int percent = EpiDownloadTaskManager.getInstance().getTaskProgress(task);
			pb.setProgress(percent <= 0 ? task.getPercent() : percent);
			pb.setProgressDrawable(getResources().getDrawable(R.drawable.download_list_progressbar_failed));
		} else {
			// 其它状态均显示为下载失败
			text1.setText("下载失败");
			text1.setTextColor(0xffff7777);
			int percent = EpiDownloadTaskManager.getInstance().getTaskProgress(task);
			pb.setProgress(percent <= 0 ? task.getPercent() : percent);
			pb.setProgressDrawable(getResources().getDrawable(R.drawable.download_list_progressbar_failed));
		}
	}

	/** 加载下载列表 */
	private void loadDownloadList() {
		if (this.downloadAdapter == null) {
			LogUtils.logError("DownloadListActivity", "mDownloadAdapter == null");
			return;
		}
		// On success the whole list is replaced and polling starts; this is harmless if onStart
		// already started it, since a second startTimer call is ignored. A null result or a
		// failure leaves the list as it was.
		EpiDownloadTaskDataSource.getInstance().queryAllTasks(new EpiDownloadTaskDataSource.TaskListCallback<List<EpiDownloadTaskDBBean>>() {
			@Override
			public void onSuccess(List<EpiDownloadTaskDBBean> result) {
				if (result != null) {
					DownloadListActivity.this.downloadAdapter.replaceAll(result);
					startStatusRefresh();
				} else {
					LogUtils.logError("DownloadListActivity", "result = null");
				}
			}

			@Override
			public void onFailure(int code, String errMsg) {

			}
		});
	}

	/**
	 * Runs runnable after delay milliseconds and then again every delay milliseconds, e.g. 1000
	 * gives ticks at roughly 1s, 2s, 3s; only one chain can run at a time.
	 */
	public void startTimer(final int delay, final Runnable runnable) {
		if (runnable == null) {
			LogUtils.logError("DownloadListActivity", "timer error: runable = null");
			return;
		}
		// 如果Timer已经在运行，只有调用stopTimer后才能再次启动，否则不起作用
		if (this.timerRunning) {
			LogUtils.logDebug("DownloadListActivity", "timer already running...");
			return;
		}
		timerRunning = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				runnable.run();
				// 直到被stopTimer停掉为止
				if (timerRunning) {
					// Reposting this same runnable keeps a single chain; stopTimer both clears the
					// flag and removes the pending post, so the chain ends even between ticks.
					handler.postDelayed(this, delay);
				} else {
					LogUtils.logDebug("DownloadListActivity", "mHandler = null, stop timer");
				}
			}
		}, delay);
	}

	/**
	 * Maps the quality ids 0, 1 and 2 from the episode screen's popup to their labels; any other
	 * value yields an empty string.
	 */
	public String getQualityName(int value) {
		String str = "";
		switch (value) {
		case 0:
			str = "标清";
			break;
		case 1:
			str = "高清";
			break;
		case 2:
			str = "超清";
			break;
		}
		return str;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_list);
		setTitle("我的下载");
		loadDownloadList();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts polling on return to the foreground because onStop stopped it.
		startStatusRefresh();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopTimer();
	}
	
	@Override
	protected void initViews(View view) {
		this.downloadAdapter = new DownloadAdapter();
		this.listView = (ListView) findView(R.id.dl_listview);
		this.listView.setAdapter(downloadAdapter);
		this.menuItems.add("删除");
		this.storageText = (TextView) findView(R.id.dl_available_storage_tv);
		// Storage figures come in megabytes and are shown as gigabytes with two decimals, e.g.
		// 65536 MB shows 64.00GB.
		this.storageText.setText(String.format("总空间%.2fGB,可用空间%.2fGB", DeviceUtils.getTotalStorageMb() / 1024f, DeviceUtils.getAvailableStorageMb() / 1024f));
		this.storageProgress = (ProgressBar) findView(R.id.dl_available_storage_progress);
		// The bar shows the used share: with 64000 MB total and 16000 MB free, (1 - 0.25) * 100
		// gives 75.
		this.storageProgress.setProgress((int) ((1.0f - (float) DeviceUtils.getAvailableStorageMb() / DeviceUtils.getTotalStorageMb()) * 100));
		this.emptyView = findView(R.id.dl_tv_empty);
		this.listView.setEmptyView(this.emptyView);
	}

	@Override
	protected void initData() {
		// Records where the finger is so the long-press menu can open there; returning false lets
		// clicks and long presses still reach the list.
		this.listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchRawX = event.getRawX();
				touchRawY = event.getRawY();
				return false;
			}
		});
		// 单击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EpiDownloadTaskDBBean task = downloadAdapter.getBean(position);
				// Any task the manager reports as running is paused; only stopped tasks branch on
				// the status stored on the bean, and a stopped task in any other status is left
				// alone.
				if (!EpiDownloadTaskManager.getInstance().isStopped(task)) {
					// 停止正在运行的任务
					EpiDownloadTaskManager.getInstance().pauseTask(task);
				} else {
					if (task.getDownload_status() == 6) {
						// 继续被手动暂停的任务
						EpiDownloadTaskManager.getInstance().resumeTask(task);
					} else if (task.getDownload_status() == 5) {
						// 重试请求失败的任务
						EpiDownloadTaskManager.getInstance().retryFailedTask(task);
					} else if (task.getDownload_status() == 4) {
						// 对下载完成的任务执行播放
						PlayerActivity3.Companion.startProgram(DownloadListActivity.this, task.getProgramName(), task.getProgramId(), task.getTypeId(), task.getSecId());
					}
				}
			}
		});
		// 长按删除
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				ItemContextMenu itemContextMenu = new ItemContextMenu(view.getContext());
				// The menu is placed at the last recorded touch point, shifted 50dp to the left.
				itemContextMenu.show(view, position, touchRawX - DeviceUtils.dpToPx(50), touchRawY, menuItems, new ItemContextMenu.MenuActionListener() {
					@Override
					public boolean onItemLongClick(View anchorView, View itemView, int index) {
						return true;
					}

					@Override
					public void onMenuItemClick(View menuView, int itemId, int index) {
						// position is the row long-pressed when the menu opened; cancellation is
						// started asynchronously, then the list is reloaded from the data source's
						// sorted tasks on the main thread.
						EpiDownloadTaskDBBean task = downloadAdapter.getBean(position);
						EpiDownloadTaskManager.getInstance().cancelTaskAsync(task);
						MainThreadUtils.post(new Runnable() {
							@Override
							public void run() {
								// 重新查找
								List<EpiDownloadTaskDBBean> result = EpiDownloadTaskDataSource.getInstance().getSortedTasks();
								downloadAdapter.replaceAll(result);
							}
						});
					}
				});
				return true;
			}
		});

	}

	/**
	 * Binds the title and thumbnail, then the status widgets through updateItemStatus, the same
	 * path the timer uses for visible rows.
	 */
	public class DownloadAdapter extends SimpleItemAdapter<EpiDownloadTaskDBBean> {

		@Override
		public int getLayoutId() {
			return R.layout.adapter_download_item;
		}

		@Override
		public void bindView(ViewGroup parent, View itemView, EpiDownloadTaskDBBean bean, SparseViewHolder sparseViewHolder, int position) {
			super.bindView(parent, itemView, bean, sparseViewHolder, position);
			String episode = bean.getEpiTitle();
			String titleString;
			String typeId = bean.getTypeId();
			// Type ids are compared as strings of the category ints: series append " 第N集", movies
			// append nothing, and other types append the episode title after a space, e.g. series
			// episode 3 shows "Name 第3集".
			if (("" + (int) TvControl.CategoryNames.getTvSeriesType()).equals(typeId)) {
				titleString = String.format(" 第%s集", episode);
			} else if (("" + (int) TvControl.CategoryNames.getMovieType()).equals(typeId)) {
				titleString = "";
			} else {
				titleString = String.format(" %s", episode);
			}
			sparseViewHolder.setText(R.id.dl_item_tv_title, bean.getProgramName() + titleString);
			sparseViewHolder.setImageUrl(R.id.dl_item_iv_img, bean.getThumb());
			try {
				TextView text1 = (TextView) sparseViewHolder.findView(R.id.dl_item_tv_speed);
				TextView text2 = (TextView) sparseViewHolder.findView(R.id.dl_item_tv_file_size);
				ProgressBar pb = (ProgressBar) sparseViewHolder.findView(R.id.dl_item_progress);
				View playBtn = sparseViewHolder.findView(R.id.dl_item_iv_img_play);
				updateItemStatus(bean, text1, text2, pb, playBtn);
			} catch (Exception e) {
				LogUtils.logError("DownloadListActivity", "refreshDownloadStatus: " + Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Clearing the flag stops a tick already in progress from reposting, and
	 * removeCallbacksAndMessages(null) drops anything already queued.
	 */
	public void stopTimer() {
		this.timerRunning = false;
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Each tick updates only the rows currently on screen.
	 */
	public void startStatusRefresh() {
		startTimer(1000, new Runnable() {
			@Override
			public void run() {
				if (downloadAdapter == null || downloadAdapter.getItems() == null || listView == null) {
					return;
				}
				List<EpiDownloadTaskDBBean> items = downloadAdapter.getItems();
				int firstVisbileItemPosition = listView.getFirstVisiblePosition();
				int lastVisibleItemPosition = listView.getLastVisiblePosition();
				for (int i = firstVisbileItemPosition; i < lastVisibleItemPosition + 1; i++) {
					// getChildAt takes an index relative to the first visible row, so adapter
					// positions 10 to 14 map to children 0 to 4.
					View convertView = listView.getChildAt(i - firstVisbileItemPosition);
					if (convertView == null) {
						LogUtils.logDebug("DownloadListActivity", "startTimer itemView == null i = " + i);
						continue;
					}
					SparseViewHolder holder = (SparseViewHolder) convertView.getTag();

					if (holder == null) {
						LogUtils.logError("DownloadListActivity", "Surprise: sparseViewHolder = null");
						continue;
					}
					try {
						// Any exception here stops the whole timer, though the loop still finishes
						// the remaining visible rows for this tick.
						EpiDownloadTaskDBBean task = items.get(i);
						TextView text1 = (TextView) holder.findView(R.id.dl_item_tv_speed);
						TextView text2 = (TextView) holder.findView(R.id.dl_item_tv_file_size);
						ProgressBar pb = (ProgressBar) holder.findView(R.id.dl_item_progress);
						View imgView = holder.findView(R.id.dl_item_iv_img_play);
						updateItemStatus(task, text1, text2, pb, imgView);
					} catch (Exception e) {
						LogUtils.logError("DownloadListActivity", "refreshDownloadStatus error, stopTimer\n" + Log.getStackTraceString(e));
						// 停止计时器
						stopTimer();
					}
				}

			}
		});
	}
}
