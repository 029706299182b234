// STAND-IN for Google's sign-in service (the Google account provider behind androidx.credentials),
// which can't run here. Credential Manager builds this provider by reflection once install() has
// registered it; it answers the app's GetGoogleIdOption with an ID token for the account that the
// test or the start chose, or refuses as a user who cancels. Main code names none of this.
package stubs

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import java.util.Base64
import java.util.concurrent.Executor

class GoogleSignInStandIn(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    class Account(val email: String, val name: String)

    companion object {
        /** The account that signs in; null makes the user cancel. */
        @Volatile var account: Account? = null

        fun install(ctx: Context, account: Account?) {
            this.account = account
            ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
            shadowOf(ctx.packageManager).addOrUpdateService(ServiceInfo().apply {
                packageName = ctx.packageName
                name = "androidx.credentials.playservices.CredentialProviderMetadataHolder"
                enabled = true; exported = false
                metaData = Bundle().apply {
                    putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", GoogleSignInStandIn::class.java.name)
                }
            })
        }

        // An unsigned JWT whose payload names the account, as the backend stub reads it.
        fun idToken(a: Account): String {
            val b64 = Base64.getUrlEncoder().withoutPadding()
            val payload = """{"email":"${a.email}","name":"${a.name}"}"""
            return listOf("""{"alg":"none"}""", payload).joinToString(".") { b64.encodeToString(it.toByteArray()) } + ".sig"
        }
    }

    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val a = account
        executor.execute {
            if (a == null) callback.onError(GetCredentialCancellationException("Login Google dibatalkan"))
            else callback.onResult(GetCredentialResponse(
                GoogleIdTokenCredential.Builder().setId(a.email).setDisplayName(a.name).setIdToken(idToken(a)).build()))
        }
    }

    override fun onCreateCredential(
        context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = executor.execute { callback.onError(CreateCredentialUnsupportedException()) }

    override fun onClearCredential(
        request: ClearCredentialStateRequest, cancellationSignal: CancellationSignal?, executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = executor.execute { callback.onResult(null) }
}
