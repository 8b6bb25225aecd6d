/*
 * Drives the comment tab. It polls the server for newer comments on a timer, loads older pages on
 * pull-to-refresh, and shows a user's comment locally at once while posting it. Polling starts in
 * onStart and stops in onStop through the CommentStartEvent handler. ChangeChannelEvent empties
 * the list and sets firstLoad, so the next poll fetches from cursor 0. Locally posted comments are
 * kept in fakeComments and passed to the adapter's duplicate removal after every poll.
 * Auto-scrolling to the newest comment pauses for 10 seconds after the user touches the list.
 */
package me.belnovo.zhibo.fragment;

import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.adapter.CommentListAdapter;
import me.belnovo.zhibo.bean.CommentListBean;
import me.belnovo.zhibo.bean.event.ChangeChannelEvent;
import me.belnovo.zhibo.bean.event.CommentStartEvent;
import me.belnovo.zhibo.model.TvControl;
import me.belnovo.zhibo.model.dao.UserSession;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.popup.CommentInputDialog;
import me.belnovo.zhibo.popup.dialog.BaseDialog;
import me.belnovo.zhibo.utils.DeviceUtils;
import me.belnovo.zhibo.utils.ImageUtil;
import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.utils.RepeatTimer;
import me.belnovo.zhibo.utils.SimpleToast;

/**
 * 互动
 */
public class VideoInfoHuDongFragment extends BasePlayerFragment {

    private SwipeRefreshLayout refreshLayout;
    private ImageView userIcon;
    private TextView commentInput;
    private TextView postButton;
    private ListView commentsList;
    /**
     * Holds every comment posted from this fragment. It is only ever added to, and a channel
     * change does not clear it.
     */
    private List<CommentListBean.list> fakeComments = new ArrayList<CommentListBean.list>();
    private View commentBar;

    /**
     * Static, so it is shared by every instance. It is read only when the timer is started, so a
     * change takes effect at the next start.
     */
    private static long refreshIntervalMs = 5 * 1000;
    CommentListAdapter commentAdapter = new CommentListAdapter();
    Timer refreshTimer;
    TvControl tvControl = new TvControl(null);


    /**
     * While true, the next poll asks for comments from cursor 0 and then clears the flag.
     */
    boolean firstLoad = true;

    /**
     * 设置评论刷新间隔，不大于1000毫秒时忽略
     */
    public static void setRefreshInterval(long intervalMs) {
        // Example: 1000 is ignored and 1001 is accepted. There is no upper bound.
        if (intervalMs > 1000) {
            refreshIntervalMs = intervalMs;
        }
    }

    private void refreshComments() {
        // Without a valid program id each tick does nothing, but the timer keeps running.
        if (!hasValidProgramId()) return;
        long refreshId = 0;

        // After the first load, the cursor is the time of the last item that has a non-empty
        // commentId. Local items still waiting for an id are skipped. For example, with items
        // A(id, time 100), B(id, time 200) and C(no id, time 300), the cursor is 200.
        if (!firstLoad) {
            if (commentAdapter.getCount() > 0) {
                for (int c = commentAdapter.getCount() - 1; c >= 0; c--) {
                    CommentListAdapter.CommentItem bean = commentAdapter.getBean(c);
                    if (bean.comment != null && bean.comment.getCommentId() != null && !bean.comment.getCommentId().isEmpty()) {
                        refreshId = bean.comment.getTime();
                        LogUtils.buildTag("refreshComment:" + bean.comment.getTime());
                        break;
                    } else {
                        LogUtils.buildTag("refreshComment:null");
                    }
                }
            } else {
                LogUtils.buildTag("refreshComment:getcount");
            }
        } else {
            // The flag is cleared before the request. An empty list on later polls still leaves
            // the cursor at 0.
            firstLoad = false;
        }
        LogUtils.buildTag("refreshComment:" + refreshId);

        tvControl.commentList(getProgramId(), TvControl.CommentType.New, refreshId, new ResponseListener<CommentListBean>() {
            @Override
            public void onSuccess(RequestResult<CommentListBean> result) {

                // New comments are added with flag false; the older-page load in onRefresh uses
                // true.
                commentAdapter.addComments(result.data.getList(), false);
                // Runs after every merge, using the local comments and the adapter's full item
                // list.
                commentAdapter.removeDuplicateComments(fakeComments, commentAdapter.getItems());
                // Scrolls to the last item only when this poll returned comments and the user has
                // not touched the list in the last 10 seconds.
                if (result.data.getList().size() > 0 && canAutoRefresh()) {
                    commentsList.setSelection(commentAdapter.getCount() - 1);
                }
            }
        });
    }

    /**
     * 0 means the list has never been touched, which allows auto-scroll straight away.
     */
    long lastTouchTime = 0;

    /**
     * 是否可以自动刷新
     */
    private boolean canAutoRefresh() {
        // Example: after a touch at time T, T+10000 still returns false and T+10001 returns true,
        // because the test is strictly greater than.
        return (lastTouchTime == 0) || System.currentTimeMillis() - lastTouchTime > 10 * 1000;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_info_hudong;
    }

    @Override
    protected void initViews(View parentView) {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_refresh_layout);
        commentsList = (ListView) findView(R.id.lv_comments);
        userIcon = (ImageView) findView(R.id.iv_user_icon);
        commentInput = (TextView) findView(R.id.tv_input_comments);
        postButton = (TextView) findView(R.id.btn_post_comment);
        commentBar = findView(R.id.rl_commment_bar);
        commentsList.setAdapter(commentAdapter);

        String userIconUrl = UserSession.instance.getUserIcon();
        if (!TextUtils.isEmpty(userIconUrl)) {
            ImageUtil.loadImage(userIcon, userIconUrl);
        }
    }

    @Override
    protected void bindListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CommentListBean.list oldest = null;

                // Scans from the top for the first item that holds a comment, and uses its time as
                // the cursor for the Old page. Items without a comment are skipped.
                for (int c = 0, size = commentAdapter.getCount(); c < size; c++) {
                    CommentListAdapter.CommentItem bean = commentAdapter.getBean(c);
                    if (bean.comment != null) {
                        oldest = bean.comment;
                        break;
                    }
                }
                // With no comment to page from, the spinner stops at once and no request is sent.
                if (oldest == null) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                // The spinner is cleared only in onSuccess.
                tvControl.commentList(getProgramId(), TvControl.CommentType.Old, oldest.getTime(), new ResponseListener<CommentListBean>() {
                    @Override
                    public void onSuccess(RequestResult<CommentListBean> result) {
                        commentAdapter.addComments(result.data.getList(), true);
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        commentsList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastTouchTime = System.currentTimeMillis();
                LogUtils.buildTag("禁用滚动10秒");
                // Returning false lets the ListView still handle the touch and scroll; the
                // listener only records the time.
                return false;
            }
        });

        commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasValidProgramId()) {
                    SimpleToast.showShort("暂时无法评论哦～");
                    return;
                }
                //显示弹窗输入
                CommentInputDialog commentDialog = new CommentInputDialog(v.getContext());
                commentDialog.setCancelListener(new BaseDialog.CancelListener() {
                    @Override
                    public void onCancel() {
                        SimpleToast.showShort("评论不能为空");
                    }
                });
                commentDialog.setResultCallback(new BaseDialog.ResultCallback<String>() {
                    @Override
                    public void onResult(final Dialog dialog, final String commentString) {
                        //提交本地
                        final CommentListBean.list comment = new CommentListBean.list();
                        comment.setUserId(UserSession.instance.getUserId());
                        comment.setTime(System.currentTimeMillis());
                        comment.setContent(commentString);
                        comment.setUserName(UserSession.instance.getUserName());
                        comment.setThumb(UserSession.instance.getUserIcon());
                        commentAdapter.addComment(comment);
                        // Kept for the duplicate removal after each poll.
                        fakeComments.add(comment);
                        commentsList.setSelection(commentAdapter.getCount() - 1);

                        LogUtils.buildTag("add fake " + comment.toString());

                        //提交服务器
                        tvControl.postComment(getProgramId(), commentString, new ResponseListener<Object>() {
                            @Override
                            public void onSuccess(RequestResult<Object> result) {
                                // The dialog is dismissed only on a successful post, so it stays
                                // open while the request is pending.
                                dialog.dismiss();
                                // The raw response becomes the commentId, which makes this comment
                                // usable as the poll cursor from then on.
                                comment.setCommentId(result.rawJson);
                            }
                        });
                    }
                });
                commentDialog.show();
            }
        });
    }

    @Override
    public void onStart() {
        // Calls the handler directly instead of posting an event, so polling restarts every time
        // the fragment starts.
        super.onStart();
        //开始刷新
        onEventMainThread(new CommentStartEvent(true));

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onStop() {
        // Stops polling while the fragment is not visible.
        super.onStop();
        //停止刷新
        onEventMainThread(new CommentStartEvent(false));
    }

    /**
     * 收到频道切换消息
     *
     * @param event 频道切换
     */
    @Override
    public void onEventMainThread(ChangeChannelEvent event) {
        super.onEventMainThread(event);
        //清理列表
        firstLoad = true;
        commentAdapter.reset();
        LogUtils.buildTag("ChangeChannelEvent:评论切换");
    }

    /**
     * 收到开始/停止刷新消息
     *
     * @param event 开始/停止刷新消息
     */
    public void onEventMainThread(CommentStartEvent event) {
        //判断是开始还是停止刷新
        if (event.start) {
            // Cancels any running timer first, so a repeated start never leaves two timers
            // polling.
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            LogUtils.buildTag("refresh interval:" + refreshIntervalMs);
            // With no network at start time, no timer is created. The old one is already
            // cancelled, so polling stays off until the next start event.
            if (DeviceUtils.isNetworkAvailable()) {
                // The interval is read now, so later setRefreshInterval calls apply only to the
                // next start.
                refreshTimer = RepeatTimer.schedule(0, refreshIntervalMs, new RepeatTimer.TickListener() {
                    @Override
                    public boolean onTick(int count) {
                        refreshComments();
                        return false;
                    }
                });
            }
        } else {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
        }
    }

}
