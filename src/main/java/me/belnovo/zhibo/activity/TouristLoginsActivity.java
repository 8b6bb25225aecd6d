/*
 * Guest login screen that the caller starts for a result; the user enters a nickname and
 * LoginControl signs in with it. The title names the third-party source picked by the login_type
 * extra. On success, the returned user id, name and avatar go into UserSession and the creation
 * date goes back to the caller. On failure the screen stays open and AppModel is told.
 */
package me.belnovo.zhibo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.activity.base.BaseActivity;
import me.belnovo.zhibo.bean.LoginBean;
import me.belnovo.zhibo.model.AppModel;
import me.belnovo.zhibo.model.LoginControl;
import me.belnovo.zhibo.model.dao.UserSession;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestManager;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.popup.LoadingDialog;
import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.utils.SimpleToast;

public class TouristLoginsActivity extends BaseActivity {
    private TextView titleView2;
    private EditText nicknameEdit;
    private View loginButton;
    /**
     * Current login request; null before the first attempt.
     */
    private RequestManager<LoginBean> loginRequest;

    /**
     * context must be an Activity, because the result comes back through startActivityForResult; a
     * type of 1 or 2 picks the title wording.
     */
    public static void start(Context context, int type, int requestCode) {
        Intent intent = new Intent(context, TouristLoginsActivity.class);
        intent.putExtra("login_type", type);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void hideKeyboard(IBinder token) {
        // Null tokens are skipped, as returned when the edit box is not attached to a window.
        if (token != null) {
            InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            m.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void login(String nickname) {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setMessageText("登录中，请稍后...");
        dialog.show();
        // Cancels an earlier attempt so its reply cannot finish the screen after a newer attempt
        // has started.
        if (loginRequest != null) {
            loginRequest.cancel(true);
            loginRequest = null;
        }
        loginRequest = new LoginControl(this).login(nickname, new ResponseListener<LoginBean>() {
            @Override
            public void onFailure(RequestResult<LoginBean> requestResult) {
                super.onFailure(requestResult);
                dialog.dismiss();
                // Failure and server error are handled the same way: the dialog closes and the app
                // model records the failed login.
                AppModel.getInstance().onLoginFailed();
            }

            @Override
            public void onResponseError(RequestResult<LoginBean> requestResult) {
                super.onResponseError(requestResult);
                dialog.dismiss();
                AppModel.getInstance().onLoginFailed();
            }

            @Override
            public void onSuccess(RequestResult<LoginBean> requestResult) {
                super.onSuccess(requestResult);
                dialog.dismiss();
                // The session is filled before finishing, so the caller sees the new user when the
                // result arrives.
                UserSession.instance.setUserId(requestResult.data.getUserId());
                UserSession.instance.setUserName(requestResult.data.getName());
                UserSession.instance.setUserIcon(requestResult.data.getThumb());
                LogUtils.debug("uid:" + requestResult.data.getUserId());
                Intent intent = new Intent();
                // The caller gets the account creation date under create_data, together with
                // RESULT_OK.
                intent.putExtra("create_data", requestResult.data.getCreateDate());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initViews(View inflate) {
        super.initViews(inflate);
        titleView2 = (TextView) inflate.findViewById(R.id.email_rg_title);
        nicknameEdit = (EditText) inflate.findViewById(R.id.email_rg_name);
        loginButton = inflate.findViewById(R.id.email_rg_login);
        String tag = "第三方";
        // Type 1 shows QQ and 2 shows WeChat; anything else, including a missing extra read as -1,
        // keeps the generic third-party label.
        int type = getIntent().getIntExtra("login_type", -1);
        if (type == 1) {
            tag = "QQ";
        } else if (type == 2) {
            tag = "微信";
        }
        String title = String.format(getResources().getString(R.string.email_rg_info), tag);
        titleView2.setText(title);

    }

    @Override
    protected void initData() {
        super.initData();
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, so a name of only spaces is rejected with a toast.
                String nickName = nicknameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    SimpleToast.showShort("请先填写昵称");
                } else {
                    hideKeyboard(nicknameEdit.getWindowToken());

                    login(nickName);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_regist);
        setTitle("游客登录");
    }
}
