/*
 * Wraps a single SettingBean under setting; this wrapper carries no errcode. SettingBean holds the
 * String values ip, port, username, password and dbname, the int ids kq_setting_id,
 * project_group_id and user_id, an int update_time, and manager_id typed as Object. All values
 * move through plain getters and setters with no checks.
 */
package com.mellezo.ejianli.bean;

/**
 * 门禁设置json
 */
public class DoorSettingBean {


    /**
     * setting : {"kq_setting_id":3,"project_group_id":8,"user_id":24,"ip":"192.168.1.111","port":"1234","username":"aaaa","password":"bbb","dbname":"ccccc","update_time":12345652,"manager_id":null}
     */

    private SettingBean setting;

    public SettingBean getSetting() {
        return setting;
    }

    public void setSetting(SettingBean setting) {
        this.setting = setting;
    }

    public static class SettingBean {
        /**
         * kq_setting_id : 3
         * project_group_id : 8
         * user_id : 24
         * ip : 192.168.1.111
         * port : 1234
         * username : aaaa
         * password : bbb
         * dbname : ccccc
         * update_time : 12345652
         * manager_id : null
         */

        private int kq_setting_id;
        private int project_group_id;
        private int user_id;
        private String ip;
        /**
         * Held as a String, so code that needs a number must parse it; Integer.parseInt throws on
         * null or non-numeric text.
         */
        private String port;
        private String username;
        private String password;
        private String dbname;
        /**
         * An int, so it reads 0 when unset and cannot go beyond 2147483647.
         */
        private int update_time;
        /**
         * Typed as Object because the sample shows it as null; whatever value is supplied, whether
         * null, a number or a String, is stored unchanged, so readers must check its type before
         * casting.
         */
        private Object manager_id;

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public int getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(int update_time) {
            this.update_time = update_time;
        }

        public Object getManager_id() {
            return manager_id;
        }

        public void setManager_id(Object manager_id) {
            this.manager_id = manager_id;
        }

        public String getDbname() {
            return dbname;
        }

        public void setDbname(String dbname) {
            this.dbname = dbname;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public int getProject_group_id() {
            return project_group_id;
        }

        public void setProject_group_id(int project_group_id) {
            this.project_group_id = project_group_id;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public int getKq_setting_id() {
            return kq_setting_id;
        }

        public void setKq_setting_id(int kq_setting_id) {
            this.kq_setting_id = kq_setting_id;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }
    }
}
