/*
 * Provides a DisposableEffect result whose dispose step does nothing.
 */
package com.brasario.qrmaster

import androidx.compose.runtime.DisposableEffectResult

class ScanScreenDisposable : DisposableEffectResult {
    override fun dispose() {
    }
}
