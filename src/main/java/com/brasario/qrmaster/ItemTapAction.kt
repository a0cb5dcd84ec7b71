/*
 * Handles a tap on a history item: in multi-select mode it toggles its id in the selection, else
 * opens the bottom sheet for it.
 */
package com.brasario.qrmaster

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.runtime.MutableState
import com.brasario.qrmaster.data.ScanHistory

/**
 * Handles item tap action
 */
class ItemTapAction(
    private val item: ScanHistory,
    private val view: View,
    private val isMultiSelectMode: MutableState<Boolean>,
    private val selectedItems: MutableState<Set<Int>>,
    private val selectedItem: MutableState<ScanHistory?>,
    private val showBottomSheet: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        if (isMultiSelectMode.value) {
            // A new set is assigned rather than mutated; e.g. with {3, 5}, tapping id 5 gives {3}
            // and id 7 gives {3, 5, 7}.
            selectedItems.value = if (selectedItems.value.contains(item.id)) {
                selectedItems.value - item.id
            } else {
                selectedItems.value + item.id
            }
        } else {
            selectedItem.value = item
            showBottomSheet.value = true
        }
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }
}
