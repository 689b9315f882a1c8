/*
 * Stand-in for the TapAd SDK's player action record (not served by any registry).
 */
package com.tapsdk.tapad;

public class UserAction {
    public int actionType;
    public long actionTime;
    public long amount;
    public int winStatus;

    public static class Builder {
        private final UserAction action = new UserAction();

        public Builder withActionType(int type) {
            action.actionType = type;
            return this;
        }

        public Builder withActionTime(long time) {
            action.actionTime = time;
            return this;
        }

        public Builder withAmount(long amount) {
            action.amount = amount;
            return this;
        }

        public Builder withWinStatus(int status) {
            action.winStatus = status;
            return this;
        }

        public UserAction build() {
            return action;
        }
    }
}
