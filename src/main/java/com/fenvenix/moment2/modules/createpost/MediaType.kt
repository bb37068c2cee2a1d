/*
 * Lists whether a post carries no media, an image or a video.
 */
package com.fenvenix.moment2.modules.createpost

enum class MediaType {
    NO_MEDIA,
    IMAGE,
    VIDEO,
}
