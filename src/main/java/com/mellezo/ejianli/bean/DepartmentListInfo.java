/*
 * Models a response about one department. The top level holds errcode and a MsgEntity, MsgEntity
 * holds a single DepartmentEntity, and that entity carries the department fields plus a List of
 * PersonnelsEntity members. Every level implements Serializable, and the nested classes are
 * static, so serializing the tree brings in no hidden enclosing instance; this works as long as
 * the list implementation is serializable too. Values only enter through setters; nothing is
 * computed or checked.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM computes one from the shape of the class. Adding,
 * removing or renaming a field changes it, and objects written before the change then fail to
 * deserialize.
 */
public class DepartmentListInfo implements Serializable {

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

    public static class MsgEntity implements Serializable {
        private DepartmentEntity department;

        public DepartmentEntity getDepartment() {
            return department;
        }

        public void setDepartment(DepartmentEntity department) {
            this.department = department;
        }

        /**
         * All numeric fields are ints, including insert_time and update_time, and read 0 when
         * unset.
         */
        public static class DepartmentEntity implements Serializable {
            private int department_personnel_id;
            /**
             * Stored separately from personnels; nothing keeps personnel_number equal to
             * personnels.size(), so the two can disagree.
             */
            private int personnel_number;
            private int insert_user;
            private int update_time;
            private int department_id;
            private int update_user;
            private int insert_time;
            private int project_group_id;
            /**
             * manager_id and manager_name are set on their own and are not tied by any code to the
             * PersonnelsEntity whose is_manager is set.
             */
            private int manager_id;
            private String manager_name;
            private String department_name;
            /**
             * Stays null until setPersonnels is called; the getter returns this same list
             * reference.
             */
            private List<PersonnelsEntity> personnels;

            public int getManager_id() {
                return manager_id;
            }

            public void setManager_id(int manager_id) {
                this.manager_id = manager_id;
            }

            public int getUpdate_user() {
                return update_user;
            }

            public void setUpdate_user(int update_user) {
                this.update_user = update_user;
            }

            public int getDepartment_personnel_id() {
                return department_personnel_id;
            }

            public void setDepartment_personnel_id(int department_personnel_id) {
                this.department_personnel_id = department_personnel_id;
            }

            public int getPersonnel_number() {
                return personnel_number;
            }

            public void setPersonnel_number(int personnel_number) {
                this.personnel_number = personnel_number;
            }

            public int getInsert_user() {
                return insert_user;
            }

            public void setInsert_user(int insert_user) {
                this.insert_user = insert_user;
            }

            public int getUpdate_time() {
                return update_time;
            }

            public void setUpdate_time(int update_time) {
                this.update_time = update_time;
            }

            public int getDepartment_id() {
                return department_id;
            }

            public void setDepartment_id(int department_id) {
                this.department_id = department_id;
            }

            public int getInsert_time() {
                return insert_time;
            }

            public void setInsert_time(int insert_time) {
                this.insert_time = insert_time;
            }

            public int getProject_group_id() {
                return project_group_id;
            }

            public void setProject_group_id(int project_group_id) {
                this.project_group_id = project_group_id;
            }

            public String getManager_name() {
                return manager_name;
            }

            public void setManager_name(String manager_name) {
                this.manager_name = manager_name;
            }

            public String getDepartment_name() {
                return department_name;
            }

            public void setDepartment_name(String department_name) {
                this.department_name = department_name;
            }

            public List<PersonnelsEntity> getPersonnels() {
                return personnels;
            }

            public void setPersonnels(List<PersonnelsEntity> personnels) {
                this.personnels = personnels;
            }

            /**
             * department_personnel_id appears both here and on DepartmentEntity; no code relates
             * the two values.
             */
            public static class PersonnelsEntity implements Serializable {
                private int department_personnel_id;
                /**
                 * Held as an int with no meaning attached to any value here; it reads 0 when
                 * unset.
                 */
                private int is_manager;
                private int user_id;
                private String name;
                private String user_pic;

                public int getDepartment_personnel_id() {
                    return department_personnel_id;
                }

                public void setDepartment_personnel_id(int department_personnel_id) {
                    this.department_personnel_id = department_personnel_id;
                }

                public int getIs_manager() {
                    return is_manager;
                }

                public void setIs_manager(int is_manager) {
                    this.is_manager = is_manager;
                }

                public int getUser_id() {
                    return user_id;
                }

                public void setUser_id(int user_id) {
                    this.user_id = user_id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getUser_pic() {
                    return user_pic;
                }

                public void setUser_pic(String user_pic) {
                    this.user_pic = user_pic;
                }
            }
        }
    }
}
