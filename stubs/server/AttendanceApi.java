// Stands in for the app server's attendance endpoints: punches, day and month records, queries, settings, applications to see another unit, department names.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static server.Server.fail;
import static server.Server.given;
import static server.Server.ok;
import static server.Store.text;

/**
 * attendance_settings: one per project group and unit {attendance_setting_id, project_group_id, unit_id,
 * manager_id (who may change them), attendance_on 0/1, start_work_time / off_work_time (s; the time of day
 * counts), work_day "135", clock_range (m), clock_in_alert (min), clock_alert 0/1, clock_location "lat,lng",
 * clock_location_name, clock_location_address}. attendances: a person's day in a project group {attendance_id,
 * user_id, project_group_id, unit_id, year, month, day}; attendance_details: its punches {attendance_detail_id,
 * attendance_id, type 1 in / 2 out / 3 out of office, clock_time (s), clock_location, clock_location_name,
 * clock_location_address, comment, status 0 normal / 1 time / 2 place / 3 both}; attendance_detail_imgs:
 * {attendance_detail_img_id, attendance_detail_id, mime (path under /rqjlzs/), insert_time}. The seed gives
 * setting times as "HH:mm", a day as days_ago and a punch's time as "HH:mm"; register() turns them into times.
 * departments and attendance_applys are those of PersonnelApi.
 */
class AttendanceApi {

    private static final List<String> SETTING_KEYS = Arrays.asList("start_work_time", "off_work_time", "work_day",
            "clock_range", "clock_in_alert", "clock_alert", "clock_location", "clock_location_name", "clock_location_address");
    private static final List<String> TEXT_KEYS = Arrays.asList("work_day", "clock_location", "clock_location_name",
            "clock_location_address");

    static void register() {
        Server.route("getMyTodayAttendance", true, AttendanceApi::getMyTodayAttendance);
        Server.route("clock", true, AttendanceApi::clock);
        Server.route("updateAttendanceDetailComment", true, AttendanceApi::updateDetailComment);
        Server.route("getAttendanceDetails", true, AttendanceApi::getAttendanceDetails);
        Server.route("getMyAttendanceRecord", true, AttendanceApi::getMyAttendanceRecord);
        Server.route("getAttendanceMonthRecord", true, AttendanceApi::getAttendanceMonthRecord);
        Server.route("getAttendanceDayRecord", true, AttendanceApi::getAttendanceDayRecord);
        Server.route("getAttendanceProjectGroupUnits", true, AttendanceApi::getProjectGroupUnits);
        Server.route("addAttendanceApply", true, AttendanceApi::addAttendanceApply);
        Server.route("getDepartments", true, AttendanceApi::getDepartments);
        Server.route("searchAttendanceUsers", true, AttendanceApi::searchAttendanceUsers);
        Server.route("getAttendanceSetting", true, AttendanceApi::getAttendanceSetting);
        Server.route("updateAttendanceSetting", true, AttendanceApi::updateAttendanceSetting);
        Server.route("updateAttendanceOn", true, AttendanceApi::updateAttendanceOn);
        Server.route("updateAttendanceCompanyManager", true, AttendanceApi::updateCompanyManager);
        Server.route("updateDepartmentName", true, AttendanceApi::updateDepartmentName);
        for (JsonElement item : Store.list("attendance_settings")) {
            for (String key : new String[]{"start_work_time", "off_work_time"}) {
                String time = text(item.getAsJsonObject(), key);
                if (time.contains(":")) {
                    item.getAsJsonObject().addProperty(key, at(0, time));
                }
            }
        }
        for (JsonElement item : Store.list("attendances")) {
            JsonObject attendance = item.getAsJsonObject();
            if (attendance.has("days_ago")) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, -attendance.get("days_ago").getAsInt());
                attendance.addProperty("year", day.get(Calendar.YEAR));
                attendance.addProperty("month", day.get(Calendar.MONTH) + 1);
                attendance.addProperty("day", day.get(Calendar.DAY_OF_MONTH));
            }
        }
        for (JsonElement item : Store.list("attendance_details")) {
            JsonObject detail = item.getAsJsonObject();
            if (detail.has("time")) {
                JsonObject attendance = Store.find("attendances", "attendance_id", text(detail, "attendance_id"));
                detail.addProperty("clock_time", at(attendance.get("days_ago").getAsInt(), text(detail, "time")));
            }
        }
    }

    // ---- punches

    /** /{project_group_id}: the unit's setting, today's punches (null while attendance is off) and the departments the user manages. */
    static JsonObject getMyTodayAttendance(Server.Request r) {
        JsonObject setting = setting(r.rest, text(r.user, "unit_id"));
        if (setting == null) {
            return fail(400, "本单位未设置考勤");
        }
        JsonObject msg = new JsonObject();
        msg.add("setting", setting);
        msg.addProperty("time", System.currentTimeMillis() / 1000);
        if ("1".equals(text(setting, "attendance_on"))) {
            JsonObject attendance = today(r.user, r.rest, false);
            JsonObject view = attendance == null ? new JsonObject() : dayView(attendance);
            if (attendance == null) {
                view.addProperty("attendance_id", 0);
                view.addProperty("out_attendance", 0);
            }
            msg.add("attendance", view);
        } else {
            msg.add("attendance", JsonNull.INSTANCE);
        }
        JsonArray departments = new JsonArray();
        for (JsonElement item : Store.list("departments")) {
            JsonObject department = item.getAsJsonObject();
            if (text(department, "project_group_id").equals(r.rest) && text(department, "manager_id").equals(text(r.user, "user_id"))) {
                departments.add(departmentView(department));
            }
        }
        msg.add("departments", departments);
        return ok(msg);
    }

    /**
     * project_group_id, type, clock_location, clock_location_name, clock_location_address, location_status
     * ("1" out of range), comment, files imgs: a punch of today. Clocking in late or out early is a time fault.
     */
    static JsonObject clock(Server.Request r) {
        String type = r.param("type");
        JsonObject setting = setting(r.param("project_group_id"), text(r.user, "unit_id"));
        if (setting == null || !"1".equals(text(setting, "attendance_on"))) {
            return fail(400, "目前不能打卡");
        }
        if (!Arrays.asList("1", "2", "3").contains(type)) {
            return fail(400, "打卡类型错误");
        }
        JsonObject attendance = today(r.user, r.param("project_group_id"), true);
        JsonObject earlier = punch(attendance, type);
        if ("1".equals(type) && earlier != null) {
            return fail(400, "今日已打过上班卡");
        }
        if ("2".equals(type) && earlier != null) {
            Store.list("attendance_details").remove(earlier);
        }
        long now = System.currentTimeMillis() / 1000;
        boolean late = "1".equals(type) && minutes(now) > minutes(setting.get("start_work_time").getAsLong());
        boolean early = "2".equals(type) && minutes(now) < minutes(setting.get("off_work_time").getAsLong());
        JsonObject detail = new JsonObject();
        detail.addProperty("attendance_detail_id", Store.nextId("attendance_details", "attendance_detail_id"));
        detail.add("attendance_id", attendance.get("attendance_id"));
        detail.addProperty("type", Integer.parseInt(type));
        detail.addProperty("clock_time", now);
        for (String key : new String[]{"clock_location", "clock_location_name", "clock_location_address", "comment"}) {
            detail.addProperty(key, given(r.param(key)) ? r.param(key) : "");
        }
        detail.addProperty("status", (late || early ? 1 : 0) + ("1".equals(r.param("location_status")) ? 2 : 0));
        Store.list("attendance_details").add(detail);
        addImgs(r, detail);
        return ok("打卡成功");
    }

    /** Multipart attendance_detail_id, comment, delImgs "[12, 15]", files imgs: by the one who punched. */
    static JsonObject updateDetailComment(Server.Request r) {
        JsonObject detail = Store.find("attendance_details", "attendance_detail_id", r.param("attendance_detail_id"));
        JsonObject attendance = detail == null ? null : Store.find("attendances", "attendance_id", text(detail, "attendance_id"));
        if (attendance == null || !text(attendance, "user_id").equals(text(r.user, "user_id"))) {
            return fail(400, "只能修改自己的打卡");
        }
        if (r.param("comment") != null) {
            detail.addProperty("comment", r.param("comment"));
        }
        List<String> deleted = Arrays.asList(String.valueOf(r.param("delImgs")).replaceAll("[\\[\\]\\s]", "").split(","));
        for (JsonObject img : imgs(detail)) {
            if (deleted.contains(text(img, "attendance_detail_img_id"))) {
                Store.list("attendance_detail_imgs").remove(img);
            }
        }
        addImgs(r, detail);
        return ok("更改成功");
    }

    /** /{attendance_id}: the day's punches in time order; a past day without a clock-in or clock-out gets a row of status 4 for it. */
    static JsonObject getAttendanceDetails(Server.Request r) {
        JsonObject attendance = Store.find("attendances", "attendance_id", r.rest);
        JsonArray details = new JsonArray();
        if (attendance != null) {
            for (JsonObject detail : details(attendance)) {
                JsonObject view = detail.deepCopy();
                JsonArray imgs = new JsonArray();
                for (JsonObject img : imgs(detail)) {
                    JsonObject imgView = img.deepCopy();
                    imgView.addProperty("mime", r.url(text(img, "mime")));
                    imgs.add(imgView);
                }
                view.add("imgs", imgs);
                details.add(view);
            }
            for (String type : new String[]{"1", "2"}) {
                if (!isToday(attendance) && punch(attendance, type) == null) {
                    JsonObject missing = new JsonObject();
                    missing.addProperty("attendance_detail_id", 0);
                    missing.add("attendance_id", attendance.get("attendance_id"));
                    missing.addProperty("type", Integer.parseInt(type));
                    missing.addProperty("status", 4);
                    missing.addProperty("clock_location", "");
                    missing.addProperty("comment", "");
                    missing.add("imgs", new JsonArray());
                    details.add(missing);
                }
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("details", details);
        return ok(msg);
    }

    // ---- records

    /** project_group_id, year, month: the user's days of that month. */
    static JsonObject getMyAttendanceRecord(Server.Request r) {
        return monthRecord(r, r.user);
    }

    /** project_group_id, user_id, year, month: a person's days of that month, for people of the user's unit. */
    static JsonObject getAttendanceMonthRecord(Server.Request r) {
        JsonObject user = Store.find("users", "user_id", r.param("user_id"));
        if (user == null || !text(user, "unit_id").equals(text(r.user, "unit_id"))) {
            return fail(400, "没有权限查看");
        }
        return monthRecord(r, user);
    }

    /**
     * project_group_id, department_id ("0": the user's unit), year, month, day: each person's day, status
     * null where the person has no record. Another unit's department only when it is open to the user.
     */
    static JsonObject getAttendanceDayRecord(Server.Request r) {
        String projectGroupId = r.param("project_group_id");
        List<String> people = new ArrayList<String>();
        if ("0".equals(r.param("department_id"))) {
            for (String userId : memberIds(projectGroupId)) {
                if (text(Store.find("users", "user_id", userId), "unit_id").equals(text(r.user, "unit_id"))) {
                    people.add(userId);
                }
            }
        } else {
            JsonObject department = Store.find("departments", "department_id", r.param("department_id"));
            if (department == null) {
                return fail(400, "部门不存在");
            }
            if (!text(department, "unit_id").equals(text(r.user, "unit_id"))
                    && !ids(department.get("open_user_ids")).contains(text(r.user, "user_id"))) {
                return fail(400, "没有权限查看该部门考勤");
            }
            people.addAll(ids(department.get("personnel_ids")));
        }
        JsonArray attendances = new JsonArray();
        for (String userId : people) {
            JsonObject user = Store.find("users", "user_id", userId);
            JsonObject attendance = attendance(userId, projectGroupId, r.param("year"), r.param("month"), r.param("day"));
            JsonObject view = attendance == null ? new JsonObject() : dayView(attendance);
            if (attendance == null) {
                view.addProperty("attendance_id", 0);
                view.addProperty("working_time", 0);
                view.add("status", JsonNull.INSTANCE);
            }
            view.add("user_id", user.get("user_id"));
            view.add("name", user.get("name"));
            attendances.add(view);
        }
        JsonObject msg = new JsonObject();
        msg.add("attendances", attendances);
        return ok(msg);
    }

    /** /{project_group_id}: the units of the project's people; is_apply "0" where the user may still ask to see one. */
    static JsonObject getProjectGroupUnits(Server.Request r) {
        List<String> unitIds = new ArrayList<String>();
        for (String userId : memberIds(r.rest)) {
            String unitId = text(Store.find("users", "user_id", userId), "unit_id");
            if (!unitIds.contains(unitId)) {
                unitIds.add(unitId);
            }
        }
        JsonArray units = new JsonArray();
        for (String unitId : unitIds) {
            JsonObject unit = new JsonObject();
            unit.addProperty("unit_id", unitId);
            unit.addProperty("name", text(Store.find("units", "unit_id", unitId), "name"));
            boolean own = unitId.equals(text(r.user, "unit_id"));
            unit.addProperty("is_apply", own || apply(r.user, r.rest, unitId) != null ? "1" : "0");
            units.add(unit);
        }
        JsonObject msg = new JsonObject();
        msg.add("units", units);
        return ok(msg);
    }

    /** Form project_group_id, unit_id: asks that unit to open its attendance to the user. */
    static JsonObject addAttendanceApply(Server.Request r) {
        String projectGroupId = r.param("project_group_id");
        String unitId = r.param("unit_id");
        if (String.valueOf(unitId).equals(text(r.user, "unit_id"))) {
            return fail(400, "本单位考勤无需申请");
        }
        if (apply(r.user, projectGroupId, unitId) != null) {
            return fail(400, "已申请过该单位");
        }
        JsonObject apply = new JsonObject();
        apply.addProperty("apply_id", Store.nextId("attendance_applys", "apply_id"));
        apply.addProperty("project_group_id", Integer.parseInt(projectGroupId));
        apply.addProperty("unit_id", Integer.parseInt(unitId));
        apply.add("user_id", r.user.get("user_id"));
        apply.addProperty("apply_time", System.currentTimeMillis() / 1000);
        apply.addProperty("is_agree", 0);
        Store.list("attendance_applys").add(apply);
        return ok("申请已发送");
    }

    /** /{project_group_id}: the departments of the user's unit. */
    static JsonObject getDepartments(Server.Request r) {
        JsonArray departments = new JsonArray();
        for (JsonElement item : Store.list("departments")) {
            JsonObject department = item.getAsJsonObject();
            if (text(department, "project_group_id").equals(r.rest) && text(department, "unit_id").equals(text(r.user, "unit_id"))) {
                departments.add(departmentView(department));
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("departments", departments);
        return ok(msg);
    }

    /** project_group_id, key: the people of the user's unit in the project whose name holds key, with their department. */
    static JsonObject searchAttendanceUsers(Server.Request r) {
        String key = given(r.param("key")) ? r.param("key") : "";
        JsonArray users = new JsonArray();
        for (String userId : memberIds(r.param("project_group_id"))) {
            JsonObject user = Store.find("users", "user_id", userId);
            if (text(user, "unit_id").equals(text(r.user, "unit_id")) && text(user, "name").contains(key)) {
                JsonObject view = new JsonObject();
                view.addProperty("user_id", userId);
                view.add("name", user.get("name"));
                view.addProperty("department_name", "");
                for (JsonElement item : Store.list("departments")) {
                    JsonObject department = item.getAsJsonObject();
                    if (text(department, "project_group_id").equals(r.param("project_group_id"))
                            && ids(department.get("personnel_ids")).contains(userId)) {
                        view.add("department_name", department.get("department_name"));
                        break;
                    }
                }
                users.add(view);
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("users", users);
        return ok(msg);
    }

    // ---- settings

    /** /{project_group_id}: the setting of the user's unit. */
    static JsonObject getAttendanceSetting(Server.Request r) {
        JsonObject setting = setting(r.rest, text(r.user, "unit_id"));
        if (setting == null) {
            return fail(400, "没有数据");
        }
        JsonObject msg = new JsonObject();
        msg.add("setting", setting);
        return ok(msg);
    }

    /** JSON {key, value, project_group_id, unit_id}: one setting, by the unit's attendance manager. */
    static JsonObject updateAttendanceSetting(Server.Request r) {
        JsonObject setting = managed(r);
        String key = r.param("key");
        String value = r.param("value");
        if (setting == null) {
            return fail(400, "没有权限");
        }
        if (!SETTING_KEYS.contains(key) || !given(value) || ("work_day".equals(key) && !value.matches("[1-7]+"))
                || (!TEXT_KEYS.contains(key) && !value.matches("\\d+"))) {
            return fail(400, "设置有误");
        }
        if (TEXT_KEYS.contains(key)) {
            setting.addProperty(key, value);
        } else {
            setting.addProperty(key, Long.parseLong(value));
        }
        return ok("设置成功");
    }

    /** JSON {project_group_id, attendance_on 0/1, unit_id}: by the unit's attendance manager. */
    static JsonObject updateAttendanceOn(Server.Request r) {
        JsonObject setting = managed(r);
        if (setting == null || !Arrays.asList("0", "1").contains(r.param("attendance_on"))) {
            return fail(400, "没有权限");
        }
        setting.addProperty("attendance_on", Integer.parseInt(r.param("attendance_on")));
        return ok("设置成功");
    }

    /** JSON {project_group_id, new_manager_id, unit_id}: the manager hands the role to another person of the unit in the project. */
    static JsonObject updateCompanyManager(Server.Request r) {
        JsonObject setting = managed(r);
        JsonObject manager = Store.find("users", "user_id", r.param("new_manager_id"));
        if (setting == null) {
            return fail(400, "没有权限");
        }
        if (manager == null || !text(manager, "unit_id").equals(text(setting, "unit_id"))
                || !memberIds(r.param("project_group_id")).contains(text(manager, "user_id"))) {
            return fail(400, "请选择本单位的项目人员");
        }
        setting.add("manager_id", manager.get("user_id"));
        return ok("移交成功");
    }

    /** JSON {department_id, department_name}: by the attendance manager of the department's unit. */
    static JsonObject updateDepartmentName(Server.Request r) {
        JsonObject department = Store.find("departments", "department_id", r.param("department_id"));
        if (department == null || !given(r.param("department_name"))) {
            return fail(400, "请补全信息");
        }
        JsonObject setting = setting(text(department, "project_group_id"), text(department, "unit_id"));
        if (setting == null || !text(setting, "manager_id").equals(text(r.user, "user_id"))) {
            return fail(400, "没有权限");
        }
        department.addProperty("department_name", r.param("department_name"));
        return ok("修改成功");
    }

    // ---- helpers

    private static JsonObject setting(String projectGroupId, String unitId) {
        for (JsonElement item : Store.list("attendance_settings")) {
            JsonObject setting = item.getAsJsonObject();
            if (text(setting, "project_group_id").equals(projectGroupId) && text(setting, "unit_id").equals(unitId)) {
                return setting;
            }
        }
        return null;
    }

    /** The setting that the request's project_group_id and unit_id name, when the user is its manager; else null. */
    private static JsonObject managed(Server.Request r) {
        JsonObject setting = setting(r.param("project_group_id"), r.param("unit_id"));
        return setting != null && text(setting, "manager_id").equals(text(r.user, "user_id")) ? setting : null;
    }

    /** The user's attendance of today in the project, made when create and missing. */
    private static JsonObject today(JsonObject user, String projectGroupId, boolean create) {
        Calendar now = Calendar.getInstance();
        String year = "" + now.get(Calendar.YEAR);
        String month = "" + (now.get(Calendar.MONTH) + 1);
        String day = "" + now.get(Calendar.DAY_OF_MONTH);
        JsonObject attendance = attendance(text(user, "user_id"), projectGroupId, year, month, day);
        if (attendance == null && create) {
            attendance = new JsonObject();
            attendance.addProperty("attendance_id", Store.nextId("attendances", "attendance_id"));
            attendance.add("user_id", user.get("user_id"));
            attendance.addProperty("project_group_id", Integer.parseInt(projectGroupId));
            attendance.add("unit_id", user.get("unit_id"));
            attendance.addProperty("year", Integer.parseInt(year));
            attendance.addProperty("month", Integer.parseInt(month));
            attendance.addProperty("day", Integer.parseInt(day));
            Store.list("attendances").add(attendance);
        }
        return attendance;
    }

    private static JsonObject attendance(String userId, String projectGroupId, String year, String month, String day) {
        for (JsonElement item : Store.list("attendances")) {
            JsonObject attendance = item.getAsJsonObject();
            if (text(attendance, "user_id").equals(userId) && text(attendance, "project_group_id").equals(projectGroupId)
                    && text(attendance, "year").equals(year) && text(attendance, "month").equals(month)
                    && text(attendance, "day").equals(day)) {
                return attendance;
            }
        }
        return null;
    }

    private static JsonObject monthRecord(Server.Request r, JsonObject user) {
        JsonArray attendances = new JsonArray();
        for (JsonElement item : Store.list("attendances")) {
            JsonObject attendance = item.getAsJsonObject();
            if (text(attendance, "user_id").equals(text(user, "user_id"))
                    && text(attendance, "project_group_id").equals(r.param("project_group_id"))
                    && text(attendance, "year").equals(r.param("year")) && text(attendance, "month").equals(r.param("month"))) {
                attendances.add(dayView(attendance));
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("attendances", attendances);
        return ok(msg);
    }

    /**
     * The day with its clock_in and clock_out times, out-of-office count, working time (s, clock-in to
     * clock-out) and status: 1 when a punch is faulty or, on a past day, the clock-in or clock-out is missing.
     */
    private static JsonObject dayView(JsonObject attendance) {
        JsonObject view = attendance.deepCopy();
        JsonObject in = punch(attendance, "1");
        JsonObject out = punch(attendance, "2");
        int outOfOffice = 0;
        boolean faulty = !isToday(attendance) && (in == null || out == null);
        for (JsonObject detail : details(attendance)) {
            outOfOffice += "3".equals(text(detail, "type")) ? 1 : 0;
            faulty |= !"0".equals(text(detail, "status"));
        }
        view.add("clock_in", in == null ? JsonNull.INSTANCE : in.get("clock_time"));
        view.add("clock_out", out == null ? JsonNull.INSTANCE : out.get("clock_time"));
        view.addProperty("out_attendance", outOfOffice);
        view.addProperty("working_time", in == null || out == null ? 0
                : Math.max(0, out.get("clock_time").getAsLong() - in.get("clock_time").getAsLong()));
        view.addProperty("status", faulty ? 1 : 0);
        return view;
    }

    private static List<JsonObject> details(JsonObject attendance) {
        List<JsonObject> details = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("attendance_details")) {
            if (text(item.getAsJsonObject(), "attendance_id").equals(text(attendance, "attendance_id"))) {
                details.add(item.getAsJsonObject());
            }
        }
        Collections.sort(details, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(a.get("clock_time").getAsLong(), b.get("clock_time").getAsLong());
            }
        });
        return details;
    }

    /** The day's punch of type "1" or "2", or null. */
    private static JsonObject punch(JsonObject attendance, String type) {
        for (JsonObject detail : details(attendance)) {
            if (text(detail, "type").equals(type)) {
                return detail;
            }
        }
        return null;
    }

    private static List<JsonObject> imgs(JsonObject detail) {
        List<JsonObject> imgs = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("attendance_detail_imgs")) {
            if (text(item.getAsJsonObject(), "attendance_detail_id").equals(text(detail, "attendance_detail_id"))) {
                imgs.add(item.getAsJsonObject());
            }
        }
        return imgs;
    }

    private static void addImgs(Server.Request r, JsonObject detail) {
        for (Server.Upload upload : r.uploads) {
            JsonObject img = new JsonObject();
            img.addProperty("attendance_detail_img_id", Store.nextId("attendance_detail_imgs", "attendance_detail_img_id"));
            img.add("attendance_detail_id", detail.get("attendance_detail_id"));
            img.addProperty("mime", Store.save(upload));
            img.addProperty("insert_time", System.currentTimeMillis() / 1000);
            Store.list("attendance_detail_imgs").add(img);
        }
    }

    private static boolean isToday(JsonObject attendance) {
        Calendar now = Calendar.getInstance();
        return attendance.get("year").getAsInt() == now.get(Calendar.YEAR)
                && attendance.get("month").getAsInt() == now.get(Calendar.MONTH) + 1
                && attendance.get("day").getAsInt() == now.get(Calendar.DAY_OF_MONTH);
    }

    /** The user's application to see the unit's attendance in the project that waits or was agreed, or null. */
    private static JsonObject apply(JsonObject user, String projectGroupId, String unitId) {
        for (JsonElement item : Store.list("attendance_applys")) {
            JsonObject apply = item.getAsJsonObject();
            if (text(apply, "user_id").equals(text(user, "user_id")) && text(apply, "project_group_id").equals(projectGroupId)
                    && text(apply, "unit_id").equals(unitId) && !"2".equals(text(apply, "is_agree"))) {
                return apply;
            }
        }
        return null;
    }

    /** The ids of the project's members; one whose join application still waits is none yet. */
    private static List<String> memberIds(String projectGroupId) {
        List<String> ids = new ArrayList<String>();
        JsonObject group = Store.find("project_groups", "project_group_id", projectGroupId);
        if (group != null) {
            for (JsonElement item : group.getAsJsonArray("members")) {
                JsonObject member = item.getAsJsonObject();
                if (!member.has("status") || "1".equals(text(member, "status"))) {
                    ids.add(text(member, "user_id"));
                }
            }
        }
        return ids;
    }

    private static JsonObject departmentView(JsonObject department) {
        JsonObject view = new JsonObject();
        view.add("department_id", department.get("department_id"));
        view.add("department_name", department.get("department_name"));
        return view;
    }

    private static List<String> ids(JsonElement array) {
        List<String> ids = new ArrayList<String>();
        if (array != null) {
            for (JsonElement id : array.getAsJsonArray()) {
                ids.add(id.getAsString());
            }
        }
        return ids;
    }

    /** Seconds of the day days_ago days before today at "HH:mm". */
    private static long at(int daysAgo, String time) {
        String[] parts = time.split(":");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** The minute of the day (local time) of a time in seconds. */
    private static int minutes(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }
}
