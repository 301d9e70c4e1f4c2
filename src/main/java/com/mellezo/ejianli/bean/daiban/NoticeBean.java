/*
 * Holds one page of notices as plain public fields: errcode carries the status, and msg carries
 * the record count, page count, current page and the notice list. Each notice mixes text fields
 * with the int fields status, level and extra_notice_id.
 */
package com.mellezo.ejianli.bean.daiban;

import java.util.List;

public class NoticeBean {

    public int errcode;

    public MsgBean msg;

    public static class MsgBean {

        public int totalRecorder;
        public int totalPage;
        public int curPage;

        public List<NoticesBean> notices;

        public static class NoticesBean {
            public String type;
            public String code;
            public String title;
            /**
             * num and reply_num are kept as strings, so counting with them needs parsing first.
             */
            public String num;
            public String user_name;
            public String sign;
            public String subtype;
            public int status;
            public String name;
            public String project_name;
            public String scene_task_id;
            public String scene_task_list_id;
            public int level;
            public String scene_generate_id;
            public int extra_notice_id;
            public String reply_num;
            public String insert_user;
            public String insert_time;
            public String mime_type;
            public String mime;
        }
    }
}
