/*
 * Holds a track response: a list of path points, each with a location, a time string and numeric
 * ids.
 */
package com.mellezo.ejianli.ui.dynamicmanagement;

import java.util.List;

/**
 * 轨迹返回实体类
 */
class PathInfo {

    public List<PathsBean> paths;

    static class PathsBean {
        public String location;
        public int path_id;
        public int project_group_id;
        public String time;
        public int user_id;
    }
}
