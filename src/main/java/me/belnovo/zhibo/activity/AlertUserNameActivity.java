/*
 * Edit screen for the user's name (type 0) or personal signature (type 1), opened for a result
 * through start(). The caller's current text is filled in, and a counter shows its length out of
 * 30. The save button sends the new value through UserTask.updateUserInfo while a loading dialog
 * is shown. On success the new text goes back under the "newe_sign" extra, which getResultSign
 * reads, and the screen closes; on failure a toast appears and the screen stays open.
 */
package me.belnovo.zhibo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.activity.base.BaseActivity;
import me.belnovo.zhibo.model.UserTask;
import me.belnovo.zhibo.model.loading.ResponseListener;
import me.belnovo.zhibo.model.request.RequestResult;
import me.belnovo.zhibo.popup.LoadingDialog;
import me.belnovo.zhibo.utils.SimpleToast;

public class AlertUserNameActivity extends BaseActivity {
    String uid;
    String sign;
    /**
     * -1 when the extra is missing; that matches neither case, so no update is sent and no title
     * or hint is set.
     */
    int type;
    private EditText inputEdit;
    private TextView countView;

    /**
     * Packs the uid, the current text and the type as extras; the result comes back to from's
     * onActivityResult with requestCode.
     */
    public static void start(Activity from, int type, String uid, String oldSign, int requestCode) {
        Intent intent = new Intent(from, AlertUserNameActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("sign", oldSign);
        intent.putExtra("type", type);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Shows the success message, then returns the edit box's current text as RESULT_OK data under
     * the key that getResultSign reads.
     */
    private void saveAndFinish(String msg) {
        SimpleToast.showShort(msg);
        Intent intent = new Intent();
        intent.putExtra("newe_sign", inputEdit.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * data should be the result Intent set by saveAndFinish; if the extra is missing, this returns
     * null.
     */
    public static String getResultSign(Intent data) {
        String newSign = data.getStringExtra("newe_sign");
        return newSign;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_user_name);
    }

    @Override
    protected void initViews(View stubRoot) {
        type = getIntent().getIntExtra("type", -1);
        uid = getIntent().getStringExtra("uid");
        sign = getIntent().getStringExtra("sign");
        super.initViews(stubRoot);
        showRightButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case 0:
                    case 1:
                        final LoadingDialog loading = new LoadingDialog(AlertUserNameActivity.this);
                        loading.setMessageText("正在修改，请稍后");
                        loading.show();
                        UserTask userTask = new UserTask(AlertUserNameActivity.this);
                        // Only one field is sent: the name slot when type is 0, the signature slot
                        // when type is 1, and the other slots are null.
                        userTask.updateUserInfo(type == 0 ? inputEdit.getText().toString() : null, null, type == 1 ? inputEdit.getText().toString() : null, null, new ResponseListener() {
                            @Override
                            public void onFailure(RequestResult requestResult) {
                                super.onFailure(requestResult);
                                loading.dismiss();
                                SimpleToast.showShort("修改失败");
                            }

                            @Override
                            public void onResponseError(RequestResult requestResult) {
                                super.onResponseError(requestResult);
                                loading.dismiss();
                                SimpleToast.showShort("修改失败");
                            }

                            @Override
                            public void onSuccess(RequestResult requestResult) {
                                loading.dismiss();
                                // The dialog is dismissed before finishing, and the toast text
                                // depends on which field was edited.
                                saveAndFinish(type == 0 ? "名字修改成功" : "签名修改成功");
                            }
                        });
                        break;
                }
                // Posted on every tap and for any type, right after the request starts, without
                // waiting for its callback.
                EventBus.getDefault().post(new UserInfoActivity.AvatarChangedEvent(null));
            }
        });
        inputEdit = (EditText) findViewById(R.id.et_input_sign);
        countView = (TextView) findViewById(R.id.tv_num);
        inputEdit.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 30; for example, 12 characters shows "12/30".
                countView.setText(s.length() + "/30");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The watcher is added before this call, so setting the text updates the counter to the
        // prefilled length; the cursor then moves to the end.
        inputEdit.setText(sign);
        inputEdit.setSelection(sign.length());
        // Any type other than 0 or 1 keeps the default title and has no hint.
        switch (type) {
            case 0:
                setTitle("更改名字");
                inputEdit.setHint("输入新的名字");
                break;
            case 1:
                setTitle("个性签名");
                inputEdit.setHint("输入新的个性签名");
                break;
        }

    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
