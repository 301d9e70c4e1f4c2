/*
 * Wraps one ProjectStatus holding two flags, percentProjectFlag and recheckedProjectFlag, both
 * kept as strings.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;

public class StProjectIsFinish implements Serializable {
    public ProjectStatus projectStatus;

    public class ProjectStatus implements Serializable {
        public String percentProjectFlag;
        public String recheckedProjectFlag;
    }
}
