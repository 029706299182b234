@file:JvmName("RincianViewModelKt")

package com.meltevex.user.ui.screens

import com.meltevex.user.data.model.TaxRequest

// Tax amount plus all fees, missing values counted as zero.
private fun TaxRequest.total(): Int =
    (nominalPajak?:0) + (biayaCek?:0) + (biayaAdmin?:0) + (biayaKirim?:0)
