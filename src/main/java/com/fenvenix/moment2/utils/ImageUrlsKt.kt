package com.fenvenix.moment2.utils

/**
 * Converts simple asset URL into an image URL with up to 600x600 pixels resolution.
 */
fun String?.largeImageUrl() =
    if (this == null) "" else "$this?w=600&h=600&cmd=resize_then_crop"

/**
 * Converts simple asset URL into an image URL with up to 300x300 pixels resolution.
 */
fun String?.mediumImageUrl() =
    if (this == null) "" else "$this?w=300&h=300&cmd=resize_then_crop"

/**
 * Converts simple asset URL into a cropped image URL with up to 600x600 pixels resolution.
 */
fun String?.largeCroppedImageUrl() =
    if (this == null) "" else "$this?w=600&h=600&cmd=resize_then_crop"

/**
 * Converts simple asset URL into an image URL with up to 100x100 pixels resolution.
 */
fun String?.smallImageUrl() =
        if (this == null) "" else "$this?w=100&h=100&cmd=resize_then_crop"
