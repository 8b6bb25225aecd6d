/*
 * Looks up the config for the activity's current program pair through the DAO and returns its
 * text.
 */
package me.belnovo.zhibo.activity

import me.belnovo.zhibo.model.dao.DianboConfigDao

internal class DianboConfigTextSupplier(private val receiver: PlayerActivity3.MyReceiver, private val dao: DianboConfigDao) : Function0<String> {
    override fun invoke(): String {
        val pair = receiver.activity.getCurrentProgramPair()
        // A null pair passes a null program id to findByProgramId; a null result becomes "no
        // config".
        val config = dao.findByProgramId(pair?.pid)
        return config?.toString() ?: "no config"
    }
}
