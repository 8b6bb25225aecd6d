/*
 * Shows the episodes of one program in a grid and turns a tap into a download task at the chosen
 * quality. The launching bundle supplies the program name, thumbnail, typeId, pid and optionally
 * ready-made episode data. When that data is missing, it is fetched through TvControl.playPolicy:
 * the background callback stores it and the success callback binds it. A tap passes a
 * mobile-network check and a free-storage check before addDownloadTask adds a new task, retries a
 * failed one or reports it as already queued.
 */
package me.belnovo.zhibo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.UserConfig;
import me.belnovo.zhibo.activity.base.BaseActivity;
import me.belnovo.zhibo.adapter.EpiDownloadAdapter;
import me.belnovo.zhibo.bean.ChooseNumBean;
import me.belnovo.zhibo.bean.db.EpiDownloadTaskDBBean;
import me.belnovo.zhibo.download.EpiDownloadPopMenu;
import me.belnovo.zhibo.download.EpiDownloadPopMenu.OnItemSelectListener;
import me.belnovo.zhibo.download.EpiDownloadPopMenu.PopMenuItem;
import me.belnovo.zhibo.download2.EpiDownloadTaskDataSource;
import me.belnovo.zhibo.download2.EpiDownloadTaskManager;
import me.belnovo.zhibo.model.TvControl;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.popup.MobileNetWarningDialog;
import me.belnovo.zhibo.popup.StorageInsufficientDialog;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.GsonUtil;
import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.utils.SimpleToast;

/**
 * 剧集列表选择界面，点击某个剧集后添加到下载任务列表<br/>
 */
public class EpiDownloadActivity extends BaseActivity {

	private View myDownloadsButton;
	private FrameLayout webviewFrame;
	private View loadingView;
	private GridView episodeGrid;

	private TextView videoTypeText;
	private EpiDownloadAdapter episodeAdapter;
	private EpiDownloadPopMenu videoTypePopup;
	/**
	 * Comes from the bundle or, when absent, from the playPolicy background callback; bindEpisodes
	 * may only run once it is non-null.
	 */
	private ChooseNumBean chooseNumBean;

	private TvControl tvControl;
	private String programId;
	private String typeId;
	/**
	 * The launching bundle; addDownloadTask reads the program fields from it again on every tap.
	 */
	private Bundle arguments;

	/** 下载类型 */
	private int quality = 2;

	/**
	 * The bundle travels under the "bundle" extra key, which initListeners reads back.
	 */
	public static void start(Context context, Bundle bundle) {
		Intent i = new Intent(context, EpiDownloadActivity.class);
		i.putExtra("bundle", bundle);
		context.startActivity(i);
		LogUtils.logDebug("EpisodeDownloadActivity__", "EpiDownloadActivity bundle is " + bundle);
	}

	private Handler handler = new Handler();

	/**
	 * Posting through handler lets request callbacks show a toast regardless of the thread they
	 * run on.
	 */
	private void showToast(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(EpiDownloadActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Looks up an existing task by secId, programId and typeId. A missing task counts as status 0
	 * and, like a stored status 0, gets a fresh random task id and is added. Status 5 copies the
	 * new fields onto the old record and retries it. Any other status only shows the
	 * already-queued toast.
	 */
	private void addDownloadTask(ChooseNumBean.vodDataList blockItem) {
		String programName = arguments.getString("programName");
		String thumb = arguments.getString("programThumb");
		String typeId = arguments.getString("typeId");
		String programId = arguments.getString("pid");
		String epiName = blockItem.getTitle();
		int secId = blockItem.getSecId();

		EpiDownloadTaskDBBean newTask = new EpiDownloadTaskDBBean();
		newTask.setEpiTitle(epiName);
		newTask.setSecId(secId);
		newTask.setThumb(thumb);
		newTask.setProgramName(programName);
		newTask.setInsert_time(System.currentTimeMillis());
		newTask.setTypeId(typeId);
		newTask.setProgramId(programId);
		newTask.setQuality(EpiDownloadActivity.this.quality);
		// The whole episode item is stored on the task as JSON.
		newTask.setVodDatasBean(GsonUtil.toJson(blockItem));

		EpiDownloadTaskDBBean oldTask = EpiDownloadTaskDataSource.getInstance().findTask(secId, programId, typeId);
		int status;
		if (oldTask == null) {
			status = 0;
		} else {
			status = oldTask.getDownload_status();
		}
		if (status == 0) {
			newTask.setTask_id(UUID.randomUUID().toString());
			newTask.setDownload_status(0);
			EpiDownloadTaskManager.getInstance().addTask(newTask);
			showToast("开始下载" + programName + epiName);
			refreshEpisodeStates();
		} else if (status == 5) {
			newTask.setDownload_status(status);
			oldTask.update(newTask);
			EpiDownloadTaskManager.getInstance().retryFailedTask(oldTask);
			showToast("开始下载" + programName + epiName);
			refreshEpisodeStates();
		} else {
			SimpleToast.showShort("任务已经在下载列表中");
		}
	}

	/**
	 * Only redraws the grid with its current data; nothing is reloaded.
	 */
	private void refreshEpisodeStates() {
		this.episodeAdapter.notifyDataSetChanged();
	}

	/**
	 * Built once on first use; item ids 0, 1 and 2 become the quality stored on tasks, which the
	 * download list turns back into labels.
	 */
	private void initVideoTypePopup() {
		// 自定义弹出菜单
		if (this.videoTypePopup == null) {
			videoTypePopup = new EpiDownloadPopMenu(this, DeviceUtils.dpToPx(120), ViewGroup.LayoutParams.WRAP_CONTENT);
			List<PopMenuItem> videoTypes = new ArrayList<PopMenuItem>();
			videoTypes.add(new PopMenuItem(0, "标清", Color.WHITE));
			videoTypes.add(new PopMenuItem(1, "高清", Color.WHITE));
			videoTypes.add(new PopMenuItem(2, "超清", Color.WHITE));
			videoTypePopup.setItems(videoTypes);
			videoTypePopup.setOnItemSelectListener(new OnItemSelectListener() {
				@Override
				public void onItemSelected(PopMenuItem item) {
					videoTypeText.setText(item.getText());
					// The chosen id applies to every task added after this.
					quality = item.getId();
				}
			});
		}
	}

	/**
	 * Series get a five-column grid with 13dp spacing and display mode 0; every other type gets
	 * one column with 7dp vertical spacing and mode 1. The layout is set before the data is
	 * replaced, so the new items draw with it.
	 */
	private void bindEpisodes() {
		List<ChooseNumBean.vodDataList> episodes = this.chooseNumBean.getVodDataList();

		String typeIdString = chooseNumBean.getTypeId();

		if (("" + (int) TvControl.CategoryNames.getTvSeriesType()).equals(typeIdString)) {
			// 对于剧集的特殊的显示方法
			this.episodeGrid.setNumColumns(5);
			this.episodeGrid.setVerticalSpacing(DeviceUtils.dpToPx(13));
			this.episodeGrid.setHorizontalSpacing(DeviceUtils.dpToPx(13));
			episodeAdapter.displayMode = 0;
		} else {
			// 其它视频的显示方法
			this.episodeGrid.setNumColumns(1);
			this.episodeGrid.setVerticalSpacing(DeviceUtils.dpToPx(7));
			this.episodeGrid.setHorizontalSpacing(0);
			episodeAdapter.displayMode = 1;
		}

		// 将集数列表数据设置给Adapter
		this.episodeAdapter.replaceAll(episodes);
	}

	@Override
	protected void initViews(View view) {
		this.myDownloadsButton = findView(R.id.epi_download_btn_my_downloads);
		this.webviewFrame = (FrameLayout) findView(R.id.epi_download_webview_frame);
		this.loadingView = findView(R.id.epi_download_pb_choose_num_loading);
		this.episodeGrid = (GridView) findView(R.id.epi_download_gv_videoinfo_choose_num);
		this.videoTypeText = (TextView) findView(R.id.epi_video_type);
	}

	@Override
	protected void initData() {

		this.findView(R.id.epi_video_type_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quality 1 and 2 keep their id as the preselected item; any other value,
				// including 0, preselects 0.
				int selectId = 0;
				initVideoTypePopup();
				switch (quality) {
				case 1:
					selectId = 1;
					break;
				case 2:
					selectId = 2;
					break;
				default:
					break;
				}
				// Centers the popup over the label, e.g. a 360px popup over a 120px label is
				// shifted 120px left; it opens half the label's height below the anchor.
				int offsetX = (videoTypePopup.getWidth() - videoTypeText.getWidth()) / 2;
				videoTypePopup.show(videoTypeText, -offsetX, videoTypeText.getHeight() / 2, selectId);
			}

		});

		myDownloadsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadListActivity.start(EpiDownloadActivity.this);
			}
		});
		episodeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 判断是否移动网络，以及是否允许在移动网络下播放
				if (DeviceUtils.isMobileNetwork()) {
					final boolean allowMobilePlay = UserConfig.instance.getAllowPlayVideoWithMobileNet();
					LogUtils.logDebug("EpisodeDownloadActivity__", "allowPlayVideoInMobileNet = " + allowMobilePlay);
					if (allowMobilePlay == false) {
						// 不允许移动网络下载时弹出提示框
						new MobileNetWarningDialog(EpiDownloadActivity.this).show();
						return;
					}
				}
				// 如果SD卡空间不足500M不允许开始下载
				long sdcardFreeSize = DeviceUtils.getAvailableStorageMb();
				LogUtils.logDebug("EpisodeDownloadActivity__", "SD Free size = " + sdcardFreeSize);
				// The limit is inclusive: exactly 500 MB free still blocks the download, while 501
				// MB proceeds.
				if (sdcardFreeSize <= 500) {
					LogUtils.logError("EpisodeDownloadActivity__", "addTask error: storage not enough");
					StorageInsufficientDialog storageDialog = new StorageInsufficientDialog(EpiDownloadActivity.this);
					storageDialog.show();
				} else {
					ChooseNumBean.vodDataList blockItem = (ChooseNumBean.vodDataList) episodeAdapter.getItem(position);
					addDownloadTask(blockItem);
				}
			}
		});

	}

	@Override
	protected void initListeners() {

		// Everything, including the adapter, is set up only when the bundle is present; otherwise
		// only an error is logged and episodeAdapter stays null.
		if (getIntent() != null && getIntent().getBundleExtra("bundle") != null) {
			this.arguments = getIntent().getBundleExtra("bundle");
			String programName = this.arguments.getString("programName");
			this.chooseNumBean = (ChooseNumBean) this.arguments.getSerializable("chooseNumBean");
			this.typeId = arguments.getString("typeId");
			this.programId = arguments.getString("pid");
			this.episodeAdapter = new EpiDownloadAdapter(this.programId, this.typeId, this);
			this.episodeGrid.setAdapter(this.episodeAdapter);
			LogUtils.logDebug("EpisodeDownloadActivity__",
					String.format("programName = %s , mChooseNumBean = %s, typeId = %s, programId = %s", programName, chooseNumBean, typeId, programId));
			// 从云端或缓存加载数据
			if (this.chooseNumBean == null) {
				LogUtils.logDebug("EpisodeDownloadActivity__", "Start load epis from cloud");
				// On success the loading view is hidden and episodes are bound only if the
				// background callback stored non-null data. On failure a toast shows the raw
				// response or a fixed message, and the loading view stays visible.
				this.tvControl.playPolicy(this.typeId, this.programId, new ResponseListener<ChooseNumBean>() {
					@Override
					public void onBackgroudSuccess(RequestResult<ChooseNumBean> result) {
						EpiDownloadActivity.this.chooseNumBean = result == null ? null : result.data;
					}

					@Override
					public void onSuccess(RequestResult<ChooseNumBean> result) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								EpiDownloadActivity.this.loadingView.setVisibility(View.INVISIBLE);
								if (chooseNumBean != null) {
									bindEpisodes();
								}
							}
						});
					}

					@Override
					public void onFailure(RequestResult<ChooseNumBean> result) {
						showToast(result == null ? "获取数据失败" : result.rawJson);
					}
				});
			} else {
				LogUtils.logDebug("EpisodeDownloadActivity__", "load epis from cache");
				this.loadingView.setVisibility(View.INVISIBLE);
				if (chooseNumBean != null) {
					bindEpisodes();
				}
			}

			// The query result is unused; its completion only triggers a grid redraw so episode
			// states reflect the stored tasks.
			EpiDownloadTaskDataSource.getInstance().queryAllTasks(new EpiDownloadTaskDataSource.TaskListCallback<List<EpiDownloadTaskDBBean>>() {
				@Override
				public void onSuccess(List<EpiDownloadTaskDBBean> result) {
					refreshEpisodeStates();
				}

				@Override
				public void onFailure(int code, String errMsg) {
				}
			});

		} else {
			LogUtils.logError(
					"EpisodeDownloadActivity__",
					"Surprise, getIntent = null or bundle is null ! is getIntent is null ?: " + (getIntent() == null));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initListeners calls playPolicy on this field when the bundle carries no episode data.
		this.tvControl = new TvControl(this);
		setContentView(R.layout.activity_episode);
		setTitle("选择要下载的视频");
	}
}
