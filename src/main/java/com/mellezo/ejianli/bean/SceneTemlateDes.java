package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 检查项   sceneTemlateDes
 */
public class SceneTemlateDes implements Serializable {
    /**
     * 项目 id
     */
    public String project_id;

    /**
     * 第一层级
     */
    public List<Tamplate> tamplateDesc;

    /**
     * 第一层级的数据
     */
    public class Tamplate implements Serializable {
        /**
         * 自增 序列 数据
         */
        public String auto_increase;
        /**
         * 检查说明
         */
        public String check_desc;
        /**
         * 子内容 数据
         */
        public String child_data;
        /**
         * 程度
         */
        public String degree;
        /**
         * 检查标准 考核项
         */
        public String examine;
        /**
         * 级别
         */
        public String level;
        /**
         * 父级 id
         */
        public String parent_id;
        /**
         * 是否 自己 添加
         */
        public String person_increase;
        /**
         * 检查结果
         */
        public String result;
        /**
         * 当前 列表的  id
         */
        public String scene_template_info_id;
        /**
         * 二层级
         */
        public List<SecondLevel> second_level;
        /**
         * 顺序
         */
        public String sequence;
        /**
         * 检查 标准
         */
        public String standard;
    }

    /**
     * 第二层级
     */
    public class SecondLevel implements Serializable {

        /**
         * 自增 序列 数据
         */
        public String auto_increase;

        /**
         * 检查说明
         */
        public String check_desc;

        /**
         * 是否 被检查
         */
        public String checked;

        /**
         * 程度
         */
        public String degree;

        /**
         * 检查标准 考核项
         */
        public String examine;

        /**
         * 级别
         */
        public String level;

        /**
         * 整改措施
         */
        public String measure;

        /**
         * 父级 id
         */
        public String parent_id;

        /**
         * 是否 自己 添加
         */
        public String person_increase;

        /**
         * 检查结果
         */
        public String result;

        /**
         * 检查任务信息 id
         */
        public String scene_task_info_id;

        /**
         * 当前 列表的  id
         */
        public String scene_template_info_id;

        /**
         * 顺序
         */
        public String sequence;

        /**
         * 检查 标准
         */
        public String standard;

        /**
         * 图片 地址
         */
        public String files;

        /**
         * 本地图片
         */
        public List<ImageData> myFiles = new ArrayList<>();
    }

    /**
     * Non-static inner class, so an ImageData can only be created through an existing
     * SceneTemlateDes, and Java serialization writes that enclosing object along with it.
     * Instances are kept in SecondLevel.myFiles, which starts as an empty list rather than null.
     */
    public class ImageData implements Serializable {
        /**
         * path, name and content are plain public Strings with no checks or accessors; each stays
         * null until assigned.
         */
        public String path;
        public String name;
        public String content;
    }

}
