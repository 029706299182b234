/*
 * Holds fixed composable lambdas for an input screen: a field placeholder, two lazy-list section
 * headings and two small row labels, each built once and reused by callers.
 */
package com.meltevex.user.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Object properties initialize once on first access, so every caller gets the same lambda
 * instance.
 */
internal object InputScreenSingletons {
    internal val platePlaceholder: @Composable () -> Unit = {
        Text(
            "Ketik plat, Enter untuk tambah",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * The LazyItemScope receiver lets this be passed directly as lazy list item content; 24dp
     * above and 8dp below set the section gap.
     */
    internal val activeHeading: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(24.dp))
        Text("Permintaan Aktif", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
    }

    /**
     * Spacing matches activeHeading; onSurfaceVariant mutes this heading.
     */
    internal val historyHeading: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(24.dp))
        Text(
            "Riwayat", style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(8.dp))
    }

    /**
     * The RowScope receiver fits Row-scoped content slots such as button content; payLabel below
     * uses the same 12sp SemiBold style.
     */
    internal val detailLabel: @Composable RowScope.() -> Unit = {
        Text("Detail", fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }

    internal val payLabel: @Composable RowScope.() -> Unit = {
        Text("Bayar", fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}
