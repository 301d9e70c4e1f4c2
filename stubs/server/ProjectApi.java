// Stands in for the app server's project endpoints: join applications and their approval, units, a company's projects and people, appraisals, signature upload.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static server.Server.fail;
import static server.Server.number;
import static server.Server.ok;
import static server.Server.page;
import static server.Store.group;
import static server.Store.now;
import static server.Store.text;
import static server.Store.typeName;

/**
 * project_applys: {user_project_id, user_id, project_group_id, status 0 waiting / 1 passed / 3 rejected,
 * apply_time (s), user_type_id once passed}. appraisals: {appraisal_id, project_group_id, user_id (rated),
 * appraiser_user_id, appraise_star, appraise_content, appraise_time (s)}.
 */
class ProjectApi {

    /** A person may appraise the same colleague on a project once a week. */
    static final long APPRAISE_INTERVAL = 7 * 24 * 3600;

    static void register() {
        Server.route("getProjectApplys", true, ProjectApi::getProjectApplys);
        Server.route("getCanApplyProjects", true, ProjectApi::getCanApplyProjects);
        Server.route("getApplyJoinProject", true, ProjectApi::getApplyJoinProject);
        Server.route("getProjectApproves", true, ProjectApi::getProjectApproves);
        Server.route("getProjectApply", true, ProjectApi::getProjectApply);
        Server.route("approveProjectUser", true, ProjectApi::approveProjectUser);
        Server.route("updateUserUnit", true, ProjectApi::updateUserUnit);
        Server.route("getUserToken", true, ProjectApi::getUserToken);
        Server.route("findUnits", false, ProjectApi::findUnits);
        Server.route("search_url_child_company", false, ProjectApi::childUnits);
        Server.route("getProjectGroupsOfUnit", true, ProjectApi::getProjectGroupsOfUnit);
        Server.route("getUsersOfUnits", true, ProjectApi::getUsersOfUnits);
        Server.route("getusersOfProjectGroupUnit", true, ProjectApi::getUsersOfProjectGroupUnit);
        Server.route("getappraiseBatch", true, ProjectApi::appraiseBatch);
        Server.route("getAppraisalsOfUser", true, r -> appraisals(r, "user_id"));
        Server.route("getAppraisalsOfUserGive", true, r -> appraisals(r, "appraiser_user_id"));
        Server.route("updateUserSignature", true, ProjectApi::updateUserSignature);
    }

    /** The user's own applications, newest first. */
    static JsonObject getProjectApplys(Server.Request r) {
        List<JsonObject> applys = new ArrayList<JsonObject>();
        for (JsonObject apply : newestFirst(items("project_applys", "user_id", text(r.user, "user_id")), "apply_time")) {
            JsonObject view = apply.deepCopy();
            view.addProperty("pg_name", text(group(text(apply, "project_group_id")), "name"));
            view.addProperty("apply_time", text(apply, "apply_time"));
            applys.add(view);
        }
        return ok(page(r, applys, "applys"));
    }

    /** Projects in progress that the user is not in and has no open or passed application for. */
    static JsonObject getCanApplyProjects(Server.Request r) {
        List<JsonObject> projects = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("project_groups")) {
            JsonObject group = item.getAsJsonObject();
            if ("1".equals(text(group, "status")) && member(group, text(r.user, "user_id")) == null
                    && openApply(text(r.user, "user_id"), text(group, "project_group_id")) == null) {
                JsonObject view = new JsonObject();
                view.add("project_group_id", group.get("project_group_id"));
                view.add("name", group.get("name"));
                projects.add(view);
            }
        }
        return ok(page(r, projects, "projects"));
    }

    /** project_group_id: a new application, waiting for the project's administrators. */
    static JsonObject getApplyJoinProject(Server.Request r) {
        JsonObject group = group(r.param("project_group_id"));
        String userId = text(r.user, "user_id");
        if (group == null) {
            return fail(400, "项目不存在");
        }
        if (number(text(r.user, "unit_id")) == 0) {
            return fail(400, "请先挂接公司");
        }
        if (member(group, userId) != null) {
            return fail(400, "您已是该项目成员");
        }
        if (openApply(userId, text(group, "project_group_id")) != null) {
            return fail(400, "已申请该项目，请等待审核");
        }
        JsonObject apply = new JsonObject();
        apply.addProperty("user_project_id", Store.nextId("project_applys", "user_project_id"));
        apply.add("user_id", r.user.get("user_id"));
        apply.add("project_group_id", group.get("project_group_id"));
        apply.addProperty("status", 0);
        apply.addProperty("apply_time", now());
        Store.list("project_applys").add(apply);
        return ok("申请成功，请等待审核");
    }

    /** project_group_id, status: the project's applications in that status, for its administrators. */
    static JsonObject getProjectApproves(Server.Request r) {
        JsonObject group = group(r.param("project_group_id"));
        if (!isAdmin(group, r.user)) {
            return fail(400, "您不是该项目的管理员");
        }
        List<JsonObject> approves = new ArrayList<JsonObject>();
        for (JsonObject apply : newestFirst(items("project_applys", "project_group_id", r.param("project_group_id")), "apply_time")) {
            if (String.valueOf(r.param("status")).equals(text(apply, "status"))) {
                JsonObject user = Store.find("users", "user_id", text(apply, "user_id"));
                JsonObject view = new JsonObject();
                view.add("user_project_id", apply.get("user_project_id"));
                view.add("user_name", user.get("name"));
                view.addProperty("user_type_name", typeName(apply.has("user_type_id") ? text(apply, "user_type_id") : text(user, "user_type_id")));
                view.add("apply_time", apply.get("apply_time"));
                approves.add(view);
            }
        }
        return ok(page(r, approves, "approves"));
    }

    /** /{user_project_id}: one application with the applicant's unit and post, for the applicant or an administrator. */
    static JsonObject getProjectApply(Server.Request r) {
        JsonObject apply = Store.find("project_applys", "user_project_id", r.rest);
        if (apply == null) {
            return fail(400, "申请不存在");
        }
        JsonObject group = group(text(apply, "project_group_id"));
        if (!isAdmin(group, r.user) && !text(apply, "user_id").equals(text(r.user, "user_id"))) {
            return fail(400, "无权查看该申请");
        }
        JsonObject user = Store.find("users", "user_id", text(apply, "user_id"));
        JsonObject unit = Store.find("units", "unit_id", text(user, "unit_id"));
        JsonObject view = apply.deepCopy();
        view.add("user_name", user.get("name"));
        view.addProperty("unit_name", unit == null ? "" : text(unit, "name"));
        view.addProperty("unit_user_type_name", typeName(text(user, "user_type_id")));
        view.add("pg_name", group.get("name"));
        view.addProperty("user_type_name", typeName(text(apply, "user_type_id")));
        view.addProperty("unit_type", unit == null ? 0 : unit.get("unit_type_id").getAsInt());
        view.addProperty("unit_type_seq", unit == null ? 0 : unit.get("unit_type_id").getAsInt());
        JsonObject msg = new JsonObject();
        msg.add("apply", view);
        return ok(msg);
    }

    /** user_project_id, is_agree 1 (with user_type_id, the post on the project) or 0. */
    static JsonObject approveProjectUser(Server.Request r) {
        JsonObject apply = Store.find("project_applys", "user_project_id", r.param("user_project_id"));
        if (apply == null) {
            return fail(400, "申请不存在");
        }
        JsonObject group = group(text(apply, "project_group_id"));
        if (!isAdmin(group, r.user)) {
            return fail(400, "您不是该项目的管理员");
        }
        if (!"0".equals(text(apply, "status"))) {
            return fail(400, "该申请已处理");
        }
        apply.add("approver_id", r.user.get("user_id"));
        if (!"1".equals(r.param("is_agree"))) {
            apply.addProperty("status", 3);
            return ok("已驳回该申请");
        }
        if (Store.find("user_types", "user_type_id", r.param("user_type_id")) == null) {
            return fail(400, "请选择项目职位");
        }
        apply.addProperty("status", 1);
        apply.addProperty("user_type_id", number(r.param("user_type_id")));
        JsonObject member = new JsonObject();
        member.add("user_project_id", apply.get("user_project_id"));
        member.add("user_id", apply.get("user_id"));
        member.add("user_type_id", apply.get("user_type_id"));
        member.addProperty("admin", 0);
        group.getAsJsonArray("members").add(member);
        return ok("已同意该申请");
    }

    /** JSON {unit_id}: the user joins an approved unit; msg.tag is the push tag of the unit. */
    static JsonObject updateUserUnit(Server.Request r) {
        JsonObject unit = Store.find("units", "unit_id", r.param("unit_id"));
        if (unit == null || !"1".equals(text(unit, "auditing_status"))) {
            return fail(400, "公司不存在");
        }
        r.user.add("unit_id", unit.get("unit_id"));
        JsonObject msg = new JsonObject();
        msg.addProperty("tag", "unit_" + text(unit, "unit_id"));
        return ok(msg);
    }

    /** A fresh token for the user (after the unit changed); the old one ends. */
    static JsonObject getUserToken(Server.Request r) {
        JsonObject msg = new JsonObject();
        msg.addProperty("token", Store.login(r.user));
        return ok(msg);
    }

    /** type (unit_type_id), key (part of the name), pageIndex, pageSize: approved units. */
    static JsonObject findUnits(Server.Request r) {
        String key = r.param("key");
        List<JsonObject> units = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("units")) {
            JsonObject unit = item.getAsJsonObject();
            if ("1".equals(text(unit, "auditing_status")) && String.valueOf(r.param("type")).equals(text(unit, "unit_type_id"))
                    && (key == null || text(unit, "name").contains(key))) {
                units.add(unitItem(unit));
            }
        }
        return ok(page(r, units, "units"));
    }

    /** /{unit_type_id}/{parent_unit_id}: the approved units of that type under the parent. */
    static JsonObject childUnits(Server.Request r) {
        String[] parts = r.rest.split("/");
        JsonArray units = new JsonArray();
        for (JsonElement item : Store.list("units")) {
            JsonObject unit = item.getAsJsonObject();
            if (parts.length == 2 && "1".equals(text(unit, "auditing_status")) && parts[0].equals(text(unit, "unit_type_id"))
                    && parts[1].equals(text(unit, "parent_unit_id"))) {
                units.add(unitItem(unit));
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("units", units);
        return ok(msg);
    }

    /** unit_id, pageIndex, pageSize: the projects that people of the unit work on. */
    static JsonObject getProjectGroupsOfUnit(Server.Request r) {
        List<JsonObject> groups = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("project_groups")) {
            JsonObject group = item.getAsJsonObject();
            for (JsonElement m : group.getAsJsonArray("members")) {
                JsonObject user = Store.find("users", "user_id", text(m.getAsJsonObject(), "user_id"));
                if (user != null && String.valueOf(r.param("unit_id")).equals(text(user, "unit_id"))) {
                    JsonObject view = group.deepCopy();
                    view.remove("members");
                    groups.add(view);
                    break;
                }
            }
        }
        return ok(page(r, groups, "groups"));
    }

    /** unit_id, pageIndex, pageSize: the unit's active people with their posts. */
    static JsonObject getUsersOfUnits(Server.Request r) {
        List<JsonObject> users = new ArrayList<JsonObject>();
        for (JsonObject user : items("users", "unit_id", r.param("unit_id"))) {
            if ("1".equals(text(user, "status"))) {
                JsonObject view = new JsonObject();
                view.add("user_id", user.get("user_id"));
                view.add("name", user.get("name"));
                view.add("user_pic", user.get("user_pic"));
                view.addProperty("title", typeName(text(user, "user_type_id")));
                users.add(view);
            }
        }
        return ok(page(r, users, "users"));
    }

    /**
     * /{project_group_id}/{unit_id}: the project's people of that unit, with their scores and whether
     * the caller may appraise them now (1), only after can_appraise_time seconds (0), or never: themself (-1).
     */
    static JsonObject getUsersOfProjectGroupUnit(Server.Request r) {
        String[] parts = r.rest.split("/");
        JsonObject group = group(parts[0]);
        String me = text(r.user, "user_id");
        if (group == null || member(group, me) == null) {
            return fail(400, "您不是该项目的成员");
        }
        JsonArray users = new JsonArray();
        for (JsonElement m : group.getAsJsonArray("members")) {
            JsonObject member = m.getAsJsonObject();
            JsonObject user = Store.find("users", "user_id", text(member, "user_id"));
            if (user == null || parts.length < 2 || !parts[1].equals(text(user, "unit_id"))) {
                continue;
            }
            int count = 0;
            int stars = 0;
            long last = 0;
            for (JsonObject appraisal : items("appraisals", "user_id", text(user, "user_id"))) {
                if (text(group, "project_group_id").equals(text(appraisal, "project_group_id"))) {
                    count++;
                    stars += appraisal.get("appraise_star").getAsInt();
                    if (me.equals(text(appraisal, "appraiser_user_id"))) {
                        last = Math.max(last, appraisal.get("appraise_time").getAsLong());
                    }
                }
            }
            long wait = last + APPRAISE_INTERVAL - now();
            JsonObject view = new JsonObject();
            view.add("user_id", user.get("user_id"));
            view.add("name", user.get("name"));
            view.add("user_pic", user.get("user_pic"));
            view.addProperty("title", typeName(text(member, "user_type_id")));
            view.addProperty("user_projec_status", 1);
            view.addProperty("appraise_count", count);
            view.addProperty("appraise_score", count == 0 ? "暂无评价" : String.format("%.1f", (double) stars / count));
            view.addProperty("can_appraise", me.equals(text(user, "user_id")) ? -1 : last > 0 && wait > 0 ? 0 : 1);
            view.addProperty("can_appraise_time", last > 0 && wait > 0 ? wait : 0);
            users.add(view);
        }
        JsonObject msg = new JsonObject();
        msg.add("users", users);
        return ok(msg);
    }

    /** JSON {project_group_id, appraiseList[{user_id, appraise_star 1..5, appraise_content}]}: all or none are kept. */
    static JsonObject appraiseBatch(Server.Request r) {
        JsonObject group = r.json == null ? null : group(r.param("project_group_id"));
        String me = text(r.user, "user_id");
        if (group == null || member(group, me) == null) {
            return fail(400, "您不是该项目的成员");
        }
        if ("10".equals(text(r.user, "level"))) {
            return fail(400, "公司用户不能评论");
        }
        JsonArray list = r.json.getAsJsonArray("appraiseList");
        if (list == null || list.size() == 0) {
            return fail(400, "请先选择评分");
        }
        long time = now();
        for (JsonElement item : list) {
            JsonObject appraise = item.getAsJsonObject();
            String userId = text(appraise, "user_id");
            int star = appraise.get("appraise_star").getAsInt();
            if (member(group, userId) == null || me.equals(userId) || star < 1 || star > 5) {
                return fail(400, "评价数据有误");
            }
            for (JsonObject appraisal : items("appraisals", "user_id", userId)) {
                if (me.equals(text(appraisal, "appraiser_user_id")) && text(group, "project_group_id").equals(text(appraisal, "project_group_id"))
                        && appraisal.get("appraise_time").getAsLong() + APPRAISE_INTERVAL > time) {
                    return fail(400, "一周之内不能多次评论");
                }
            }
        }
        for (JsonElement item : list) {
            JsonObject appraise = item.getAsJsonObject();
            JsonObject appraisal = new JsonObject();
            appraisal.addProperty("appraisal_id", Store.nextId("appraisals", "appraisal_id"));
            appraisal.add("project_group_id", group.get("project_group_id"));
            appraisal.addProperty("user_id", number(text(appraise, "user_id")));
            appraisal.add("appraiser_user_id", r.user.get("user_id"));
            appraisal.add("appraise_star", appraise.get("appraise_star"));
            appraisal.addProperty("appraise_content", appraise.has("appraise_content") && !appraise.get("appraise_content").isJsonNull()
                    ? text(appraise, "appraise_content") : "");
            appraisal.addProperty("appraise_time", time);
            Store.list("appraisals").add(appraisal);
        }
        return ok("共评价" + list.size() + "人");
    }

    /** user_id, pageIndex, pageSize: appraisals that user received (by = "user_id") or gave (by = "appraiser_user_id"). */
    static JsonObject appraisals(Server.Request r, String by) {
        List<JsonObject> appraisals = new ArrayList<JsonObject>();
        for (JsonObject appraisal : newestFirst(items("appraisals", by, r.param("user_id")), "appraise_time")) {
            JsonObject appraiser = Store.find("users", "user_id", text(appraisal, "appraiser_user_id"));
            JsonObject unit = Store.find("units", "unit_id", text(appraiser, "unit_id"));
            JsonObject group = group(text(appraisal, "project_group_id"));
            JsonObject member = member(group, text(appraiser, "user_id"));
            JsonObject view = appraisal.deepCopy();
            view.add("appraiser_name", appraiser.get("name"));
            view.addProperty("appraiser_title", typeName(member != null ? text(member, "user_type_id") : text(appraiser, "user_type_id")));
            view.add("appraiser_unit_id", appraiser.get("unit_id"));
            view.addProperty("appraiser_unit_name", unit == null ? "" : text(unit, "name"));
            view.addProperty("project_group_name", group == null ? "" : text(group, "name"));
            appraisals.add(view);
        }
        return ok(page(r, appraisals, "appraisals"));
    }

    /** Multipart "file": the new signature image. */
    static JsonObject updateUserSignature(Server.Request r) {
        Server.Upload file = r.files.get("file");
        if (file == null || file.bytes.length == 0) {
            return fail(400, "签名文件为空");
        }
        r.user.addProperty("signature", r.url(Store.save(file)));
        JsonObject msg = new JsonObject();
        msg.add("signature", r.user.get("signature"));
        return ok(msg);
    }

    /** The items of list whose key equals value (as text). */
    private static List<JsonObject> items(String list, String key, String value) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list(list)) {
            if (value != null && value.equals(text(item.getAsJsonObject(), key))) {
                items.add(item.getAsJsonObject());
            }
        }
        return items;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> items, final String time) {
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get(time).getAsLong(), a.get(time).getAsLong());
            }
        });
        return items;
    }

    /** The user's application to the project that is waiting (0) or passed (1), else null. */
    private static JsonObject openApply(String userId, String groupId) {
        for (JsonObject apply : items("project_applys", "user_id", userId)) {
            if (groupId.equals(text(apply, "project_group_id")) && !"3".equals(text(apply, "status"))) {
                return apply;
            }
        }
        return null;
    }

    private static JsonObject member(JsonObject group, String userId) {
        if (group != null) {
            for (JsonElement item : group.getAsJsonArray("members")) {
                if (String.valueOf(userId).equals(text(item.getAsJsonObject(), "user_id"))) {
                    return item.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static boolean isAdmin(JsonObject group, JsonObject user) {
        JsonObject member = member(group, text(user, "user_id"));
        return member != null && number(text(member, "admin")) > 0;
    }

    private static JsonObject unitItem(JsonObject unit) {
        JsonObject view = new JsonObject();
        view.add("unit_id", unit.get("unit_id"));
        view.add("name", unit.get("name"));
        view.add("unit_type_id", unit.get("unit_type_id"));
        return view;
    }
}
