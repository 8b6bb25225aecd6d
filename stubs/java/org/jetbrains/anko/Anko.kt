// Stand-in for the few JetBrains Anko helpers the app calls (Anko is not served by Maven Central):
// ctx and toast (anko-commons), browse (anko-commons Intents.kt) and View.onClick (anko-sdk15-listeners).
// Same names, packages and behaviour as Anko 0.10.
package org.jetbrains.anko

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast

inline val Context.ctx: Context
    get() = this

inline fun Context.toast(message: CharSequence): Toast = Toast
        .makeText(this, message, Toast.LENGTH_SHORT)
        .apply {
            show()
        }

fun Context.browse(url: String, newTask: Boolean = false): Boolean {
    try {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
        return true
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        return false
    }
}

fun View.onClick(l: (v: View?) -> Unit) {
    setOnClickListener(l)
}
