/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.GameRequestContent: an app request (an
 * invitation) with its message, its recipient and the data it carries. Facebook can't be reached here;
 * see GameRequestDialog.
 */
package com.facebook.share.model;

public final class GameRequestContent {

    private final String message;
    private final String to;
    private final String data;

    private GameRequestContent(Builder builder) {
        this.message = builder.message;
        this.to = builder.to;
        this.data = builder.data;
    }

    public static final class Builder {

        private String message;
        private String to;
        private String data;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** The recipient's Facebook user id; none lets the user pick. */
        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
