/*
 * Models a unit-detail reply as three nested levels: UnitDetail holds an int errcode and a
 * MsgEntity, MsgEntity holds one UnitEntity, and UnitEntity holds the unit's own fields. A reader
 * goes through getMsg(), then getUnit(), then a field getter. Each level stays null until it is
 * set, so the chain has to be checked step by step. Every class here has only the implicit
 * no-argument constructor and plain accessors that store and return values without checks.
 */
package com.mellezo.ejianli.bean;

/**
 * 获取单位详细信息
 */

public class UnitDetail {

    /**
     * Null until setMsg is called, so getMsg can return null.
     */
    private MsgEntity msg;
    /**
     * An int, so it reads 0 when never set.
     */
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
     * Static, so it can be created on its own without a UnitDetail instance, unlike the inner
     * classes of the Scene beans.
     */
    public static class MsgEntity {

        /**
         * Null until setUnit is called; getUnit returns the same object that was passed in, not a
         * copy.
         */
        private UnitEntity unit;

        public void setUnit(UnitEntity unit) {
            this.unit = unit;
        }

        public UnitEntity getUnit() {
            return unit;
        }

        /**
         * Also static and nested in MsgEntity; none of the three classes here implements
         * Serializable, unlike the classes in UserOfProject.
         */
        public static class UnitEntity {

            /**
             * Int fields here default to 0 and appraise_score to 0.0, so an unset value looks the
             * same as a real zero.
             */
            private int is_root;
            private int appraise_count;
            /**
             * A double here, while UserInfoByPhone keeps appraise_score as a float.
             */
            private double appraise_score;
            private String p_name;
            private String organization_code;
            private String img;
            /**
             * identity_document, license, qualification_certificate and safety_production_license
             * each come as a 1 and 2 pair of independent strings; nothing here requires both to be
             * set or relates one to the other.
             */
            private String identity_document1;
            private int unit_id;
            private String identity_document2;
            /**
             * p_unit_id, pp_unit_id and parent_unit_id are three separate int fields with their
             * own accessors, and nothing here keeps them in step.
             */
            private int pp_unit_id;
            private String license2;
            private int type;
            /**
             * Stored as given; an unset reason is null rather than empty.
             */
            private String rejecte_reason;
            private String license1;
            private int p_unit_id;
            private String qualification_certificate1;
            private String qualification_certificate2;
            /**
             * unit_telphone and user_telphone are two separate strings with their own accessors.
             */
            private String unit_telphone;
            private int p_type;
            private int pp_type;
            private String name;
            /**
             * A String here, while the user_id of UserInfoByPhone and UserOfProject is an int.
             */
            private String user_id;
            private String responsible_person;
            private String user_telphone;
            private String safety_production_license2;
            private String safety_production_license1;

            /**
             * Declared apart from the other fields, with its setter right beneath it instead of in
             * the setter block below.
             */
            private int auditing_status;

            public void setAuditing_status(int auditing_status) {
                this.auditing_status = auditing_status;
            }

            /**
             * An int, so it can hold no value above 2147483647.
             */
            private int create_time;
            private int parent_unit_id;

            private String pp_name;
            private String scale;
            private String desc;
            private String website;


            /**
             * Setters can run in any order and do no validation; null or empty strings are stored
             * as given.
             */
            public void setIs_root(int is_root) {
                this.is_root = is_root;
            }
            public void setScale(String scale) {
                this.scale = scale;
            }
            public void setP_name(String p_name) {
                this.p_name = p_name;
            }
            public void setDesc(String desc) {
                this.desc = desc;
            }
            public void setOrganization_code(String organization_code) {
                this.organization_code = organization_code;
            }
            public void setImg(String img) {
                this.img = img;
            }
            public void setIdentity_document1(String identity_document1) {
                this.identity_document1 = identity_document1;
            }
            public void setUnit_id(int unit_id) {
                this.unit_id = unit_id;
            }
            public void setIdentity_document2(String identity_document2) {
                this.identity_document2 = identity_document2;
            }
            public void setPp_unit_id(int pp_unit_id) {
                this.pp_unit_id = pp_unit_id;
            }
            public void setLicense2(String license2) {
                this.license2 = license2;
            }
            public void setType(int type) {
                this.type = type;
            }
            public void setRejecte_reason(String rejecte_reason) {
                this.rejecte_reason = rejecte_reason;
            }
            public void setLicense1(String license1) {
                this.license1 = license1;
            }
            public void setP_unit_id(int p_unit_id) {
                this.p_unit_id = p_unit_id;
            }
            public void setQualification_certificate1(String qualification_certificate1) {
                this.qualification_certificate1 = qualification_certificate1;
            }
            public void setQualification_certificate2(String qualification_certificate2) {
                this.qualification_certificate2 = qualification_certificate2;
            }

            public void setUnit_telphone(String unit_telphone) {
                this.unit_telphone = unit_telphone;
            }
            public void setPp_type(int pp_type) {
                this.pp_type = pp_type;
            }
            public void setPp_name(String pp_name) {
                this.pp_name = pp_name;
            }

            public void setName(String name) {
                this.name = name;
            }
            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }
            public void setResponsible_person(String responsible_person) {
                this.responsible_person = responsible_person;
            }
            public void setWebsite(String website) {
                this.website = website;
            }
            public void setSafety_production_license2(String safety_production_license2) {
                this.safety_production_license2 = safety_production_license2;
            }

            public void setSafety_production_license1(String safety_production_license1) {
                this.safety_production_license1 = safety_production_license1;
            }
            public void setCreate_time(int create_time) {
                this.create_time = create_time;
            }
            public void setUser_telphone(String user_telphone) {
                this.user_telphone = user_telphone;
            }


            /**
             * Getters only return the stored field; a value that was never set comes back as null,
             * 0 or 0.0.
             */
            public int getIs_root() {
                return is_root;
            }

            public String getScale() {
                return scale;
            }

            public String getP_name() {
                return p_name;
            }

            public String getDesc() {
                return desc;
            }
            public String getOrganization_code() {
                return organization_code;
            }

            public String getImg() {
                return img;
            }

            public String getIdentity_document1() {
                return identity_document1;
            }

            public int getUnit_id() {
                return unit_id;
            }

            public String getIdentity_document2() {
                return identity_document2;
            }

            public int getPp_unit_id() {
                return pp_unit_id;
            }

            public String getLicense2() {
                return license2;
            }

            public int getType() {
                return type;
            }

            public String getRejecte_reason() {
                return rejecte_reason;
            }

            public String getLicense1() {
                return license1;
            }

            public int getP_unit_id() {
                return p_unit_id;
            }

            public String getQualification_certificate1() {
                return qualification_certificate1;
            }

            public String getQualification_certificate2() {
                return qualification_certificate2;
            }

            public String getUnit_telphone() {
                return unit_telphone;
            }

            public int getPp_type() {
                return pp_type;
            }

            public String getPp_name() {
                return pp_name;
            }

            public String getName() {
                return name;
            }

            public String getUser_id() {
                return user_id;
            }

            public String getResponsible_person() {
                return responsible_person;
            }

            /**
             * Its setter sits apart in the short block after the getters, together with those of
             * appraise_score, parent_unit_id and p_type.
             */
            public int getAppraise_count() {
                return appraise_count;
            }

            public String getUser_telphone() {
                return user_telphone;
            }

            public String getWebsite() {
                return website;
            }

            /**
             * Returns whatever int was set; nothing here limits it to a set of known codes.
             */
            public int getAuditing_status() {
                return auditing_status;
            }

            public String getSafety_production_license2() {
                return safety_production_license2;
            }

            public String getSafety_production_license1() {
                return safety_production_license1;
            }

            public int getCreate_time() {
                return create_time;
            }

            /**
             * Returns the double as stored, with no rounding or range check.
             */
            public double getAppraise_score() {
                return appraise_score;
            }

            public int getParent_unit_id() {
                return parent_unit_id;
            }

            public int getP_type() {
                return p_type;
            }

            /**
             * These four setters are the only ones after the getters, so a field's setter is not
             * always grouped with the others.
             */
            public void setAppraise_count(int appraise_count) {
                this.appraise_count = appraise_count;
            }

            public void setAppraise_score(double appraise_score) {
                this.appraise_score = appraise_score;
            }

            public void setParent_unit_id(int parent_unit_id) {
                this.parent_unit_id = parent_unit_id;
            }

            public void setP_type(int p_type) {
                this.p_type = p_type;
            }
        }
    }
}
