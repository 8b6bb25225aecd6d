/*
 * Launch screen that either offers login choices to a user with no session or, for a logged-in
 * user, fetches the live configuration and then opens the main screen. Both paths meet in
 * loadLiveJar. The logged-in start calls it with false, and a successful login calls it with true,
 * whether the login came from the QQ/WeChat callback or from the TouristLoginsActivity result. On
 * success, loadLiveJar pushes the server's refresh intervals into TvRefreshControl, may stop at an
 * upgrade dialog, and otherwise calls enterMainScreen, which finishes this activity. If the
 * request fails, the main screen still opens after 200 ms.
 */
package me.belnovo.zhibo

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import me.belnovo.zhibo.activity.HomeActivity
import me.belnovo.zhibo.activity.PlayerActivity3
import me.belnovo.zhibo.activity.TouristLoginsActivity
import me.belnovo.zhibo.activity.base.BaseActivity
import me.belnovo.zhibo.bean.IpLocationControl
import me.belnovo.zhibo.bean.LiveJarFullBean
import me.belnovo.zhibo.bean.LoginBean
import me.belnovo.zhibo.fragment.VideoInfoHuDongFragment
import me.belnovo.zhibo.model.AppModel
import me.belnovo.zhibo.model.TvControl
import me.belnovo.zhibo.model.TvRefreshControl
import me.belnovo.zhibo.model.dao.UserSession
import me.belnovo.zhibo.model.loading.DialogLoader
import me.belnovo.zhibo.model.loading.ResponseListener
import me.belnovo.zhibo.model.request.LoginTask
import me.belnovo.zhibo.model.request.RequestResult
import me.belnovo.zhibo.popup.ApkDownloadDialog
import me.belnovo.zhibo.popup.UpgradeDialog
import me.belnovo.zhibo.popup.dialog.BaseDialog
import me.belnovo.zhibo.receiver.NetStatusReceiver
import me.belnovo.zhibo.service.DownloadService
import me.belnovo.zhibo.utils.ActivityUtils
import me.belnovo.zhibo.utils.DeviceUtils
import me.belnovo.zhibo.utils.LogUtils
import me.belnovo.zhibo.utils.PermissionHelper
import me.belnovo.zhibo.utils.RepeatTimer
import me.belnovo.zhibo.utils.PrefsStore
import me.belnovo.zhibo.utils.SimpleToast
import me.belnovo.zhibo.utils.UmengUtils

class LogoActivity : BaseActivity() {
    /**
     * Read from the "anonymousUserid" intent extra and passed unchanged to the QQ and WeChat login
     * calls; stays null when the extra is absent.
     */
    private var anonymousUserId: String? = null
    private lateinit var qqLoginButton: View
    private lateinit var weixinLoginButton: View
    private lateinit var emailLoginButton: View
    /**
     * Set to 1 for QQ or 2 for WeChat when a button is pressed, and forwarded to
     * TouristLoginsActivity if that login fails. It stays 0 until then, and the email button
     * passes -1 directly instead.
     */
    private var loginType: Int = 0
    /**
     * Reset only when loadLiveJar runs without a fresh login; the success handler measures elapsed
     * splash time from it.
     */
    private var splashStartTime: Long = 0

    /**
     * Assigned in onCreate before super.onCreate runs, and used by loadLiveJar to request the live
     * configuration.
     */
    private lateinit var tvControl: TvControl

    override fun initViews(source: View?) {
    }


    override fun initData() {
    }


    override fun initListeners() {
    }

    /**
     * Only gets results because onRequestPermissionsResult forwards them to it; the callback set
     * in onCreate finishes the activity if any permission is denied.
     */
    private var permissionHelper = PermissionHelper(1)

    override fun onCreate(savedInstanceState: Bundle?) {
        if (this.intent != null) {
            anonymousUserId = this.intent.getStringExtra("anonymousUserid")
        }
        tvControl = TvControl(this)
        super.onCreate(savedInstanceState)
        AppModel.getInstance().onAppLaunch()
        // Without a session, the login layout is shown and permissions are requested, and nothing
        // more happens until a login succeeds. With a session, the splash layout is shown and the
        // configuration load starts immediately.
        if (!UserSession.isLoggedIn()) {
            AppModel.getInstance().onShowLoginPage()
            setContentLayoutNoToolbar(R.layout.activity_logo_stlib)
            getWindow().setBackgroundDrawableResource(R.color.white)
            qqLoginButton = findViewById(R.id.qq)
            weixinLoginButton = findViewById(R.id.weixin)
            emailLoginButton = findViewById(R.id.email_login)
            qqLoginButton.setOnClickListener(this)
            weixinLoginButton.setOnClickListener(this)
            emailLoginButton.setOnClickListener(this)
            permissionHelper.setCallback(object : PermissionHelper.PermissionCallback {
                override fun onAllGranted() {

                }

                override fun onDenied(deniedList: MutableList<String>) {
                    finish()
                }
            })
            permissionHelper.requestPermissions(this,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE)

        } else {
            setContentLayoutNoToolbar(R.layout.activity_flash)
            loadLiveJar(false)
        }
        DeviceUtils.logScreenInfo()

    }

    /**
     * Releases the TvRefreshControl that the configuration success handler acquires.
     */
    override fun onDestroy() {
        super.onDestroy()
        TvRefreshControl.release()
    }

    //拉取直播配置, 检查升级后进入主界面
    private fun loadLiveJar(loginSuccess: Boolean) {
        // After a login the main screen opens without a minimum delay, so the start time only
        // matters for the splash path.
        if (!loginSuccess) {
            splashStartTime = System.currentTimeMillis()
        }
        // The listener carries a DialogLoader bound to this activity. Every outcome (success,
        // failure or response error) eventually leads to enterMainScreen or to an upgrade dialog.
        tvControl.getLiveJar(true, object : ResponseListener<LiveJarFullBean>(DialogLoader(this@LogoActivity)) {
            override fun onSuccess(result: RequestResult<LiveJarFullBean>) {
                val refreshControl = TvRefreshControl
                // With no data, no intervals are applied and the main screen opens straight away.
                if ((if (result != null) result.data else null) != null) {
                    VideoInfoHuDongFragment.setRefreshInterval(result.data!!.comment_list_refresh_interval.toLong())
                    refreshControl.setFullDataInterval(result.data!!.check_tvwall_interval)
                    refreshControl.setExtraDataInterval(result.data!!.check_modify_interval)
                    refreshControl.setWillPlayInterval(result.data!!.check_increment_interval)
                    refreshControl.setEndProgramInterval(result.data!!.check_ending_program_interval)
                    // Called after all four intervals are set, so the timers restart with the new
                    // values.
                    refreshControl.restartTimers()

                    // An upgrade is offered only when the server version is strictly greater than
                    // the installed version code. For example, server 120 against installed 118
                    // takes the upgrade path, while 118 against 118 skips it.
                    if (result.data!!.upgrade != null && result.data!!.upgrade!!.curVersion > DeviceUtils.getVersionCode()) {
                        val url = result.data!!.upgrade!!.url
                        if (!result.data!!.upgrade!!.isForceUpgrade) {
                            val prefs = PrefsStore.getInstance()
                            val ignoreVesion = prefs.getString("ignore_version", null)
                            // The ignored version is stored as text, so server 120 matches a
                            // stored "120". On a match, the dialog is skipped and the method
                            // returns before the acquire call at its end.
                            if (ignoreVesion != null && ignoreVesion.equals(result.data!!.upgrade!!.curVersion.toString() + "")) {
                                enterMainScreen()
                                return
                            }
                            val dialog = UpgradeDialog(this@LogoActivity)
                            dialog.setVersionCode("" + result.data!!.upgrade!!.curVersion)
                            dialog.setVersionName(result.data!!.upgrade!!.curVersionName)
                            dialog.setReleaseNote(result.data!!.upgrade!!.releaseNote)
                            // The result callback starts the APK download with upgradeRequestCode;
                            // the confirm callback skips the upgrade and enters the main screen.
                            dialog.setResultCallback(object : BaseDialog.ResultCallback<Any> {
                                override fun onResult(dialog: Dialog, data: Any?) {
                                    val downloadDialog = ApkDownloadDialog(this@LogoActivity, url, false, upgradeRequestCode)
                                    downloadDialog.show()
                                }
                            })
                            dialog.setConfirmCallback(object : BaseDialog.ConfirmCallback<Any> {
                                override fun onConfirm(dialog: Dialog, data: Any?) {
                                    enterMainScreen()
                                }
                            })

                            dialog.show()
                        } else {
                            val downloadDialog = ApkDownloadDialog(this@LogoActivity, url, false, upgradeRequestCode)
                            downloadDialog.show()
                        }
                    } else {
                        if (loginSuccess) {
                            enterMainScreen()
                        } else {
                            // Holds the splash for at least minSplashMillis. If 600 ms have
                            // passed, the timer fires after 1400 ms. If 2500 ms have passed, the
                            // main screen opens now. At exactly 2000 ms, the timer is scheduled
                            // with 0 delay.
                            var cost = System.currentTimeMillis() - splashStartTime
                            if (cost > minSplashMillis) {
                                enterMainScreen()
                            } else {
                                RepeatTimer.schedule((minSplashMillis - cost), object : RepeatTimer.SimpleTickListener() {
                                    public override fun onFire() {
                                        enterMainScreen()
                                    }
                                })
                            }
                        }
                    }
                } else {
                    enterMainScreen()
                }
                refreshControl.acquire()
            }

            override fun onFailure(result: RequestResult<LiveJarFullBean>?) {
                super.onFailure(result)
                // Errors are handled by the superclass first, then the main screen opens after 200
                // ms regardless.
                RepeatTimer.schedule(200, object : RepeatTimer.SimpleTickListener() {
                    public override fun onFire() {
                        enterMainScreen()
                    }
                })

            }

            override fun onResponseError(result: RequestResult<LiveJarFullBean>?) {
                super.onResponseError(result)
                RepeatTimer.schedule(200, object : RepeatTimer.SimpleTickListener() {
                    public override fun onFire() {
                        enterMainScreen()
                    }
                })
            }
        }).startTask()
        // Started right after the configuration request, so it runs on every loadLiveJar call
        // whatever that request's outcome.
        val ipLocationControl = IpLocationControl(this@LogoActivity)
        //从网络获取ip位置信息
        ipLocationControl.getIpAndLocationFromNet()
    }

    /**
     * Registers the network status receiver, starts DownloadService, then opens PlayerActivity3
     * when the app version is A or HomeActivity otherwise. It finishes this activity so the launch
     * screen is not left in the back stack.
     */
    fun enterMainScreen() {

        NetStatusReceiver.register(DeviceUtils.getAppContext())

        DownloadService.start(this)

        if (AppConfig.AppVersion.A == AppConfig.appVersion) {
            ActivityUtils.startActivity(this, PlayerActivity3::class.java)
        } else {
            ActivityUtils.startActivity(this, HomeActivity::class.java)
        }
        this.finish()
    }

    /**
     * An upgradeRequestCode result with RESULT_CANCELED closes the app start. A loginRequestCode
     * result with RESULT_OK is treated as a tourist login.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == upgradeRequestCode && resultCode == Activity.RESULT_CANCELED) {
            finish()
        } else if (requestCode == loginRequestCode && resultCode == Activity.RESULT_OK) {
            // Assumes a non-null Intent; falls back to the current time when "create_data" is
            // missing.
            val createDate = data!!.getLongExtra("create_data", System.currentTimeMillis())
            Log.d("youke","游客登录回调："+createDate)
            // Loads the configuration with loginSuccess true, so the main screen opens without the
            // splash delay unless an upgrade intervenes.
            loadLiveJar(true)

            UmengUtils.onEventUserLoginSuccess()

            AppModel.getInstance().onTouristLogin()
            AppModel.getInstance().setCreateDate(createDate)
        }
    }

    /**
     * The start-login event is logged for every click before dispatch; v must be non-null because
     * of the !! on its id.
     */
    public override fun onClick(v: View?) {
        UmengUtils.onEventUserStartLogin()
        super.onClick(v)
        when (v!!.id) {
            R.id.qq -> {
                loginType = 1
                requestHelper.loginQQ(this, anonymousUserId, loginCallback)
            }
            R.id.weixin -> {
                loginType = 2
                requestHelper.loginWechat(this, anonymousUserId, loginCallback)
            }
            R.id.email_login -> TouristLoginsActivity.start(this, -1, loginRequestCode)
        }
    }

    /**
     * Shared by both the QQ and WeChat login calls; it reads loginType to tell
     * TouristLoginsActivity which method failed.
     */
    private var loginCallback: ResponseListener<LoginBean> = object : ResponseListener<LoginBean>() {
        override fun onSuccess(result: RequestResult<LoginBean>) {
            LogUtils.buildTag("登录成功")
            // Same continuation as a tourist login in onActivityResult, except that this path
            // records a third-party login.
            loadLiveJar(true)

            UmengUtils.onEventUserLoginSuccess()

            AppModel.getInstance().onThirdPartyLogin()
            AppModel.getInstance().setCreateDate(result.data.createDate)
        }

        override fun onFailure(result: RequestResult<LoginBean>) {
            super.onFailure(result)
            LogUtils.buildTag("登录失败 onFailure")
            // For 1001, the server message is shown and the tourist login screen opens. For 1002,
            // the refusal is recorded, the message is shown, and the user stays on this screen.
            // Any other code opens the tourist login screen with no message.
            when (result.code) {
                1001 -> {
                    SimpleToast.showShort(result.message)
                    TouristLoginsActivity.start(this@LogoActivity, loginType, loginRequestCode)
                }
                1002 -> {
                    AppModel.getInstance().onLoginRefused()
                    SimpleToast.showShort(result.message)
                }
                else ->
                    TouristLoginsActivity.start(this@LogoActivity, loginType, loginRequestCode)
            }
        }

        override fun onResponseError(result: RequestResult<LoginBean>) {
            super.onResponseError(result)
            LogUtils.buildTag("登录失败 onResponseError")
            TouristLoginsActivity.start(this@LogoActivity, loginType, loginRequestCode)
        }
    }

    /**
     * Built at construction with this activity and used only from onClick.
     */
    private var requestHelper: LoginTask = LoginTask(this)

    /**
     * Without this forwarding, the PermissionHelper callback set in onCreate would never run.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The two request codes let onActivityResult tell an upgrade download apart from a login
     * screen result; minSplashMillis is in milliseconds because it is compared against
     * currentTimeMillis differences.
     */
    companion object {
        private var upgradeRequestCode: Int = 1
        private var loginRequestCode: Int = 2
        private var minSplashMillis: Long = 2000 //启动界面最小显示多久
    }
}
