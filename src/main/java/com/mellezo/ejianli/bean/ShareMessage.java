/*
 * Carries the values of one shared message: four strings and an int car_type, each read and
 * written only through its getter and setter. There is no constructor, so a new instance starts
 * with null strings and car_type 0 until the setters run.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;

/**
 * 分享消息
 */
public class ShareMessage implements Serializable {

    private String car_group_id;
    private String car_id;
    private String car_navBar_title;
    private String car_title;
    /**
     * An int, so an unset type cannot be told apart from an explicit 0.
     */
    private int car_type;


    public void setCar_group_id(String car_group_id) {
        this.car_group_id = car_group_id;
    }

    public String getCar_group_id() {
        return car_group_id;
    }

    public void setCar_id(String car_id) {
        this.car_id = car_id;
    }

    public String getCar_id() {
        return car_id;
    }

    public void setCar_title(String car_title) {
        this.car_title = car_title;
    }

    public String getCar_title() {
        return car_title;
    }

    public void setCar_navBar_title(String car_navBar_title) {
        this.car_navBar_title = car_navBar_title;
    }

    public String getCar_navBar_title() {
        return car_navBar_title;
    }

    public void setCar_type(int car_type) {
        this.car_type = car_type;
    }

    public int getCar_type() {
        return car_type;
    }
}
