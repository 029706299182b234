/*
 * Renders the user's profile form (name, address and WhatsApp number), seeded from
 * ProfileViewModel state, along with an auto-update toggle, a logout button and the app version.
 * Edits live in local remembered state. A LaunchedEffect keyed on the view-model state copies
 * loaded values into still-empty fields and mirrors its error and saved flags. Saving passes the
 * three local strings to vm.save. Field-specific error codes appear under their inputs, and any
 * other error appears under the save button. The toggle writes straight to PrefUpdate without
 * going through the view model.
 */
package com.meltevex.user.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.meltevex.user.BuildConfig
import com.meltevex.user.update.PrefUpdate

@Composable
fun ProfileScreen(onLoggedOut: () -> Unit, vm: ProfileViewModel = viewModel()) {
    val state by vm.state.collectAsState()
    // These local copies start from whatever state holds at first composition, which is often
    // before the profile has loaded. remember keeps them across recompositions, so later state
    // emissions do not overwrite what the user types.
    var name by remember { mutableStateOf(state.name) }
    var whatsapp by remember { mutableStateOf(state.whatsapp) }
    var address by remember { mutableStateOf(state.address) }
    var error by remember { mutableStateOf<String?>(null) }
    var saved by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Toggle "Cek pembaruan otomatis" — persist langsung ke PrefUpdate tiap diubah.
    var autoCek by remember { mutableStateOf(PrefUpdate.autoCek(context)) }

    // Reruns each time state changes by equality. Only empty fields are filled, so user edits
    // survive, but a field the user has cleared is refilled on the next emission. error and saved
    // are overwritten on every run, replacing any local clearing done by the edit handlers.
    LaunchedEffect(state) {
        if (name.isEmpty()) name = state.name
        if (address.isEmpty()) address = state.address
        if (whatsapp.isEmpty()) whatsapp = state.whatsapp
        error = state.error
        saved = state.saved
    }

    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 24.dp),
    ) {
        Text("Profil", style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(20.dp))

        Box(
            Modifier.size(64.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer),
            contentAlignment = Alignment.Center
        ) {
            // The avatar initial is the first character of the current name, uppercased, so "budi"
            // gives "B". An empty name shows "?".
            Text(name.firstOrNull()?.uppercaseChar()?.toString() ?: "?",
                color = MaterialTheme.colorScheme.primary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(12.dp))
        Text(state.email, Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(20.dp))

        Text("Nama Lengkap", style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(6.dp))
        // Every edit clears error and saved, so a stale validation or success message disappears
        // until the next state change sets them again.
        OutlinedTextField(name, { name = it; error = null; saved = false }, Modifier.fillMaxWidth(),
            placeholder = { Text("Nama lengkap") }, isError = error == "NAMA_KOSONG", singleLine = true,
            shape = RoundedCornerShape(10.dp))
        // Only the name field also sets isError on its input; the address and WhatsApp fields show
        // just their message text.
        if (error == "NAMA_KOSONG") Text("Nama wajib diisi",
            Modifier.padding(top = 4.dp), color = Color(0xFFD64545), style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(18.dp))

        Text("Alamat", style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(6.dp))
        OutlinedTextField(
            value = address,
            onValueChange = { address = it; error = null; saved = false },
            modifier = Modifier.fillMaxWidth().height(96.dp),
            placeholder = { Text("Alamat lengkap") },
            singleLine = false,
            shape = RoundedCornerShape(10.dp),
        )
        if (error == "ALAMAT_TERLALU_PENDEK") Text("Alamat minimal 5 karakter",
            Modifier.padding(top = 4.dp), color = Color(0xFFD64545), style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(18.dp))

        Text("Nomor WhatsApp", style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(6.dp))
        OutlinedTextField(whatsapp, {
            // Non-digits are dropped on each keystroke, so "+62 812-34" becomes "6281234". A plus
            // sign, space or dash can never be entered.
            whatsapp = it.filter(Char::isDigit); error = null; saved = false
        }, Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), singleLine = true)
        if (error == "WA_KOSONG") Text("Nomor WhatsApp wajib diisi (dipakai untuk semua request pajak)",
            Modifier.padding(top = 4.dp), color = Color(0xFFD64545), style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(4.dp))
        Text("Dipakai untuk semua request pajak", color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall)

        Spacer(Modifier.weight(1f))
        // "Perubahan tersimpan" ditampilkan di atas tombol.
        if (saved) {
            Spacer(Modifier.height(8.dp))
            Text("✓ Perubahan tersimpan", color = Color(0xFF1A7F43), fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium)
        }
        // While loading, a disabled button of the same 50dp size holds a spinner. The layout keeps
        // its height, and no second save can be started from here.
        if (state.loading) {
            Spacer(Modifier.height(8.dp))
            Button({}, Modifier.fillMaxWidth().height(50.dp), enabled = false, shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary.copy(alpha = .5f))) {
                CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp, color = Color.White)
            }
        } else {
            // Sends the local field values rather than state, so the user's unsaved edits are what
            // get submitted.
            Button(onClick = { vm.save(name, whatsapp, address) },
                Modifier.fillMaxWidth().height(50.dp), shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)) {
                Text("Simpan Perubahan")
            }
        }
        // Error selain validasi field (yang sudah ditandai langsung di
        // input-nya) tetap ditampilkan, supaya kalau simpan gagal
        // user tahu apa yang salah.
        if (error != null && error != "NAMA_KOSONG" && error != "WA_KOSONG" && error != "ALAMAT_TERLALU_PENDEK") {
            // Any error value outside the three field codes lands here, prefixed with "Gagal:".
            Spacer(Modifier.height(8.dp))
            Text("Gagal: $error", color = Color(0xFFD64545), style = MaterialTheme.typography.bodySmall)
        }

        // autoCek is read from PrefUpdate only once, when first remembered. The callback updates
        // both the local state and the stored preference, so the switch and storage stay in step.
        Spacer(Modifier.height(20.dp))
        // Toggle cek pembaruan otomatis.
        KartuPembaruan(autoCek, onAutoCek = {
            autoCek = it
            PrefUpdate.setAutoCek(context, it)
        })

        Spacer(Modifier.height(20.dp))
        // onLoggedOut is handed to the view model instead of being called here, so leaving the
        // screen depends on logoutAsync invoking it.
        OutlinedButton(onClick = { vm.logoutAsync(onLoggedOut) }, Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFFD64545)),
            border = BorderStroke(1.dp, Color(0xFFD64545))) { Text("Keluar") }
        // Reads state.error directly rather than the local error, so this message stays visible
        // even after an edit has cleared the local copy.
        if (state.error != null) {
            Spacer(Modifier.height(8.dp))
            Text(state.error!!, color = Color(0xFFD64545), style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.height(16.dp))
        // Shows the versionName from the generated BuildConfig with a "v" prefix, so a versionName
        // of 1.2 displays as "v1.2".
        Text(
            text = "v${BuildConfig.VERSION_NAME}",
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(16.dp))
    }
}
