/*
 * Long-pressing an item enters multi-select mode with only that item selected and plays a
 * long-press haptic.
 */
package com.brasario.qrmaster

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.runtime.MutableState
import com.brasario.qrmaster.data.ScanHistory

/**
 * Handles item long press action
 */
class ItemLongPressAction(
    private val item: ScanHistory,
    private val view: View,
    private val isMultiSelectMode: MutableState<Boolean>,
    private val selectedItems: MutableState<Set<Int>>
) : Function0<Unit> {
    override fun invoke() {
        // Already in multi-select mode, a long press does nothing, leaving the current selection
        // and skipping the haptic.
        if (!isMultiSelectMode.value) {
            isMultiSelectMode.value = true
            selectedItems.value = setOf(item.id)
            view.performHapticFeedback(
                HapticFeedbackConstants.LONG_PRESS
            )
        }
    }
}
