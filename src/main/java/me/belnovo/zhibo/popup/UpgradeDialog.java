/*
 * A confirm dialog showing a version code, a version name and a release note, with a checkbox that
 * records the version to ignore. The setters only store strings. onCreate copies them into the
 * views once, so the setters must be called before the dialog is first created.
 */
package me.belnovo.zhibo.popup;

import android.content.Context;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.popup.dialog.ConfirmDialog;
import me.belnovo.zhibo.utils.PrefsStore;

public class UpgradeDialog extends ConfirmDialog {
    private TextView versionCodeView;
    private TextView versionNameView;
    private TextView updateContentView;
    private TextView releaseNoteView;
    private String versionCode;
    private String versionName;
    private String releaseNote;

    public UpgradeDialog(Context context) {
        super(context);
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upgrade);
        versionCodeView = (TextView) findViewById(R.id.tv_version_code);
        versionNameView = (TextView) findViewById(R.id.tv_version_name);
        updateContentView = (TextView) findViewById(R.id.tv_update_content);
        releaseNoteView = (TextView) findViewById(R.id.tv_release_note);
        versionCodeView.setText(versionCode);
        versionNameView.setText(versionName);
        releaseNoteView.setText(releaseNote);
        // Checkbox text and visibility are set through ConfirmDialog's helpers.
        setCheckBoxText("忽略该版本");
        setCheckBoxVisible(true);
        setOnCheckedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, stores this dialog's version code under ignore_version; when
                // unchecked, stores an empty string. The code is read when the box changes, not
                // when the listener is set.
                PrefsStore.getInstance().putString("ignore_version", isChecked ? versionCode : "");
            }
        });
    }
}
