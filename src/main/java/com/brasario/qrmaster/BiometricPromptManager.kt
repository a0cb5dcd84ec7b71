/*
 * Checks that strong biometrics can be used, then shows the system prompt over the given activity.
 * Every outcome goes into one buffered channel, which callers read as promptResults. When a check
 * fails, it sends a single refusal and returns before any prompt exists. A shown prompt can send
 * several AuthenticationFailed results before a success or an error. Results sent before anyone
 * collects wait in the buffer.
 */
package com.brasario.qrmaster

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/** Shows the system's biometric prompt and reports each outcome through [promptResults]. */
class BiometricPromptManager(private val activity: FragmentActivity) {
    /**
     * receiveAsFlow hands each result to one collector only, so two collectors would split the
     * results between them rather than each seeing all of them.
     */
    private val resultChannel = Channel<BiometricResult>(Channel.BUFFERED)
    val promptResults: Flow<BiometricResult> = resultChannel.receiveAsFlow()

    fun showBiometricPrompt(title: String) {
        // Only BIOMETRIC_ERROR_NONE_ENROLLED becomes AuthenticationNotSet; every other code that
        // is not success, such as missing hardware, becomes HardwareUnavailable.
        when (BiometricManager.from(activity).canAuthenticate(BIOMETRIC_STRONG)) {
            BiometricManager.BIOMETRIC_SUCCESS -> Unit
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                resultChannel.trySend(BiometricResult.AuthenticationNotSet)
                return
            }
            else -> {
                resultChannel.trySend(BiometricResult.HardwareUnavailable)
                return
            }
        }
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                resultChannel.trySend(BiometricResult.AuthenticationError(errString.toString()))
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                resultChannel.trySend(BiometricResult.AuthenticationSuccess())
            }

            // Sent for a biometric that was read but not recognised; the prompt stays open, so
            // more results can follow.
            override fun onAuthenticationFailed() {
                resultChannel.trySend(BiometricResult.AuthenticationFailed)
            }
        }
        // The negative button text is required when device credentials are not among the allowed
        // authenticators, and building without it throws.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setAllowedAuthenticators(BIOMETRIC_STRONG)
            .setNegativeButtonText("Cancel")
            .build()
        BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback).authenticate(promptInfo)
    }

    sealed interface BiometricResult {
        object HardwareUnavailable : BiometricResult
        object AuthenticationNotSet : BiometricResult
        data class AuthenticationError(val error: String) : BiometricResult
        object AuthenticationFailed : BiometricResult

        /** A plain class: each success is a new value, so every unlock is seen as a change. */
        class AuthenticationSuccess : BiometricResult
    }
}
