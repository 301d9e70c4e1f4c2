/*
 * Holds one picture entry: its content, path and pic_id strings.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;

public class TemAddPicInfo implements Serializable {
    public String content;
    public String path;
    public String pic_id;
}
