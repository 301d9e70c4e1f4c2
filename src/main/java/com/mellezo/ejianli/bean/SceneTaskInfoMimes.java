/*
 * Holds a list of SceneFile entries; every field of a file, including its ids, insert time and
 * type, is a public String.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class SceneTaskInfoMimes implements Serializable {

    public List<SceneFile> files;

    public class SceneFile implements Serializable {
        public String content;
        public String insert_time;
        public String insert_user;
        public String mime;
        public String name;
        public String scene_task_info_id;
        public String scene_task_info_mime_id;
        public String type;
    }
}
