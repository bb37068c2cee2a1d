/*
 * Holds two post lists read from the previous_posts and next_posts JSON keys. Both getters replace
 * a missing list with an empty one, so callers can iterate without null checks.
 */
package com.fenvenix.moment2.datatypes.responseclasses;

import com.fenvenix.moment2.datatypes.Post;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class GetImagesResponse {
    @SerializedName("previous_posts")
    private final List<Post> previousPosts;
    @SerializedName("next_posts")
    private final List<Post> nextPosts;

    public GetImagesResponse(List<Post> previousPosts, List<Post> nextPosts) {
        this.previousPosts = previousPosts;
        this.nextPosts = nextPosts;
    }

    // get the next images
    public List<Post> getNextPosts() {

        // The list from Collections.emptyList cannot be modified, so callers must not add to the
        // result; a non-null field is returned as the same list object.
        if (nextPosts == null) {
            return Collections.emptyList();
        }
        return nextPosts;
    }

    // get the previous images
    public List<Post> getPreviousPosts() {
        if (previousPosts == null) {
            return Collections.emptyList();
        }
        return previousPosts;
    }

    @Override
    public String toString() {
        return "GetImagesResponse{" +
                "previousPosts=" + previousPosts +
                ", nextPosts=" + nextPosts +
                '}';
    }
}
