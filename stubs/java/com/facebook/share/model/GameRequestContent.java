// Stand-in for the Facebook SDK's GameRequestContent (not the real SDK).
package com.facebook.share.model;

public class GameRequestContent {
    public enum ActionType {
        SEND, ASKFOR, TURN
    }

    private final String to, message;
    private final ActionType actionType;

    private GameRequestContent(Builder b) {
        to = b.to;
        message = b.message;
        actionType = b.actionType;
    }

    public String getTo() {
        return to;
    }

    public String getMessage() {
        return message;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public static class Builder {
        private String to, message;
        private ActionType actionType;

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Drops the object id in this stub, unlike the Facebook SDK, whose content keeps it for
         * getObjectId.
         */
        public Builder setObjectId(String objectId) {
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
