// Stands in for the app server's personnel endpoints: departments, door access (kaoqin), announcements, attendance applications, project members.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Server.fail;
import static server.Server.given;
import static server.Server.ok;
import static server.Store.format;
import static server.Store.group;
import static server.Store.text;

/**
 * departments: {department_id, project_group_id, unit_id, department_name, manager_id, personnel_ids,
 * open_user_ids (people of other units allowed to see its attendance)}. attendance_applys: {apply_id,
 * project_group_id, unit_id (the unit whose attendance is asked for), user_id (applicant), apply_time (s),
 * is_agree 0 waiting / 1 agreed / 2 refused}. kaoqin_groups: {project_group_id, manager_id, member_ids},
 * the door-access members. kaoqin_settings: the door device's database per project group.
 * kaoqin_employees and kaoqin_events are the door device's people {EmployeeID, EmployeeName, DeptID,
 * DeptName, Kind, KindName} and entries {EmployeeID, days_ago, time "HH:mm"} (the seed gives each entry's
 * day as days before today; register() turns it into event_time). news: announcements, live until
 * validate_endTime. extra_notices: notices sent to units {unit_id, specialty, title, send_time, status 0
 * unanswered / 1 answered}.
 */
class PersonnelApi {

    static void register() {
        Server.route("getAttendaceUnitDepartments", true, PersonnelApi::getUnitDepartments);
        Server.route("addAttendanceUnitDepartment", true, PersonnelApi::addDepartment);
        Server.route("getDepartment", true, PersonnelApi::getDepartment);
        Server.route("changeDepartmentManager", true, PersonnelApi::changeDepartmentManager);
        Server.route("deleteDepartment", true, PersonnelApi::deleteDepartment);
        Server.route("addDepartmentPersonnels", true, PersonnelApi::addDepartmentPersonnels);
        Server.route("deleteDepartmentPersonnels", true, PersonnelApi::deleteDepartmentPersonnels);
        Server.route("getAttendaceUnitDepartment", true, PersonnelApi::getOpenDepartments);
        Server.route("updateAttendanceDepartmentOpen", true, PersonnelApi::updateDepartmentOpen);
        Server.route("getUsersOfProjectGroup", true, PersonnelApi::getUsersOfProjectGroup);
        Server.route("getKaoQinMembers", true, PersonnelApi::getKaoQinMembers);
        Server.route("addKaoQinMembers", true, PersonnelApi::addKaoQinMembers);
        Server.route("deleteKaoQinMembers", true, PersonnelApi::deleteKaoQinMembers);
        Server.route("updateKaoQinManager", true, PersonnelApi::updateKaoQinManager);
        Server.route("getKaoQinSetting", true, PersonnelApi::getKaoQinSetting);
        Server.route("updateKaoQinSetting", true, PersonnelApi::updateKaoQinSetting);
        Server.route("getKaoQinDeptKindCollect", true, r -> kindCollect(r, dayStart(r.param("date")), dayStart(r.param("date")) + DAY));
        Server.route("getKaoQinDeptKindCollectTimes", true, r -> kindCollect(r, seconds(r.param("start")), seconds(r.param("end"))));
        Server.route("getKaoQinDeptCollect", true, PersonnelApi::deptCollect);
        Server.route("getKaoQinDeptEventsReport", true, PersonnelApi::deptEventsReport);
        Server.route("getKaoQinEmployees", true, PersonnelApi::getKaoQinEmployees);
        Server.route("getKaoQinEmployeeEventsReport", true, PersonnelApi::employeeEventsReport);
        Server.route("queryNewsLines", true, PersonnelApi::queryNewsLines);
        Server.route("getNewsByid", true, PersonnelApi::getNewsById);
        Server.route("getAttendanceApplys", true, PersonnelApi::getAttendanceApplys);
        Server.route("attendanceConfirmApply", true, PersonnelApi::confirmApply);
        Server.route("getAttendanceApplysRecord", true, PersonnelApi::getApplysRecord);
        Server.route("getCanJoinProjectUsers", true, PersonnelApi::getCanJoinProjectUsers);
        Server.route("inviteProjectUsers", true, PersonnelApi::inviteProjectUsers);
        Server.route("getProjectUsers", true, PersonnelApi::getProjectUsers);
        Server.route("delProjectUser", true, PersonnelApi::delProjectUser);
        Server.route("setProjectAdmin", true, PersonnelApi::setProjectAdmin);
        Server.route("cancelProjectAdmin", true, PersonnelApi::cancelProjectAdmin);
        Server.route("getExtraNoticeStatics", true, PersonnelApi::noticeStatics);
        Server.route("getExtraNoticeLogs", true, PersonnelApi::noticeLogs);
        for (JsonElement item : Store.list("kaoqin_events")) {
            JsonObject event = item.getAsJsonObject();
            if (event.has("days_ago")) {
                String[] time = text(event, "time").split(":");
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, -event.get("days_ago").getAsInt());
                day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                day.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                day.set(Calendar.SECOND, 0);
                event.addProperty("event_time", day.getTimeInMillis() / 1000);
            }
        }
    }

    static final long DAY = 24 * 3600;

    // ---- departments

    /** project_group_id: the departments of the user's unit. */
    static JsonObject getUnitDepartments(Server.Request r) {
        JsonArray departments = new JsonArray();
        for (JsonObject department : departments(r.param("project_group_id"), text(r.user, "unit_id"))) {
            departments.add(departmentView(department));
        }
        JsonObject msg = new JsonObject();
        msg.add("departments", departments);
        return ok(msg);
    }

    /** JSON {project_group_id, department_name, department_manager}: a department of the user's unit, its manager its first member. */
    static JsonObject addDepartment(Server.Request r) {
        JsonObject manager = Store.find("users", "user_id", r.param("department_manager"));
        if (!given(r.param("department_name")) || manager == null || member(group(r.param("project_group_id")), r.param("department_manager")) == null) {
            return fail(400, "请补全信息");
        }
        JsonObject department = new JsonObject();
        department.addProperty("department_id", Store.nextId("departments", "department_id"));
        department.addProperty("project_group_id", Integer.parseInt(r.param("project_group_id")));
        department.add("unit_id", r.user.get("unit_id"));
        department.addProperty("department_name", r.param("department_name"));
        department.add("manager_id", manager.get("user_id"));
        JsonArray personnels = new JsonArray();
        personnels.add(manager.get("user_id"));
        department.add("personnel_ids", personnels);
        department.add("open_user_ids", new JsonArray());
        Store.list("departments").add(department);
        return ok("添加成功");
    }

    /** /{department_id}: the department with its people. */
    static JsonObject getDepartment(Server.Request r) {
        JsonObject department = Store.find("departments", "department_id", r.rest);
        if (department == null) {
            return fail(400, "部门不存在");
        }
        JsonObject view = departmentView(department);
        view.add("project_group_id", department.get("project_group_id"));
        JsonArray personnels = new JsonArray();
        for (JsonElement id : department.getAsJsonArray("personnel_ids")) {
            JsonObject user = Store.find("users", "user_id", id.getAsString());
            JsonObject personnel = new JsonObject();
            personnel.add("user_id", user.get("user_id"));
            personnel.add("name", user.get("name"));
            personnel.add("user_pic", user.get("user_pic"));
            personnel.addProperty("is_manager", id.getAsString().equals(text(department, "manager_id")) ? 1 : 0);
            personnels.add(personnel);
        }
        view.add("personnels", personnels);
        JsonObject msg = new JsonObject();
        msg.add("department", view);
        return ok(msg);
    }

    /** JSON {department_id, department_manager}: the new manager joins the department if not in it. */
    static JsonObject changeDepartmentManager(Server.Request r) {
        JsonObject department = Store.find("departments", "department_id", r.param("department_id"));
        JsonObject manager = Store.find("users", "user_id", r.param("department_manager"));
        if (department == null || manager == null) {
            return fail(400, "部门或人员不存在");
        }
        department.add("manager_id", manager.get("user_id"));
        addIds(department.getAsJsonArray("personnel_ids"), ids(r.param("department_manager")));
        return ok("更换成功");
    }

    /** /{department_id} */
    static JsonObject deleteDepartment(Server.Request r) {
        JsonObject department = Store.find("departments", "department_id", r.rest);
        if (department == null) {
            return fail(400, "部门不存在");
        }
        Store.list("departments").remove(department);
        return ok("解散成功");
    }

    /** JSON {department_id, userIds: [id, ...]} */
    static JsonObject addDepartmentPersonnels(Server.Request r) {
        JsonObject department = Store.find("departments", "department_id", r.param("department_id"));
        if (department == null) {
            return fail(400, "部门不存在");
        }
        addIds(department.getAsJsonArray("personnel_ids"), ids(r.param("userIds")));
        return ok("添加成功");
    }

    /** department_id, userIds "[3, 7]" */
    static JsonObject deleteDepartmentPersonnels(Server.Request r) {
        JsonObject department = Store.find("departments", "department_id", r.param("department_id"));
        if (department == null) {
            return fail(400, "部门不存在");
        }
        removeIds(department.getAsJsonArray("personnel_ids"), ids(r.param("userIds")));
        return ok("删除成功");
    }

    /**
     * /{project_group_id}/{unit_id}/{user_id}: the unit's departments, status "1" where the user may see
     * their attendance (the user's own unit, or opened to the user) and "0" elsewhere.
     */
    static JsonObject getOpenDepartments(Server.Request r) {
        String[] path = r.rest.split("/");
        if (path.length < 3) {
            return fail(400, "参数错误");
        }
        JsonObject user = Store.find("users", "user_id", path[2]);
        JsonArray departments = new JsonArray();
        for (JsonObject department : departments(path[0], path[1])) {
            boolean open = user != null && (path[1].equals(text(user, "unit_id"))
                    || ids(department.get("open_user_ids").toString()).contains(path[2]));
            JsonObject view = departmentView(department);
            view.addProperty("status", open ? "1" : "0");
            departments.add(view);
        }
        JsonObject msg = new JsonObject();
        msg.add("departments", departments);
        return ok(msg);
    }

    /** JSON {open_department_ids, close_department_ids, user_id}, by a person of the departments' unit. */
    static JsonObject updateDepartmentOpen(Server.Request r) {
        List<String> user = ids(r.param("user_id"));
        for (String[] change : new String[][]{{"open_department_ids", "1"}, {"close_department_ids", "0"}}) {
            for (String id : ids(r.param(change[0]))) {
                JsonObject department = Store.find("departments", "department_id", id);
                if (department == null || !text(department, "unit_id").equals(text(r.user, "unit_id"))) {
                    return fail(400, "没有权限");
                }
                if ("1".equals(change[1])) {
                    addIds(department.getAsJsonArray("open_user_ids"), user);
                } else {
                    removeIds(department.getAsJsonArray("open_user_ids"), user);
                }
            }
        }
        return ok("设置成功");
    }

    /** /{project_group_id}: the project's members by unit, each with the post held on the project (title). */
    static JsonObject getUsersOfProjectGroup(Server.Request r) {
        JsonObject group = group(r.rest);
        if (group == null) {
            return fail(400, "项目不存在");
        }
        Map<String, JsonObject> units = new LinkedHashMap<String, JsonObject>();
        for (JsonObject member : members(group)) {
            JsonObject user = Store.find("users", "user_id", text(member, "user_id"));
            String unitId = text(user, "unit_id");
            if (!units.containsKey(unitId)) {
                JsonObject unit = Store.find("units", "unit_id", unitId);
                JsonObject view = new JsonObject();
                view.addProperty("unit_id", Integer.parseInt(unitId));
                view.addProperty("name", unit == null ? "" : text(unit, "name"));
                view.addProperty("unit_type_name", unit == null ? "" : name("unit_types", "unit_type_id", text(unit, "unit_type_id")));
                view.add("users", new JsonArray());
                units.put(unitId, view);
            }
            JsonObject view = new JsonObject();
            view.add("user_id", user.get("user_id"));
            view.add("name", user.get("name"));
            view.add("user_pic", user.get("user_pic"));
            view.addProperty("title", name("user_types", "user_type_id", text(member, "user_type_id")));
            units.get(unitId).getAsJsonArray("users").add(view);
        }
        JsonArray array = new JsonArray();
        for (JsonObject unit : units.values()) {
            array.add(unit);
        }
        JsonObject msg = new JsonObject();
        msg.add("units", array);
        return ok(msg);
    }

    // ---- door access

    /** /{project_group_id}: the door-access members and their manager. */
    static JsonObject getKaoQinMembers(Server.Request r) {
        JsonObject kaoqin = kaoqin(r.rest);
        JsonArray members = new JsonArray();
        for (JsonElement id : kaoqin.getAsJsonArray("member_ids")) {
            JsonObject user = Store.find("users", "user_id", id.getAsString());
            JsonObject view = new JsonObject();
            view.add("user_id", user.get("user_id"));
            view.add("name", user.get("name"));
            view.add("user_pic", user.get("user_pic"));
            view.addProperty("unit_name", name("units", "unit_id", text(user, "unit_id")));
            members.add(view);
        }
        JsonObject manager = new JsonObject();
        JsonObject user = Store.find("users", "user_id", text(kaoqin, "manager_id"));
        manager.addProperty("name", user == null ? "" : text(user, "name"));
        JsonObject msg = new JsonObject();
        msg.add("members", members);
        msg.add("manager", manager);
        return ok(msg);
    }

    /** JSON {project_group_id, user_ids: [id, ...]}: project members only. */
    static JsonObject addKaoQinMembers(Server.Request r) {
        JsonObject group = group(r.param("project_group_id"));
        List<String> ids = ids(r.param("user_ids"));
        for (String id : ids) {
            if (member(group, id) == null) {
                return fail(400, "只能添加项目成员");
            }
        }
        addIds(kaoqin(r.param("project_group_id")).getAsJsonArray("member_ids"), ids);
        return ok("添加成功");
    }

    /** project_group_id, user_ids "[12, 15]" */
    static JsonObject deleteKaoQinMembers(Server.Request r) {
        removeIds(kaoqin(r.param("project_group_id")).getAsJsonArray("member_ids"), ids(r.param("user_ids")));
        return ok("删除成功");
    }

    /** JSON {project_group_id, user_id}: a door-access member becomes the manager. */
    static JsonObject updateKaoQinManager(Server.Request r) {
        JsonObject kaoqin = kaoqin(r.param("project_group_id"));
        if (!ids(kaoqin.get("member_ids").toString()).contains(r.param("user_id"))) {
            return fail(400, "该人员不是考勤成员");
        }
        kaoqin.addProperty("manager_id", Integer.parseInt(r.param("user_id")));
        return ok("设置成功");
    }

    /** /{project_group_id}: the door device's database connection, empty fields when none is set. */
    static JsonObject getKaoQinSetting(Server.Request r) {
        JsonObject setting = Store.find("kaoqin_settings", "project_group_id", r.rest);
        JsonObject view = new JsonObject();
        for (String name : SETTING) {
            view.addProperty(name, setting == null || text(setting, name) == null ? "" : text(setting, name));
        }
        JsonObject msg = new JsonObject();
        msg.add("setting", view);
        return ok(msg);
    }

    private static final String[] SETTING = {"ip", "port", "dbname", "username", "password"};

    /** JSON {project_group_id, ip, port, dbname, username, password (DES, as the app sends it)} */
    static JsonObject updateKaoQinSetting(Server.Request r) {
        if (group(r.param("project_group_id")) == null) {
            return fail(400, "项目不存在");
        }
        JsonObject setting = Store.find("kaoqin_settings", "project_group_id", r.param("project_group_id"));
        if (setting == null) {
            setting = new JsonObject();
            setting.addProperty("project_group_id", Integer.parseInt(r.param("project_group_id")));
            Store.list("kaoqin_settings").add(setting);
        }
        for (String name : SETTING) {
            if (!given(r.param(name))) {
                return fail(400, "请补全信息");
            }
            setting.addProperty(name, r.param(name));
        }
        setting.add("user_id", r.user.get("user_id"));
        return ok("设置成功");
    }

    /** project_group_id and a period: per kind of people, how many of them came in at least once. */
    static JsonObject kindCollect(Server.Request r, long start, long end) {
        Map<String, JsonObject> kinds = new LinkedHashMap<String, JsonObject>();
        for (JsonObject employee : employees(r.param("project_group_id"))) {
            JsonObject kind = kinds.get(text(employee, "Kind"));
            if (kind == null) {
                kind = new JsonObject();
                kind.add("Kind", employee.get("Kind"));
                kind.add("KindName", employee.get("KindName"));
                kind.addProperty("count", 0);
                kinds.put(text(employee, "Kind"), kind);
            }
            if (!events(employee, start, end).isEmpty()) {
                kind.addProperty("count", kind.get("count").getAsInt() + 1);
            }
        }
        JsonArray collect = new JsonArray();
        for (JsonObject kind : kinds.values()) {
            collect.add(kind);
        }
        JsonObject msg = new JsonObject();
        msg.add("kindCollect", collect);
        return ok(msg);
    }

    /** project_group_id, date, Kind: per department of that kind, how many came in that day. */
    static JsonObject deptCollect(Server.Request r) {
        long start = dayStart(r.param("date"));
        Map<String, JsonObject> depts = new LinkedHashMap<String, JsonObject>();
        for (JsonObject employee : employees(r.param("project_group_id"))) {
            if (!text(employee, "Kind").equals(r.param("Kind"))) {
                continue;
            }
            JsonObject dept = depts.get(text(employee, "DeptID"));
            if (dept == null) {
                dept = new JsonObject();
                dept.add("DeptID", employee.get("DeptID"));
                dept.add("DeptName", employee.get("DeptName"));
                dept.addProperty("Count", 0);
                depts.put(text(employee, "DeptID"), dept);
            }
            if (!events(employee, start, start + DAY).isEmpty()) {
                dept.addProperty("Count", dept.get("Count").getAsInt() + 1);
            }
        }
        JsonArray collect = new JsonArray();
        for (JsonObject dept : depts.values()) {
            collect.add(dept);
        }
        JsonObject msg = new JsonObject();
        msg.add("collect", collect);
        return ok(msg);
    }

    /** project_group_id, date, DeptID: the department's entries that day as a report page. */
    static JsonObject deptEventsReport(Server.Request r) {
        long start = dayStart(r.param("date"));
        List<JsonObject> employees = new ArrayList<JsonObject>();
        for (JsonObject employee : employees(r.param("project_group_id"))) {
            if (text(employee, "DeptID").equals(r.param("DeptID"))) {
                employees.add(employee);
            }
        }
        String title = (employees.isEmpty() ? "" : text(employees.get(0), "DeptName")) + " " + format(start, "yyyy-MM-dd");
        return report(r, "dept-" + r.param("DeptID") + "-" + format(start, "yyyyMMdd"), title, employees, start, start + DAY);
    }

    /** project_group_id, key: the door device's people whose name holds key. */
    static JsonObject getKaoQinEmployees(Server.Request r) {
        String key = r.param("key") == null ? "" : r.param("key");
        JsonArray employees = new JsonArray();
        for (JsonObject employee : employees(r.param("project_group_id"))) {
            if (text(employee, "EmployeeName").contains(key)) {
                JsonObject view = new JsonObject();
                view.add("EmployeeID", employee.get("EmployeeID"));
                view.add("EmployeeName", employee.get("EmployeeName"));
                view.add("DeptName", employee.get("DeptName"));
                employees.add(view);
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("employees", employees);
        return ok(msg);
    }

    /** project_group_id, start, end, EmployeeID: the person's entries in the period as a report page. */
    static JsonObject employeeEventsReport(Server.Request r) {
        List<JsonObject> employees = new ArrayList<JsonObject>();
        for (JsonObject employee : employees(r.param("project_group_id"))) {
            if (text(employee, "EmployeeID").equals(r.param("EmployeeID"))) {
                employees.add(employee);
            }
        }
        long start = seconds(r.param("start"));
        long end = seconds(r.param("end"));
        String title = (employees.isEmpty() ? "" : text(employees.get(0), "EmployeeName")) + " "
                + format(start, "yyyy-MM-dd") + " ~ " + format(end, "yyyy-MM-dd");
        return report(r, "employee-" + r.param("EmployeeID") + "-" + start + "-" + end, title, employees, start, end);
    }

    /** msg {count, report}: the entries of the people in [start, end), kept as a page under kaoqin/. */
    private static JsonObject report(Server.Request r, String name, String title, List<JsonObject> employees, long start, long end) {
        StringBuilder rows = new StringBuilder();
        int count = 0;
        for (JsonObject employee : employees) {
            for (long time : events(employee, start, end)) {
                rows.append("<tr><td>").append(text(employee, "DeptName")).append("</td><td>")
                        .append(text(employee, "EmployeeName")).append("</td><td>")
                        .append(format(time, "yyyy-MM-dd HH:mm")).append("</td></tr>");
                count++;
            }
        }
        String path = "kaoqin/" + name + ".html";
        Store.files.put(path, page(title, "<tr><th>部门</th><th>姓名</th><th>进出时间</th></tr>" + rows).getBytes(StandardCharsets.UTF_8));
        JsonObject msg = new JsonObject();
        msg.addProperty("count", count);
        msg.addProperty("report", r.url(path));
        return ok(msg);
    }

    // ---- announcements

    /** Announcements that have started, newest first; status 1 once validate_endTime has passed. */
    static JsonObject queryNewsLines(Server.Request r) {
        long now = System.currentTimeMillis() / 1000;
        List<JsonObject> news = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("news")) {
            JsonObject one = item.getAsJsonObject();
            if (one.get("validate_startTime").getAsLong() <= now) {
                JsonObject view = one.deepCopy();
                view.addProperty("status", one.get("validate_endTime").getAsLong() < now ? 1 : 0);
                news.add(view);
            }
        }
        Collections.sort(news, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("validate_startTime").getAsLong(), a.get("validate_startTime").getAsLong());
            }
        });
        JsonArray array = new JsonArray();
        for (JsonObject one : news) {
            array.add(one);
        }
        JsonObject msg = new JsonObject();
        msg.add("news", array);
        return ok(msg);
    }

    /** news_id */
    static JsonObject getNewsById(Server.Request r) {
        JsonObject news = Store.find("news", "news_id", r.param("news_id"));
        if (news == null) {
            return fail(400, "公告不存在");
        }
        JsonObject msg = new JsonObject();
        msg.add("news", news);
        return ok(msg);
    }

    // ---- applications to see another unit's attendance

    /** /{project_group_id}/{unit_id}: the applications to see that unit's attendance, newest first. */
    static JsonObject getAttendanceApplys(Server.Request r) {
        String[] path = r.rest.split("/");
        JsonArray applys = new JsonArray();
        for (JsonObject apply : applys(path[0])) {
            if (path.length > 1 && path[1].equals(text(apply, "unit_id"))) {
                JsonObject user = Store.find("users", "user_id", text(apply, "user_id"));
                JsonObject view = new JsonObject();
                view.addProperty("apply_id", text(apply, "apply_id"));
                view.addProperty("apply_user_id", text(apply, "user_id"));
                view.add("apply_user_name", user.get("name"));
                view.addProperty("apply_unit_name", name("units", "unit_id", text(user, "unit_id")));
                view.addProperty("apply_time", text(apply, "apply_time"));
                view.addProperty("is_agree", text(apply, "is_agree"));
                applys.add(view);
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("applys", applys);
        return ok(msg);
    }

    /** form status 1 (agree) or 2 (refuse), apply_id: by a person of the unit asked. */
    static JsonObject confirmApply(Server.Request r) {
        JsonObject apply = Store.find("attendance_applys", "apply_id", r.param("apply_id"));
        if (apply == null) {
            return fail(400, "申请不存在");
        }
        if (!text(apply, "unit_id").equals(text(r.user, "unit_id"))) {
            return fail(400, "没有权限");
        }
        if (!"0".equals(text(apply, "is_agree"))) {
            return fail(400, "该申请已处理");
        }
        if (!"1".equals(r.param("status")) && !"2".equals(r.param("status"))) {
            return fail(400, "状态错误");
        }
        apply.addProperty("is_agree", Integer.parseInt(r.param("status")));
        return ok("处理成功");
    }

    /** /{project_group_id}: the user's own applications, newest first. */
    static JsonObject getApplysRecord(Server.Request r) {
        JsonArray records = new JsonArray();
        for (JsonObject apply : applys(r.rest)) {
            if (text(apply, "user_id").equals(text(r.user, "user_id"))) {
                JsonObject view = new JsonObject();
                view.addProperty("apply_name", name("units", "unit_id", text(r.user, "unit_id")));
                view.addProperty("applied_unit_name", name("units", "unit_id", text(apply, "unit_id")));
                view.addProperty("apply_time", text(apply, "apply_time"));
                view.addProperty("is_agree", text(apply, "is_agree"));
                records.add(view);
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("applyRecords", records);
        return ok(msg);
    }

    // ---- project members

    /** project_group_id, pageIndex, pageSize: approved people of the user's unit not yet on the project. */
    static JsonObject getCanJoinProjectUsers(Server.Request r) {
        JsonObject group = group(r.param("project_group_id"));
        if (group == null) {
            return fail(400, "项目不存在");
        }
        List<JsonObject> users = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("users")) {
            JsonObject user = item.getAsJsonObject();
            if ("1".equals(text(user, "status")) && text(user, "unit_id").equals(text(r.user, "unit_id"))
                    && member(group, text(user, "user_id")) == null) {
                JsonObject view = new JsonObject();
                view.add("user_id", user.get("user_id"));
                view.add("user_name", user.get("name"));
                view.addProperty("unit_type_seq", unitType(user));
                users.add(view);
            }
        }
        return ok(Server.page(r, users, "users"));
    }

    /** JSON {project_group_id, users: [{user_type_id, user_id}]}: by a project member, each person with a post. */
    static JsonObject inviteProjectUsers(Server.Request r) {
        JsonObject group = group(r.param("project_group_id"));
        if (member(group, text(r.user, "user_id")) == null) {
            return fail(400, "您不是该项目成员");
        }
        JsonArray users = JsonParser.parseString(r.param("users")).getAsJsonArray();
        for (JsonElement item : users) {
            JsonObject user = item.getAsJsonObject();
            if (user.get("user_type_id") == null || user.get("user_type_id").isJsonNull()
                    || Store.find("user_types", "user_type_id", text(user, "user_type_id")) == null) {
                return fail(400, "请选择岗位");
            }
            if (Store.find("users", "user_id", text(user, "user_id")) == null) {
                return fail(400, "用户不存在");
            }
        }
        for (JsonElement item : users) {
            JsonObject user = item.getAsJsonObject();
            if (member(group, text(user, "user_id")) == null) {
                JsonObject member = new JsonObject();
                member.addProperty("user_id", user.get("user_id").getAsInt());
                member.addProperty("user_type_id", user.get("user_type_id").getAsInt());
                member.addProperty("admin", 0);
                group.getAsJsonArray("members").add(member);
            }
        }
        return ok("添加成功");
    }

    /** project_group_id, pageIndex, pageSize: the members with post and admin (0, 1 admin, 2 super admin). */
    static JsonObject getProjectUsers(Server.Request r) {
        JsonObject group = group(r.param("project_group_id"));
        if (group == null) {
            return fail(400, "项目不存在");
        }
        List<JsonObject> users = new ArrayList<JsonObject>();
        for (JsonObject member : members(group)) {
            JsonObject user = Store.find("users", "user_id", text(member, "user_id"));
            JsonObject view = new JsonObject();
            view.add("user_id", user.get("user_id"));
            view.addProperty("user_project_id", userProjectId(member));
            view.add("user_name", user.get("name"));
            view.add("user_type_id", member.get("user_type_id"));
            view.addProperty("user_type_name", name("user_types", "user_type_id", text(member, "user_type_id")));
            view.add("admin", member.get("admin"));
            view.addProperty("unit_type_seq", unitType(user));
            users.add(view);
        }
        return ok(Server.page(r, users, "users"));
    }

    /** /{user_project_id}: by the super admin; the super admin stays. */
    static JsonObject delProjectUser(Server.Request r) {
        JsonObject[] found = membership(r.rest);
        if (found == null) {
            return fail(400, "成员不存在");
        }
        if (!superAdmin(found[0], r.user) || "2".equals(text(found[1], "admin"))) {
            return fail(400, "没有权限");
        }
        found[0].getAsJsonArray("members").remove(found[1]);
        return ok("删除成功");
    }

    /** JSON {project_group_id, userIds: user_id}: by the super admin. */
    static JsonObject setProjectAdmin(Server.Request r) {
        JsonObject group = group(r.param("project_group_id"));
        JsonObject member = member(group, r.param("userIds"));
        if (member == null) {
            return fail(400, "成员不存在");
        }
        return changeAdmin(group, member, r.user, 1);
    }

    /** JSON {user_project_id}: by the super admin. */
    static JsonObject cancelProjectAdmin(Server.Request r) {
        JsonObject[] found = membership(r.param("user_project_id"));
        if (found == null) {
            return fail(400, "成员不存在");
        }
        return changeAdmin(found[0], found[1], r.user, 0);
    }

    private static JsonObject changeAdmin(JsonObject group, JsonObject member, JsonObject user, int admin) {
        if (!superAdmin(group, user) || "2".equals(text(member, "admin"))) {
            return fail(400, "没有权限");
        }
        member.addProperty("admin", admin);
        return ok("成功");
    }

    // ---- notice statistics (HTML)

    /**
     * project_group_id, dateType (1 month of year, 2 week of year, else startDate..endDate "yyyy-MM-dd"),
     * year, monthOrWeek, specialty (0 all): per unit, the notices sent and how many were answered.
     */
    static JsonObject noticeStatics(Server.Request r) {
        Map<String, int[]> units = new LinkedHashMap<String, int[]>();
        for (JsonObject notice : notices(r)) {
            int[] counts = units.get(text(notice, "unit_id"));
            if (counts == null) {
                counts = new int[2];
                units.put(text(notice, "unit_id"), counts);
            }
            counts[0]++;
            counts[1] += "1".equals(text(notice, "status")) ? 1 : 0;
        }
        StringBuilder rows = new StringBuilder("<tr><th>单位</th><th>通知数</th><th>已回复</th><th>未回复</th></tr>");
        for (Map.Entry<String, int[]> unit : units.entrySet()) {
            rows.append("<tr><td>").append(name("units", "unit_id", unit.getKey()))
                    .append("</td><td>").append(unit.getValue()[0]).append("</td><td>").append(unit.getValue()[1])
                    .append("</td><td>").append(unit.getValue()[0] - unit.getValue()[1]).append("</td></tr>");
        }
        return Server.html(page("通知情况统计表", rows.toString()));
    }

    /** As getExtraNoticeStatics, with unit_id and status: that unit's notices in that state. */
    static JsonObject noticeLogs(Server.Request r) {
        StringBuilder rows = new StringBuilder("<tr><th>通知</th><th>发送时间</th><th>状态</th></tr>");
        for (JsonObject notice : notices(r)) {
            if (text(notice, "unit_id").equals(r.param("unit_id")) && text(notice, "status").equals(r.param("status"))) {
                rows.append("<tr><td>").append(text(notice, "title")).append("</td><td>")
                        .append(format(notice.get("send_time").getAsLong(), "yyyy-MM-dd HH:mm")).append("</td><td>")
                        .append("1".equals(text(notice, "status")) ? "已回复" : "未回复").append("</td></tr>");
            }
        }
        return Server.html(page("通知日志", rows.toString()));
    }

    /** The project's notices in the period and specialty that the request names. */
    private static List<JsonObject> notices(Server.Request r) {
        long start;
        long end;
        Calendar c = Calendar.getInstance();
        c.clear();
        if ("1".equals(r.param("dateType")) || "2".equals(r.param("dateType"))) {
            c.set(Calendar.YEAR, Integer.parseInt(r.param("year")));
            int field = "1".equals(r.param("dateType")) ? Calendar.MONTH : Calendar.WEEK_OF_YEAR;
            c.set(field, Integer.parseInt(r.param("monthOrWeek")) - ("1".equals(r.param("dateType")) ? 1 : 0));
            if (field == Calendar.WEEK_OF_YEAR) {
                c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
            }
            start = c.getTimeInMillis() / 1000;
            c.add(field, 1);
            end = c.getTimeInMillis() / 1000;
        } else {
            start = given(r.param("startDate")) ? date(r.param("startDate")) : 0;
            end = given(r.param("endDate")) ? date(r.param("endDate")) + DAY : Long.MAX_VALUE;
        }
        List<JsonObject> notices = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("extra_notices")) {
            JsonObject notice = item.getAsJsonObject();
            long time = notice.get("send_time").getAsLong();
            if (text(notice, "project_group_id").equals(r.param("project_group_id")) && time >= start && time < end
                    && ("0".equals(r.param("specialty")) || !given(r.param("specialty")) || text(notice, "specialty").equals(r.param("specialty")))) {
                notices.add(notice);
            }
        }
        return notices;
    }

    // ---- helpers

    private static String page(String title, String rows) {
        return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><table border=\"1\">" + rows + "</table></body></html>";
    }

    private static List<JsonObject> departments(String projectGroupId, String unitId) {
        List<JsonObject> departments = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("departments")) {
            JsonObject department = item.getAsJsonObject();
            if (text(department, "project_group_id").equals(projectGroupId) && text(department, "unit_id").equals(unitId)) {
                departments.add(department);
            }
        }
        return departments;
    }

    private static JsonObject departmentView(JsonObject department) {
        JsonObject manager = Store.find("users", "user_id", text(department, "manager_id"));
        JsonObject view = new JsonObject();
        view.add("department_id", department.get("department_id"));
        view.add("department_name", department.get("department_name"));
        view.add("manager_id", department.get("manager_id"));
        view.addProperty("manager_name", manager == null ? "" : text(manager, "name"));
        view.addProperty("personnel_number", department.getAsJsonArray("personnel_ids").size());
        return view;
    }

    /** The door-access members of the project group, made empty when it has none. */
    private static JsonObject kaoqin(String projectGroupId) {
        JsonObject kaoqin = Store.find("kaoqin_groups", "project_group_id", projectGroupId);
        if (kaoqin == null) {
            kaoqin = new JsonObject();
            kaoqin.addProperty("project_group_id", Integer.parseInt(projectGroupId));
            kaoqin.add("member_ids", new JsonArray());
            Store.list("kaoqin_groups").add(kaoqin);
        }
        return kaoqin;
    }

    private static List<JsonObject> employees(String projectGroupId) {
        List<JsonObject> employees = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("kaoqin_employees")) {
            if (text(item.getAsJsonObject(), "project_group_id").equals(projectGroupId)) {
                employees.add(item.getAsJsonObject());
            }
        }
        return employees;
    }

    /** The times (s) the employee came through the door in [start, end), in order. */
    private static List<Long> events(JsonObject employee, long start, long end) {
        List<Long> times = new ArrayList<Long>();
        for (JsonElement item : Store.list("kaoqin_events")) {
            JsonObject event = item.getAsJsonObject();
            long time = event.get("event_time").getAsLong();
            if (text(event, "EmployeeID").equals(text(employee, "EmployeeID")) && time >= start && time < end) {
                times.add(time);
            }
        }
        Collections.sort(times);
        return times;
    }

    private static List<JsonObject> applys(String projectGroupId) {
        List<JsonObject> applys = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("attendance_applys")) {
            if (text(item.getAsJsonObject(), "project_group_id").equals(projectGroupId)) {
                applys.add(item.getAsJsonObject());
            }
        }
        Collections.sort(applys, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("apply_time").getAsLong(), a.get("apply_time").getAsLong());
            }
        });
        return applys;
    }

    /** The project's members; one whose join application still waits (status other than 1) is none yet. */
    private static List<JsonObject> members(JsonObject group) {
        List<JsonObject> members = new ArrayList<JsonObject>();
        for (JsonElement item : group.getAsJsonArray("members")) {
            JsonObject member = item.getAsJsonObject();
            if (!member.has("status") || "1".equals(text(member, "status"))) {
                members.add(member);
            }
        }
        return members;
    }

    private static JsonObject member(JsonObject group, String userId) {
        if (group != null) {
            for (JsonObject member : members(group)) {
                if (String.valueOf(userId).equals(text(member, "user_id"))) {
                    return member;
                }
            }
        }
        return null;
    }

    private static boolean superAdmin(JsonObject group, JsonObject user) {
        JsonObject member = member(group, text(user, "user_id"));
        return member != null && "2".equals(text(member, "admin"));
    }

    /** The member's user_project_id, given on first need after every other one (and join applications') in use. */
    private static int userProjectId(JsonObject member) {
        if (!member.has("user_project_id")) {
            int max = Store.nextId("project_applys", "user_project_id") - 1;
            for (JsonElement group : Store.list("project_groups")) {
                for (JsonElement item : group.getAsJsonObject().getAsJsonArray("members")) {
                    if (item.getAsJsonObject().has("user_project_id")) {
                        max = Math.max(max, item.getAsJsonObject().get("user_project_id").getAsInt());
                    }
                }
            }
            member.addProperty("user_project_id", max + 1);
        }
        return member.get("user_project_id").getAsInt();
    }

    /** {group, member} of a user_project_id, or null. */
    private static JsonObject[] membership(String userProjectId) {
        for (JsonElement group : Store.list("project_groups")) {
            for (JsonObject member : members(group.getAsJsonObject())) {
                if (member.has("user_project_id") && text(member, "user_project_id").equals(userProjectId)) {
                    return new JsonObject[]{group.getAsJsonObject(), member};
                }
            }
        }
        return null;
    }

    private static int unitType(JsonObject user) {
        JsonObject unit = Store.find("units", "unit_id", text(user, "unit_id"));
        return unit == null ? 0 : unit.get("unit_type_id").getAsInt();
    }

    private static String name(String list, String key, String id) {
        JsonObject item = Store.find(list, key, id);
        return item == null ? "" : text(item, "name");
    }

    /** Ids from a JSON array ("[3, 7]", ["3","7"]) or a single id, as text. */
    private static List<String> ids(String value) {
        List<String> ids = new ArrayList<String>();
        if (value != null) {
            for (String id : value.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
                if (!id.isEmpty()) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    private static void addIds(JsonArray array, List<String> ids) {
        Set<String> have = new LinkedHashSet<String>(ids(array.toString()));
        for (String id : ids) {
            if (have.add(id)) {
                array.add(Integer.parseInt(id));
            }
        }
    }

    private static void removeIds(JsonArray array, List<String> ids) {
        for (int i = array.size() - 1; i >= 0; i--) {
            if (ids.contains(array.get(i).getAsString())) {
                array.remove(i);
            }
        }
    }

    /** The start (s) of the local day holding the time (s). */
    private static long dayStart(String time) {
        return Store.dayStart(seconds(time));
    }

    private static long seconds(String time) {
        return given(time) ? Long.parseLong(time) : System.currentTimeMillis() / 1000;
    }

    private static long date(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }
}
