package me.belnovo.zhibo.activity

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Switch
import me.belnovo.zhibo.LogoActivity
import me.belnovo.zhibo.R
import me.belnovo.zhibo.UserConfig
import me.belnovo.zhibo.activity.base.BaseActivity
import me.belnovo.zhibo.bean.LiveJarFullBean
import me.belnovo.zhibo.model.TvControl
import me.belnovo.zhibo.model.dao.UserSession
import me.belnovo.zhibo.model.loading.ResponseListener
import me.belnovo.zhibo.model.request.RequestResult
import me.belnovo.zhibo.popup.ApkDownloadDialog
import me.belnovo.zhibo.popup.LoadingDialog
import me.belnovo.zhibo.popup.UpgradeDialog
import me.belnovo.zhibo.popup.dialog.BaseDialog
import me.belnovo.zhibo.popup.dialog.ConfirmDialog
import me.belnovo.zhibo.utils.ActivityUtils
import me.belnovo.zhibo.utils.DeviceUtils
import me.belnovo.zhibo.utils.PrefsStore
import me.belnovo.zhibo.utils.SimpleToast

class SettingActivity : BaseActivity() {
    internal val tvControl: TvControl
    private lateinit var appVersionView: View
    private lateinit var aboutUsView: View
    private lateinit var exitView: View
    private lateinit var playWithMobileSwitch: Switch

    /**
     * Built when the activity object is constructed, so it exists before any click can reach
     * checkUpdate.
     */
    init {
        this.tvControl = TvControl(this)
    }

    override fun initViews(view: View) {
        super.initViews(view)
        title = "设置"
        aboutUsView = findViewById(R.id.setting_about_us)
        appVersionView = findViewById(R.id.setting_app_version)
        exitView = findViewById(R.id.setting_exit)
        playWithMobileSwitch = findViewById(R.id.setting_play_with_mobile_net)
        // Shows the stored preference; later toggles write back through the listener set in
        // initData.
        playWithMobileSwitch.isChecked = UserConfig.allowPlayVideoWithMobileNet
    }

    override fun initData() {
        super.initData()
        aboutUsView.setOnClickListener(this)
        appVersionView.setOnClickListener(this)
        exitView.setOnClickListener(this)
        // Each toggle is written to UserConfig immediately, with no confirmation.
        playWithMobileSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            UserConfig.allowPlayVideoWithMobileNet = isChecked
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        val id = view.id
        if (id == R.id.setting_about_us) {
            ActivityUtils.startActivity(this, AboutActivity::class.java)
        } else if (id == R.id.setting_app_version) {
            checkUpdate()
        } else if (id == R.id.setting_exit) {
            val dialog = ConfirmDialog<Any>(this)
            dialog.setContent("确定要退出？")
            dialog.setResultCallback(object : BaseDialog.ResultCallback<Any> {
                override fun onResult(dialog: Dialog, result: Any?) {
                    // Clears the stored user id first, then starts HomeActivity and LogoActivity
                    // in that order.
                    UserSession.clearUserId(view.context)
                    HomeActivity.start(this@SettingActivity)
                    ActivityUtils.startActivity(this@SettingActivity, LogoActivity::class.java)
                }
            })
            dialog.show()
        }
    }

    private fun checkUpdate() {
        val loading = LoadingDialog(this)
        loading.setMessageText("正在检查更新")
        loading.show()
        tvControl.getLiveJar(false, object : ResponseListener<LiveJarFullBean>() {
            // Failure only dismisses the loading dialog; the user gets no message.
            override fun onFailure(result: RequestResult<LiveJarFullBean>?) {
                loading.dismiss()
            }

            override fun onSuccess(result: RequestResult<LiveJarFullBean>?) {
                loading.dismiss()
                // With null data the loading dialog closes and nothing else is shown, not even the
                // "already latest" toast.
                val bean = result?.data
                if (bean != null) {
                    val versionBean = bean.upgrade
                    // Prompts only when the server version is strictly greater than the installed
                    // version code; an equal version or a missing upgrade shows "already latest".
                    if (versionBean != null && versionBean.curVersion > DeviceUtils.getVersionCode()) {
                        val url = versionBean.url
                        // A forced upgrade skips the ignore check and the upgrade dialog, opening
                        // the download with false as its third argument.
                        if (versionBean.isForceUpgrade) {
                            ApkDownloadDialog(this@SettingActivity, url, false,
                                    PlayerActivity3.stopCode).show()
                        } else {
                            // The ignored version is stored as a string, so it is compared to
                            // curVersion.toString(); e.g. "12" matches curVersion 12.
                            val ignoreVersion = PrefsStore.getInstance().getString("ignore_version",
                                    null)
                            // Only that exact version is ignored; any newer curVersion prompts
                            // again.
                            if (ignoreVersion != null && ignoreVersion == versionBean.curVersion.toString()) {
                                // 用户选择忽略本次更新
                                SimpleToast.showShort("已经是最新版本")
                            } else {
                                val dialog = UpgradeDialog(this@SettingActivity)
                                dialog.setVersionCode("" + versionBean.curVersion)
                                dialog.setVersionName(versionBean.curVersionName)
                                dialog.setReleaseNote(versionBean.releaseNote)
                                dialog.setResultCallback(object : BaseDialog.ResultCallback<Any> {
                                    override fun onResult(dialog: Dialog, result: Any?) {
                                        // The optional path opens the same download, but with true
                                        // as its third argument.
                                        ApkDownloadDialog(this@SettingActivity, url, true,
                                                PlayerActivity3.stopCode).show()
                                    }
                                })
                                dialog.show()
                            }
                        }
                    } else {
                        SimpleToast.showShort("已经是最新版本")
                    }
                }
            }
        }).startTask()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
    }
}
