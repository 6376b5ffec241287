package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's Sharer (the Facebook SDK is not part of this repository): it only
 * holds the result of a completed share.
 */
public interface Sharer {

    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        /** The id of the post made, or null when the Facebook app did not give one. */
        public String getPostId() {
            return postId;
        }
    }
}
