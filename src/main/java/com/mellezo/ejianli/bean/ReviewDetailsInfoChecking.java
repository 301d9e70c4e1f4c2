/*
 * Carries one acceptance-check record as a plain mutable bean: a list of ReviewDetailsInfoFiles
 * entries plus a name, a code name, a finish time and two integer ids. Values enter through the
 * all-arguments constructor or the setters and leave through the getters, with no checks or
 * copying in between, so the caller and the bean share the same files list.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

/**
 * 监理平台验收检查的数据类
 */

public class ReviewDetailsInfoChecking {

    /**
     * Stored by reference in the constructor and in setFiles; it stays null after the no-argument
     * constructor until something sets it.
     */
    private List<ReviewDetailsInfoFiles> files;
    private int real_finish_time;
    private String name;
    private int project_task_id;
    private String code_name;
    private int speciaty_code_id;

    /**
     * Leaves files, name and code_name null and the three int fields at 0.
     */
    public ReviewDetailsInfoChecking() {
    }

    public ReviewDetailsInfoChecking(List<ReviewDetailsInfoFiles> files, int real_finish_time, String name, int project_task_id, String code_name, int speciaty_code_id) {
        this.files = files;
        this.real_finish_time = real_finish_time;
        this.name = name;
        this.project_task_id = project_task_id;
        this.code_name = code_name;
        this.speciaty_code_id = speciaty_code_id;
    }

    public List<ReviewDetailsInfoFiles> getFiles() {
        return files;
    }

    public void setFiles(List<ReviewDetailsInfoFiles> files) {
        this.files = files;
    }

    public int getReal_finish_time() {
        return real_finish_time;
    }

    public void setReal_finish_time(int real_finish_time) {
        this.real_finish_time = real_finish_time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getProject_task_id() {
        return project_task_id;
    }

    public void setProject_task_id(int project_task_id) {
        this.project_task_id = project_task_id;
    }

    public String getCode_name() {
        return code_name;
    }

    public void setCode_name(String code_name) {
        this.code_name = code_name;
    }

    public int getSpeciaty_code_id() {
        return speciaty_code_id;
    }

    public void setSpeciaty_code_id(int speciaty_code_id) {
        this.speciaty_code_id = speciaty_code_id;
    }

    @Override
    public String toString() {
        // Leaves out files, so two records that differ only in their attached files print the same
        // text.
        return "ReviewDetailsInfoChecking [real_finish_time=" + real_finish_time +
                ", name=" + name +
                ", project_task_id=" + project_task_id +
                ", code_name=" + code_name +
                ", speciaty_code_id=" + speciaty_code_id +
                "]";
    }
}
