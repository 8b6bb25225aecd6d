/*
 * Compares the server's upgrade info with the installed version code and reacts to the result.
 * checkUpgrade fetches that info asynchronously and reports through UpgradeCallback.
 * showUpgradeDialog turns a fetched bean into either an immediate download dialog for forced
 * upgrades or an optional prompt that leads to one. checkUpgrade only reads the "ignore_version"
 * preference and never writes it.
 */
package me.belnovo.zhibo.model

import android.app.Activity
import android.app.Dialog
import me.belnovo.zhibo.activity.base.BaseActivity
import me.belnovo.zhibo.bean.LiveJarFullBean
import me.belnovo.zhibo.model.loading.ResponseListener
import me.belnovo.zhibo.model.request.RequestResult
import me.belnovo.zhibo.popup.ApkDownloadDialog
import me.belnovo.zhibo.popup.UpgradeDialog
import me.belnovo.zhibo.popup.dialog.BaseDialog
import me.belnovo.zhibo.utils.DeviceUtils
import me.belnovo.zhibo.utils.PrefsStore

object UpgradeChecker {

    @JvmStatic
    fun showUpgradeDialog(activity: Activity, bean: LiveJarFullBean?, pid: Int) {
        // No dialog appears when there is no upgrade info or its curVersion is not above the
        // installed version code. For example, curVersion 12 against installed 12 returns here.
        if (bean == null || bean.upgrade == null || bean.upgrade!!.curVersion <= DeviceUtils.getVersionCode()) {
            return
        }
        val apkUrl = bean.upgrade!!.url
        // A forced upgrade skips the prompt and opens the download dialog directly, passing false
        // where the optional path passes true.
        if (bean.upgrade!!.isForceUpgrade) {
            val dlg = ApkDownloadDialog(activity, apkUrl, false, pid)
            dlg.show()
        } else {
            val upgradeDialog = UpgradeDialog(activity)
            upgradeDialog.setVersionCode("" + bean.upgrade!!.curVersion)
            upgradeDialog.setVersionName(bean.upgrade!!.curVersionName)
            upgradeDialog.setReleaseNote(bean.upgrade!!.releaseNote)
            // Any result from the prompt opens the download dialog; the result value itself is
            // never examined.
            upgradeDialog.setResultCallback(object : BaseDialog.ResultCallback<Any?> {
                override fun onResult(dialog: Dialog, result: Any?) {
                    val dlg = ApkDownloadDialog(activity, apkUrl, true, pid)
                    dlg.show()
                }
            })
            upgradeDialog.show()
        }
    }

    @JvmStatic
    fun checkUpgrade(activity: BaseActivity, callback: UpgradeCallback) {
        callback.onStart()
        val listener = object : ResponseListener<LiveJarFullBean>() {
            override fun onSuccess(result: RequestResult<LiveJarFullBean>?) {
                // onComplete fires before the bean is examined, and a null bean produces no
                // further callback.
                callback.onComplete(0)
                val bean = result?.data

                bean?.let {
                    if (bean.upgrade == null || bean.upgrade!!.curVersion <= DeviceUtils.getVersionCode()) {
                        callback.onUpToDate(bean)
                        return
                    }
                    val cversion = bean.upgrade!!.curVersion
                    if (bean.upgrade!!.isForceUpgrade) {
                        callback.onNewVersion(bean)
                    } else {
                        // Only optional upgrades honour the ignored version, so a forced upgrade
                        // is reported as new regardless. For example, a stored "15" with
                        // curVersion 15 reports up to date.
                        val ignoreVersion = PrefsStore.getInstance().getString("ignore_version", null)
                        if (ignoreVersion != null && ignoreVersion == cversion.toString()) {
                            callback.onUpToDate(bean)
                            return
                        }
                        callback.onNewVersion(bean)
                    }
                }
            }

            override fun onFailure(result: RequestResult<LiveJarFullBean>?) {
                callback.onComplete(0)
            }

            override fun onResponseError(result: RequestResult<LiveJarFullBean>?) {
                // Runs the base listener's handling before notifying the callback.
                super.onResponseError(result)
                callback.onComplete(0)
            }
        }
        // Builds a new TvControl for each check; startTask launches the request, and the listener
        // above receives its result.
        TvControl(activity).getLiveJar(false, listener).startTask()
    }


    /**
     * Receives checkUpgrade's progress; onComplete is always given 0 by that method.
     */
    interface UpgradeCallback {
        fun onStart()
        fun onComplete(type: Int)
        fun onNewVersion(bean: LiveJarFullBean)
        fun onUpToDate(bean: LiveJarFullBean)
    }
}
