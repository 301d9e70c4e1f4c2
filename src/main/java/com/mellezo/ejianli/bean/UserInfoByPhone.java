/*
 * Models a user lookup reply in the same three levels as UnitDetail: an int errcode and a
 * MsgEntity, which holds one UserEntity with the user's fields. A reader calls getMsg(), then
 * getUser(), then a field getter. Each level is null until set, so each one has to be checked for
 * null. All classes have only the implicit constructor and plain accessors without checks.
 */
package com.mellezo.ejianli.bean;

/**
 * 根据手机号获取用户信息
 */

public class UserInfoByPhone {

    private MsgEntity msg;
    private int errcode;

    public void setMsg(MsgEntity msg) {
        this.msg = msg;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public MsgEntity getMsg() {
        return msg;
    }

    public int getErrcode() {
        return errcode;
    }

    /**
     * Static, so it needs no UserInfoByPhone instance; it does not implement Serializable.
     */
    public static class MsgEntity {

        private UserEntity user;

        public void setUser(UserEntity user) {
            this.user = user;
        }

        public UserEntity getUser() {
            return user;
        }

        /**
         * Its int and float fields default to 0 and its strings to null until set.
         */
        public static class UserEntity {

            private int is_friend;
            private String level;
            private String title;
            private String sex;
            private int appraise_count;
            private String name;
            /**
             * A float, unlike the double appraise_score of UnitDetail, so a score such as 4.85 is
             * held as the nearest float value rather than exactly.
             */
            private float appraise_score;
            private String unit_type_name;
            private int unit_id;
            /**
             * user_id and unit_id are ints here, while UnitDetail keeps user_id as a String.
             */
            private int user_id;
            private String unit_name;
            private String user_pic;
            /**
             * level is the only field whose getter and setter come before the setter block.
             */
            public String getLevel() {
                return level;
            }

            public void setLevel(String level) {
                this.level = level;
            }

            public void setIs_friend(int is_friend) {
                this.is_friend = is_friend;
            }

            public void setTitle(String title) {
                this.title = title;
            }
            public void setSex(String sex) {
                this.sex = sex;
            }
            public void setAppraise_count(int appraise_count) {
                this.appraise_count = appraise_count;
            }
            public void setName(String name) {
                this.name = name;
            }
            public void setAppraise_score(float appraise_score) {
                this.appraise_score = appraise_score;
            }
            public void setUnit_type_name(String unit_type_name) {
                this.unit_type_name = unit_type_name;
            }
            public void setUnit_id(int unit_id) {
                this.unit_id = unit_id;
            }
            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }
            public void setUnit_name(String unit_name) {
                this.unit_name = unit_name;
            }
            public void setUser_pic(String user_pic) {
                this.user_pic = user_pic;
            }
            /**
             * Getters return the stored values unchanged; an unset string comes back as null.
             */
            public int getIs_friend() {
                return is_friend;
            }

            public String getTitle() {
                return title;
            }

            public String getSex() {
                return sex;
            }

            public int getAppraise_count() {
                return appraise_count;
            }

            public String getName() {
                return name;
            }

            public float getAppraise_score() {
                return appraise_score;
            }

            public String getUnit_type_name() {
                return unit_type_name;
            }

            public int getUnit_id() {
                return unit_id;
            }

            public int getUser_id() {
                return user_id;
            }

            public String getUnit_name() {
                return unit_name;
            }

            public String getUser_pic() {
                return user_pic;
            }
        }
    }
}
