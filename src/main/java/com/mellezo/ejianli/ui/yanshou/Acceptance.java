package com.mellezo.ejianli.ui.yanshou;

import java.io.Serializable;

/**
 * 验收单参建单位实体
 */
public class Acceptance implements Serializable {
    /**
     * Serializable so a whole instance can be put into an Intent or Bundle.
     */
    public String acceptance_id;//参建单位id
    public String project_id;//工程项目id
    public String project_name;//工程项目名称
    public String build_user;//建设单位id
    public String supervisor_user;//监理单位id
    public String design_uesr;//设计单位id
    public String construction_user;//施工单位id
    public String build_name;//建设单位名称
    public String supervisor_name;//监理单位名称
    public String design_name;//设计单位名称
    public String construction_name;//施工单位名称
    public String user_id;//验收人id
    public String user_name;//验收人名字
    public String reject;//是否验收不通过
    public String insert_time;//添加时间
    public String status;//验收状态
}
