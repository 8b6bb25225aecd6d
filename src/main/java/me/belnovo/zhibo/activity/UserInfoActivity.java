/*
 * Profile editing screen for the signed-in user. It shows the name and avatar from UserSession and
 * routes three rows through one onClick. The avatar row picks and compresses a photo with
 * PhotoPicker, uploads it and announces the change over EventBus. The name row opens
 * AlertUserNameActivity, and the result is applied in onActivityResult under request code 3. The
 * exit row asks for confirmation, clears the user and restarts at the logo screen.
 */
package me.belnovo.zhibo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.io.File;

import me.belnovo.zhibo.LogoActivity;
import me.belnovo.zhibo.R;
import me.belnovo.zhibo.activity.base.BaseActivity;
import me.belnovo.zhibo.bean.UserNameEvent;
import me.belnovo.zhibo.model.UserTask;
import me.belnovo.zhibo.model.dao.UserSession;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.popup.LoadingDialog;
import me.belnovo.zhibo.popup.dialog.BaseDialog;
import me.belnovo.zhibo.popup.dialog.ConfirmDialog;
import me.belnovo.zhibo.utils.ActivityUtils;
import me.belnovo.zhibo.utils.ImageUtil;
import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.utils.PhotoPicker;
import me.belnovo.zhibo.utils.SimpleToast;

public class UserInfoActivity extends BaseActivity {

    private View iconView;
    private View nameView;
    private ImageView iconImage;
    private TextView nameText;

    @Override
    protected void initViews(View inflate) {
        super.initViews(inflate);
        setTitle("修改资料");
        iconView = inflate.findViewById(R.id.user_icon_view);
        nameView = inflate.findViewById(R.id.user_name_view);
        iconImage = (ImageView) inflate.findViewById(R.id.user_icon_img);
        nameText = (TextView) inflate.findViewById(R.id.user_name_text);
    }

    @Override
    protected void initData() {
        super.initData();
        // The activity itself is the listener; onClick calls BaseActivity's handler first, then
        // dispatches by view id.
        iconView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        findView(R.id.setting_exit).setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // An empty name or icon leaves the layout's defaults in place.
        String name = UserSession.instance.getUserName();
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
        }
        String url = UserSession.instance.getUserIcon();
        LogUtils.debug("图片地址：" + url);
        if (!TextUtils.isEmpty(url)) {
            ImageUtil.loadImage(iconImage, url);
        }
    }

    /**
     * Keeps the callback set in onClick and receives every activity result, so it can finish the
     * picking flow it started.
     */
    PhotoPicker imagePicker = new PhotoPicker(4, 5, 6);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the RESULT_OK check, so the picker also sees cancelled results.
        imagePicker.onActivityResult(this, requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 3:
                String name = AlertUserNameActivity.getResultSign(data);
                nameText.setText(name);
                UserSession.instance.setUserName(name);
                EventBus.getDefault().post(new UserNameEvent(1));//修改了名字，通知用户名显示改变
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        int vid = v.getId();
        if (vid == R.id.user_icon_view) {
            // The callback is replaced on every tap before the picker launches, so the compressed
            // file reaches the handler for the latest tap.
            imagePicker.setCallback(new PhotoPicker.CompressCallback() {
                @Override
                public void onImageReady(final File file) {
                    final LoadingDialog dialog = new LoadingDialog(UserInfoActivity.this);
                    dialog.setMessageText("正在上传，请稍后");
                    dialog.show();
                    new UserTask(UserInfoActivity.this).uploadAvatar(file, new ResponseListener() {
                        @Override
                        public void onSuccess(RequestResult requestResult) {
                            dialog.dismiss();
                            SimpleToast.showShort("头像更新成功");
                            // The local file is shown at once, while the session stores the server
                            // message as the icon address for later loads.
                            ImageUtil.loadImage(iconImage, file.getAbsolutePath());
                            EventBus.getDefault().post(new AvatarChangedEvent(file.getAbsolutePath()));
                            UserSession.instance.setUserIcon(requestResult.getMessage());
                            // The same UserNameEvent(1) as after a rename is posted, so listeners
                            // refresh the user display the same way.
                            EventBus.getDefault().post(new UserNameEvent(1));
                        }


                        @Override
                        public void onFailure(RequestResult requestResult) {
                            super.onFailure(requestResult);
                            dialog.dismiss();
                            SimpleToast.showShort("头像更新失败");
                        }

                        @Override
                        public void onResponseError(RequestResult requestResult) {
                            super.onResponseError(requestResult);
                            dialog.dismiss();
                            SimpleToast.showShort("头像更新失败");
                        }
                    });
                }
            });
            imagePicker.pickFromActivity(UserInfoActivity.this);
        } else if (vid == R.id.user_name_view) {
            // The last argument, 3, is the request code that onActivityResult handles.
            AlertUserNameActivity.start(UserInfoActivity.this, 0, UserSession.instance.getUserId(), UserSession.instance.getUserName(), 3);
        } else if (vid == R.id.setting_exit) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setContent("确定要退出？");
            dialog.setResultCallback(new BaseDialog.ResultCallback() {
                @Override
                public void onResult(Dialog dialog, Object result) {
                    // The user id is cleared before the home and logo screens start, so they see a
                    // signed-out session.
                    UserSession.instance.clearUserId(v.getContext());
                    HomeActivity.start(UserInfoActivity.this);
                    ActivityUtils.startActivity(UserInfoActivity.this, LogoActivity.class);
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
    }

    public static class AvatarChangedEvent {
        /**
         * Absolute path of the local file just uploaded, not the server address.
         */
        public final String path;

        public AvatarChangedEvent(String path) {
            this.path = path;
        }
    }
}
