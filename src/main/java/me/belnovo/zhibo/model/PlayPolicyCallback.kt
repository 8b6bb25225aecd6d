/*
 * On success, attaches the returned play policy data to the given ChooseNumBean. A null result,
 * null data or null bean leaves nothing changed.
 */
package me.belnovo.zhibo.model

import me.belnovo.zhibo.bean.ChooseNumBean
import me.belnovo.zhibo.model.loading.ResponseListener
import me.belnovo.zhibo.model.request.RequestResult

class PlayPolicyCallback(private val bean : ChooseNumBean?) : ResponseListener<PlayPolicyControl.PlayPolicyProxyBean>() {
    override fun onSuccess(result: RequestResult<PlayPolicyControl.PlayPolicyProxyBean>?) {
        if(result?.data != null) {
            bean?.playPolicyProxyBean = result.data
        }
    }
}
