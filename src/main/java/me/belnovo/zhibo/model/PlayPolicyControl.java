/*
 * Fetches a video's play policy, flattens the server's nested list into ad and trial durations per
 * video class, and reports VIP flags that disagree with the server. getPlayPolicy sends the
 * resource id, type id, type and current user id. It wraps the caller's listener with a converter
 * that turns each PlayPolicyBean into a PlayPolicyProxyBean. The caller then picks a PlayPolicy
 * from that bean with getPolicy for a VIP or non-VIP video. checkVipConsistency compares the
 * server's VIP flag with the locally parsed one. It uploads the local value once per video key,
 * tracked in a set the caller keeps across calls.
 */
package me.belnovo.zhibo.model;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.HashSet;

import me.belnovo.zhibo.bean.PlayPolicyBean;
import me.belnovo.zhibo.model.dao.UserSession;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestManager;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.ui.ActivityEventListener;
import me.belnovo.zhibo.ui.LifecycleObservable;
import me.belnovo.zhibo.utils.download.HttpParams;

public class PlayPolicyControl extends ActivityBoundModel {
    public PlayPolicyControl(LifecycleObservable<Activity> activity) {
        super(activity);
    }

    /**
     * 请求视频的播放策略
     *
     * @param resId    资源id
     * @param tyepId   类型id
     * @param type     视频分类
     */
    public RequestManager<PlayPolicyBean> getPlayPolicy(String resId, String tyepId, int type, ResponseListener<PlayPolicyProxyBean> listener) {
        HttpParams params = new HttpParams();
        params.addParam("typeid", tyepId);
        params.addParam("resid", resId);
        params.addIntParam("type", type);
        params.addParam("uid", UserSession.instance.getUserId());

        // The raw ResponseListener combines the caller's listener with an ActivityEventListener
        // whose convert maps the parsed PlayPolicyBean to the PlayPolicyProxyBean type that the
        // caller's listener is declared for.
        return exec("/m/playpolicy", params, PlayPolicyBean.class, new ResponseListener(listener, new ActivityEventListener<PlayPolicyBean, PlayPolicyProxyBean>() {
            @Override
            public PlayPolicyProxyBean convert(PlayPolicyBean playPolicyBean0) {
                // Stays null when the parsed body is null, so the listener gets null rather than a
                // policy full of zeros.
                PlayPolicyProxyBean playPolicyBean1 = null;
                if (playPolicyBean0 != null) {
                    playPolicyBean1 = new PlayPolicyProxyBean();
                    playPolicyBean1.setVipUser(playPolicyBean0.getIsvip() == 1);
                    // Each outer item carries a video-class id. Each inner item is a key/value
                    // pair whose key selects ad length (1) or trial length (2), as handled in
                    // setDuration.
                    for (int i = 0, len0 = playPolicyBean0.getList().size(); i < len0; i++) {
                        PlayPolicyBean.list playPolicyItem = (PlayPolicyBean.list) playPolicyBean0.getList().get(i);

                        int vidType = playPolicyItem.getTypeid();
                        for (int j = 0, len1 = playPolicyItem.getList().size(); j < len1; j++) {
                            PlayPolicyBean.list.list2 durationTypeItem = (PlayPolicyBean.list.list2) playPolicyItem.getList().get(j);

                            // isDigitsOnly rejects signs and decimal points, so a value such as
                            // "-1" or "1.5" is skipped and that field keeps its earlier value, 0
                            // by default.
                            if (TextUtils.isDigitsOnly(durationTypeItem.getValue())) {
                                playPolicyBean1.setDuration(vidType, durationTypeItem.getKey(), Long.parseLong(durationTypeItem.getValue()));
                            }
                        }
                    }
                    Log.d("PlayPolicyControl", playPolicyBean1.toString());
                }

                return playPolicyBean1;
            }
        }), false);
    }

    /**
     * Reports one video's VIP flag as 1 or 0; the request is executed asynchronously at once and
     * success is only logged.
     */
    private void uploadVipState(final int videoKey, final boolean isVip) {
        HttpParams params = new HttpParams();
        params.addIntParam("videoKey", videoKey);
        params.addIntParam("isVIP", isVip ? 1 : 0);
        exec("/m/uv", params, null, new ResponseListener<Object>() {
            @Override
            public void onSuccess(RequestResult<Object> requestResult) {
                Log.d("PlayPolicyControl", "上传成功:" + videoKey + "," + isVip);
            }
        }, false).executeAsync();
    }

    /**
     * Does nothing when the source has no meta. Example: meta isVip 0 and entry.vip true differ,
     * so the key is uploaded with true and added to hashSet. A later mismatching entry with the
     * same key is only logged.
     */
    public void checkVipConsistency(VideoSourceManager.VideoUrlEntry entry, HashSet<Integer> hashSet) {
        if (entry.source.meta != null) {
            int videoKey = entry.source.meta.getVideoKey();
            boolean cloudVip = entry.source.meta.getIsVip() == 1;
            if (cloudVip != entry.vip) {
                if (!hashSet.contains(videoKey)) {
                    Log.d("PlayPolicyControl", "vip信息不匹配，上传,云端-" + entry.source.meta.getIsVip() + ",本地解析-" + entry.vip);
                    uploadVipState(videoKey, entry.vip);
                    // Recording the key after the upload means any later mismatch for this key,
                    // whatever its value, is not uploaded again while the caller reuses this set.
                    hashSet.add(videoKey);
                } else {
                    Log.d("PlayPolicyControl", "重复的videoKey:" + videoKey);
                }
            } else {
                Log.d("PlayPolicyControl", "vip信息匹配，不上传,云端-" + entry.source.meta.getIsVip() + ",本地解析-" + entry.vip);
            }
        }
    }

    /**
     * Ad and trial durations for one class of video, as chosen by getPolicy.
     */
    public static class PlayPolicy {
        public final long adDuration;
        public final long tryPlayDuration;

        public PlayPolicy(long adDuration, long tryPlayDuration) {
            this.adDuration = adDuration;
            this.tryPlayDuration = tryPlayDuration;
        }

        public boolean hasAdDuration() {
            return this.adDuration > 0;
        }

        public boolean hasTryPlayDuration() {
            return this.tryPlayDuration > 0;
        }

        public boolean isUnlimitedTry() {
            // -1 makes this true while hasTryPlayDuration is false, so callers must test for
            // unlimited trial separately from a positive duration.
            return this.tryPlayDuration == -1;
        }

        public boolean isTryPlayZero() {
            return this.tryPlayDuration == 0;
        }
    }

    /**
     * Holds one ad and one trial duration for VIP videos and one pair for non-VIP videos, plus
     * whether the user is VIP. Fields not set by the response stay 0.
     */
    public static class PlayPolicyProxyBean implements Serializable {
        /**
         * 非会员视频广告时长
         */
        private long adDuration_NotVipVideo;
        /**
         * 非会员视频播放时长
         */
        private long tryPlayDuration_NotVipVideo;
        /**
         * 会员视频广告时长
         */
        private long adDuration_VipVideo;
        /**
         * 会员视频播放时长
         */
        private long tryPlayDuration_VipVideo;

        /**
         * 用户是否是会员
         */
        private boolean vipUser;

        /**
         * @param vidType -1-会员视频；0-非会员视频；大于0-两类视频
         * @param type    1-广告时长；2-播放时长
         * @param value   时长
         */
        private void setDuration(int vidType, int type, long value) {
            // Example: vidType 3, type 2, value 30 sets both trial durations to 30, while vidType
            // -1, type 1 sets only the VIP-video ad duration. Any other type, or a vidType below
            // -1, changes nothing. Later list entries overwrite earlier ones, so a positive
            // vidType entry after a -1 entry replaces the VIP value.
            switch (vidType) {
                case -1://会员视频
                    if (type == 2) {
                        this.tryPlayDuration_VipVideo = value;
                    } else if (type == 1) {
                        this.adDuration_VipVideo = value;
                    }
                    break;
                case 0://非会员视频
                    if (type == 2) {
                        this.tryPlayDuration_NotVipVideo = value;
                    } else if (type == 1) {
                        this.adDuration_NotVipVideo = value;
                    }
                    break;
                default://大于0时对两类视频都有效
                    if (vidType > 0) {
                        if (type == 2) {
                            this.tryPlayDuration_NotVipVideo = value;
                            this.tryPlayDuration_VipVideo = value;
                        } else if (type == 1) {
                            this.adDuration_NotVipVideo = value;
                            this.adDuration_VipVideo = value;
                        }
                    }
                    break;
            }
        }

        public PlayPolicy getPolicy(boolean isVip) {
            // Returns a new PlayPolicy snapshot; the choice depends only on the isVip argument,
            // not on the vipUser field.
            if (isVip) {
                return new PlayPolicy(this.adDuration_VipVideo, this.tryPlayDuration_VipVideo);
            } else {
                return new PlayPolicy(this.adDuration_NotVipVideo, this.tryPlayDuration_NotVipVideo);
            }
        }

        public boolean isVipUser() {
            return vipUser;
        }

        public void setVipUser(boolean vipUser) {
            this.vipUser = vipUser;
        }

        @Override
        public String toString() {
            return "PlayPolicyProxyBean{" +
                    "adDuration_NotVipVideo=" + adDuration_NotVipVideo +
                    ", tryPlayDuration_NotVipVideo=" + tryPlayDuration_NotVipVideo +
                    ", adDuration_VipVideo=" + adDuration_VipVideo +
                    ", tryPlayDuration_VipVideo=" + tryPlayDuration_VipVideo +
                    ", vipUser=" + vipUser +
                    '}';
        }
    }
}
