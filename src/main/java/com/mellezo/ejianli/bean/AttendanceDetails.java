/*
 * Models an attendance-detail response: an errcode and a msg holding a list of clock events. Each
 * event has a time, location fields, type, status, a parent attendance id and a list of attached
 * images. Every level implements Serializable, so a whole response tree can go through Java
 * serialization, for example inside an Intent or Bundle. All scalar values, ids included, are kept
 * as Strings, leaving any parsing to callers.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 考勤记录bean文件
 */
public class AttendanceDetails implements Serializable {

    /**
     * A String here while AttendanceDayRecord uses an int, so checking it against a code needs a
     * text comparison or an explicit parse.
     */
    private String errcode;
    private MsgBean msg;

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    /**
     * Must stay Serializable: Java serialization of the outer object fails with
     * NotSerializableException if any reachable object is not.
     */
    public static class MsgBean implements Serializable {
        /**
         * The getter returns the stored reference, so changes a caller makes to the list show
         * through this object; the list is null until set.
         */
        private List<DetailsBean> details;

        public List<DetailsBean> getDetails() {
            return details;
        }

        public void setDetails(List<DetailsBean> details) {
            this.details = details;
        }

        public static class DetailsBean implements Serializable {

            private String attendance_detail_id;
            /**
             * A String, so sorting events by it compares text; that matches time order only if
             * every value shares one fixed-width format.
             */
            private String clock_time;
            private String comment;
            private String type;
            /**
             * The three location fields are kept separately; nothing here combines them or checks
             * them against each other.
             */
            private String clock_location;
            private String clock_location_name;
            private String clock_location_address;
            private String status;
            private String attendance_id;
            /**
             * Each ImgsBean must also be Serializable, because the elements of this list are
             * serialized along with the detail.
             */
            private List<ImgsBean> imgs;

            public String getClock_time() {
                return clock_time;
            }

            public void setClock_time(String clock_time) {
                this.clock_time = clock_time;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getClock_location_name() {
                return clock_location_name;
            }

            public void setClock_location_name(String clock_location_name) {
                this.clock_location_name = clock_location_name;
            }

            public String getClock_location_address() {
                return clock_location_address;
            }

            public void setClock_location_address(String clock_location_address) {
                this.clock_location_address = clock_location_address;
            }

            public String getAttendance_id() {
                return attendance_id;
            }

            public void setAttendance_id(String attendance_id) {
                this.attendance_id = attendance_id;
            }

            public String getComment() {
                return comment;
            }

            public void setComment(String comment) {
                this.comment = comment;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getClock_location() {
                return clock_location;
            }

            public void setClock_location(String clock_location) {
                this.clock_location = clock_location;
            }

            public String getAttendance_detail_id() {
                return attendance_detail_id;
            }

            public void setAttendance_detail_id(String attendance_detail_id) {
                this.attendance_detail_id = attendance_detail_id;
            }

            public List<ImgsBean> getImgs() {
                return imgs;
            }

            public void setImgs(List<ImgsBean> imgs) {
                this.imgs = imgs;
            }

            public static class ImgsBean implements Serializable{

                /**
                 * One image attached to a detail; mime and insert_time hold whatever text the
                 * reply gave, with no conversion.
                 */
                private String attendance_detail_img_id;
                private String attendance_detail_id;
                private String insert_time;
                private String mime;

                public String getInsert_time() {
                    return insert_time;
                }

                public void setInsert_time(String insert_time) {
                    this.insert_time = insert_time;
                }

                public String getAttendance_detail_img_id() {
                    return attendance_detail_img_id;
                }

                public void setAttendance_detail_img_id(String attendance_detail_img_id) {
                    this.attendance_detail_img_id = attendance_detail_img_id;
                }

                public String getMime() {
                    return mime;
                }

                public void setMime(String mime) {
                    this.mime = mime;
                }

                public String getAttendance_detail_id() {
                    return attendance_detail_id;
                }

                public void setAttendance_detail_id(String attendance_detail_id) {
                    this.attendance_detail_id = attendance_detail_id;
                }
            }
        }
    }
}
