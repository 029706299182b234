/*
 * Holds navigation route strings; MENUNGGU, RINCIAN and PEMBAYARAN are patterns whose {requestId}
 * placeholder the matching functions below fill.
 */
package com.meltevex.user.ui.nav

/** Rute navigasi. */
object Routes {
    const val LOGIN = "login"

    const val HOME = "home"

    const val INPUT = "input"

    const val PROFILE = "profile"

    const val MENUNGGU = "menunggu/{requestId}"
    const val RINCIAN = "rincian/{requestId}"
    const val PEMBAYARAN = "pembayaran/{requestId}"

    /**
     * Builds a concrete route, for example menunggu("42") gives "menunggu/42".
     */
    fun menunggu(id: String) = "menunggu/$id"
    fun rincian(id: String) = "rincian/$id"
    fun pembayaran(id: String) = "pembayaran/$id"
}
