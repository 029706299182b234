/*
 * Keeps one boolean setting in a private preferences file, reading true when it was never written;
 * setAutoCek saves it asynchronously through apply.
 */
package com.meltevex.user.update

import android.content.Context

object PrefUpdate {
    private const val FILE = "pajak_update"
    private const val KEY_AUTO = "" // default TRUE (aktif)

    fun autoCek(ctx: Context): Boolean =
        ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(KEY_AUTO, true)

    fun setAutoCek(ctx: Context, aktif: Boolean) {
        ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(KEY_AUTO, aktif).apply()
    }
}
