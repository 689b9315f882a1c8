/*
 * Stand-in for the TapAd SDK's player profile (not served by any registry).
 */
package com.tapsdk.tapad;

public class CustomUser {
    public int realAge;
    public int realSex;
    public int avatarLevel;
    public int avatarSex;
    public int newUserStatus;
    public int payedUserStatus;
    public int beginMissionFinished;
    public int avatarPayedToolCnt;

    public static class Builder {
        private final CustomUser user = new CustomUser();

        public Builder withRealAge(int age) {
            user.realAge = age;
            return this;
        }

        public Builder withRealSex(int sex) {
            user.realSex = sex;
            return this;
        }

        public Builder withAvatarLevel(int level) {
            user.avatarLevel = level;
            return this;
        }

        public Builder withAvatarSex(int sex) {
            user.avatarSex = sex;
            return this;
        }

        public Builder withNewUserStatus(int status) {
            user.newUserStatus = status;
            return this;
        }

        public Builder withPayedUserStatus(int status) {
            user.payedUserStatus = status;
            return this;
        }

        public Builder withBeginMissionFinished(int finished) {
            user.beginMissionFinished = finished;
            return this;
        }

        public Builder withAvatarPayedToolCnt(int count) {
            user.avatarPayedToolCnt = count;
            return this;
        }

        public CustomUser build() {
            return user;
        }
    }
}
