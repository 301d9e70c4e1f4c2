/*
 * Describes one uploaded file attached to a check record: its mime string, an int type and an int
 * task_mime_id, each with a plain getter and setter and no validation.
 */
package com.mellezo.ejianli.bean;

/**
 * 监理平台验收的json数据,包含上传的文件
 * mime: 文件编码
 */

public class ReviewDetailsInfoFiles {
    private String mime;
    private int type;
    private int task_mime_id;

    /**
     * Leaves mime null and both int fields at 0.
     */
    public ReviewDetailsInfoFiles() {
    }

    public ReviewDetailsInfoFiles(String mime, int type, int task_mime_id) {
        this.mime = mime;
        this.type = type;
        this.task_mime_id = task_mime_id;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTask_mime_id() {
        return task_mime_id;
    }

    public void setTask_mime_id(int task_mime_id) {
        this.task_mime_id = task_mime_id;
    }

    @Override
    public String toString() {
        // Prints all three fields; a null mime shows as the text "null".
        return "ReviewDetailsInfoFiles [mime=" + mime +
                ", type=" + type +
                ", task_mime_id=" + task_mime_id +
                "]";
    }
}
