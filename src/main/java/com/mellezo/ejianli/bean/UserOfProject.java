/*
 * Models the users of a project as nested lists: UserOfProject holds an int errcode and a
 * MsgEntity, MsgEntity holds a list of UnitsEntity, and each unit holds its name, type name, id
 * and a list of UsersEntity. Every level implements Serializable and is a static nested class, so
 * serializing one writes no hidden outer object. Accessors store and return lists by reference, so
 * changing a returned list changes the bean.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 根据项目ID获取用户信息
 */

public class UserOfProject implements Serializable{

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


    public static class MsgEntity implements Serializable{
        /**
         * Null until setUnits is called; an empty list and a null list are both kept as given.
         */
        private List<UnitsEntity> units;

        public void setUnits(List<UnitsEntity> units) {
            this.units = units;
        }

        public List<UnitsEntity> getUnits() {
            return units;
        }

        public static class UnitsEntity implements Serializable{

            private String name;
            private String unit_type_name;
            private int unit_id;
            /**
             * Shared with the caller: setUsers keeps the passed list and getUsers returns that
             * same list.
             */
            private List<UsersEntity> users;

            public void setName(String name) {
                this.name = name;
            }

            public void setUnit_type_name(String unit_type_name) {
                this.unit_type_name = unit_type_name;
            }

            public void setUnit_id(int unit_id) {
                this.unit_id = unit_id;
            }

            public void setUsers(List<UsersEntity> users) {
                this.users = users;
            }

            public String getName() {
                return name;
            }

            public String getUnit_type_name() {
                return unit_type_name;
            }

            public int getUnit_id() {
                return unit_id;
            }

            public List<UsersEntity> getUsers() {
                return users;
            }

            public static class UsersEntity implements Serializable{

                /**
                 * Starts false and changes only through setIsChecked; it is held on the same
                 * object as the user's reply fields.
                 */
                private boolean isChecked;

                private String title;
                private String name;
                /**
                 * An int, matching UserInfoByPhone but not the String user_id of UnitDetail.
                 */
                private int user_id;
                private String user_pic;

                public boolean getIsChecked() {
                    return isChecked;
                }

                public void setIsChecked(boolean isChecked) {
                    this.isChecked = isChecked;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setUser_id(int user_id) {
                    this.user_id = user_id;
                }

                public void setUser_pic(String user_pic) {
                    this.user_pic = user_pic;
                }

                public String getTitle() {
                    return title;
                }

                public String getName() {
                    return name;
                }

                public int getUser_id() {
                    return user_id;
                }

                public String getUser_pic() {
                    return user_pic;
                }
            }
        }
    }
}
