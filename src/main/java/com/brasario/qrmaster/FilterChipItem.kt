/*
 * Renders one filter chip per lazy-list index, reading and writing the shared selected-filter
 * state; tapping a chip selects its filter and plays a key haptic.
 */
package com.brasario.qrmaster

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Filter chip shown for each filter option.
 */
class FilterChipItem(
    private val filterOptions: List<String>,
    private val view: View,
    private val selectedFilter: MutableState<String>
) {
@Composable
operator fun LazyItemScope.invoke(index: Int) {
    // Index must lie within filterOptions or the list access throws.
    val filter = filterOptions[index]
    val isSelected = selectedFilter.value == filter
    // Keyed on filter and view, so the click lambda is rebuilt only when either changes.
    val onClick: () -> Unit = remember(filter, view) {
        {
            selectedFilter.value = filter
            view.performHapticFeedback(
                HapticFeedbackConstants.VIRTUAL_KEY)
        }
    }
    FilterChip(
        selected = isSelected,
        onClick = onClick,
        label = { FilterLabel(filter = filter) },
        leadingIcon = if (filter == "Favorites") {
            { FavoritesIcon() }
        } else null,
    )
}
}
