/*
 * Holds a list of Template entries, each pairing a scene_template_id with a template_name, both
 * strings.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class SceneTemplateLists implements Serializable {
    public List<Template> templateLists;

    public class Template implements Serializable {
        public String scene_template_id;
        public String template_name;
    }
}
