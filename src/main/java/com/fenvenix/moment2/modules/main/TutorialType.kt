/*
 * Lists the tutorial prompts, each pairing a key string with title and message strings, an arrow
 * bubble drawable and an icon.
 */
package com.fenvenix.moment2.modules.main

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenvenix.moment2.R

/**
 * TutorialDialog chooses placement from arrowRes: top arrows sit below the highlight, bottom
 * arrows sit above it, and centre variants are centred horizontally.
 */
enum class TutorialType(
    val key: String,
    @StringRes val titleRes: Int,
    @StringRes val messageRes: Int,
    @DrawableRes val arrowRes: Int,
    @DrawableRes val iconRes: Int
) {
    ADD_CAREGIVER(
        "101",
        R.string.add_caregiver,
        R.string.add_another_caregiver,
        R.drawable.bubble_with_top_left_arrow,
        R.drawable.ic_family
    ),
    SELECT_FAMILY(
        "102",
        R.string.select_family,
        R.string.choose_the_family,
        R.drawable.bubble_with_bottom_left_arrow,
        R.drawable.ic_family
    ),
    ADD_NEW_CAREGIVER(
        "103",
        R.string.add_new_caregiver,
        R.string.include_their_name,
        R.drawable.bubble_with_bottom_left_arrow,
        R.drawable.ic_family
    ),
    /**
     * Shares its title with SWITCH_CLASS_BOTTOM but has a different message and arrow, so the same
     * prompt can point at its target from either side.
     */
    SWITCH_CLASS_TOP(
        "104",
        R.string.switch_class,
        R.string.you_have_a_new_class,
        R.drawable.bubble_with_top_center_arrow,
        R.drawable.ic_class
    ),
    SWITCH_CLASS_BOTTOM(
        "105",
        R.string.switch_class,
        R.string.view_all_classes,
        R.drawable.bubble_with_bottom_center_arrow,
        R.drawable.ic_class
    ),
}
