// Stands in for the app server's home-area endpoints: to-do counts, scene work-order approval, notices, recheck tasks, avatar, signature and company details.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static server.Server.fail;
import static server.Server.given;
import static server.Server.ok;
import static server.Server.page;
import static server.Store.newestFirst;
import static server.Store.role;
import static server.Store.text;
import static server.Store.userName;

/**
 * Collections: scene_tasks {scene_task_id, project_group_id, task_name, user_id (submitter), status
 * 3 待审核 / 4 通过 / 5 驳回, reject_reason, rejects (times rejected), insert_time}; scene_task_lists {scene_task_list_id,
 * scene_task_id, project_id, project_name, template_name, result, create_user_id, insert_time,
 * tamplateDesc (a failed item gets closed: true once its recheck is finished)}; notices {scene_generate_id,
 * project_group_id, code, name, subtype, status 0 待处理 / 1 已发送, insert_user, mime}; scene_recheck_tasks
 * {scene_recheck_task_id, project_group_id, scene_task_info_id (the failed item it rechecks), project_name,
 * address, alias (who found it), task_user_id, status "1" 待复检 / "2" 已复检, date, checked, recheck_time,
 * taskMimes, recheckMimes}.
 * Times are seconds; file paths are under /rqjlzs/.
 */
class HomeApi {

    static void register() {
        Server.route("getSceneTaskCount", true, HomeApi::getSceneTaskCount);
        Server.route("getBLOfSceneTaskLists", true, HomeApi::getBLOfSceneTaskLists);
        Server.route("getBLOfSTListsByTaskId", true, HomeApi::getBLOfSTListsByTaskId);
        Server.route("confirmBLOfSceneTask", true, HomeApi::confirmBLOfSceneTask);
        Server.route("updateBLSceneTask", true, HomeApi::updateBLSceneTask);
        Server.route("getSTCheckedInfo", true, HomeApi::getSceneTaskListDes);
        Server.route("getSceneTaskListDes", true, HomeApi::getSceneTaskListDes);
        Server.route("notices", true, HomeApi::notices);
        Server.route("noticeDel", true, HomeApi::noticeDel);
        Server.route("saveNoticeTemplate", true, HomeApi::saveNoticeTemplate);
        Server.route("getBLRecheckTaskLists", true, HomeApi::getBLRecheckTaskLists);
        Server.route("getBLRecheckTaskDetails", true, HomeApi::getBLRecheckTaskDetails);
        Server.route("updateBLRecheckTask", true, HomeApi::updateBLRecheckTask);
        Server.route("getUserSignature", true, HomeApi::getUserSignature);
        Server.route("updateUserPic", true, HomeApi::updateUserPic);
        Server.route("companyDetals", true, HomeApi::companyDetals);
    }

    /** The current user's to-do numbers in project_group_id; notices count only for the chief supervisor. */
    static JsonObject getSceneTaskCount(Server.Request r) {
        String group = r.param("project_group_id");
        int scene = sceneTodo(r.user, group).size();
        int recheck = rechecks(r.user, group, "1", null).size();
        int notice = role(r.user, group) == 102 ? pendingNotices(group).size() : 0;
        JsonObject result = new JsonObject();
        result.addProperty("count", String.valueOf(scene + recheck + notice));
        result.addProperty("recheckCount", String.valueOf(recheck));
        result.addProperty("noticeCount", String.valueOf(notice));
        result.addProperty("sceneCount", String.valueOf(scene));
        JsonObject msg = new JsonObject();
        msg.add("result", result);
        return ok(msg);
    }

    /** Work orders waiting for the user: submitted ones (3) for the chief supervisor and the submitter, rejected ones (5) for the submitter. */
    static JsonObject getBLOfSceneTaskLists(Server.Request r) {
        JsonArray rows = new JsonArray();
        for (JsonObject task : sceneTodo(r.user, r.param("project_group_id"))) {
            JsonObject row = new JsonObject();
            row.add("scene_task_id", task.get("scene_task_id"));
            row.add("task_name", task.get("task_name"));
            row.addProperty("user_name", userName(text(task, "user_id")));
            row.add("status", task.get("status"));
            rows.add(row);
        }
        return ok(page(r, rows, "taskLists"));
    }

    /** One work order with its templates. */
    static JsonObject getBLOfSTListsByTaskId(Server.Request r) {
        JsonObject task = Store.find("scene_tasks", "scene_task_id", r.param("scene_task_id"));
        if (task == null) {
            return fail(400, "工单不存在");
        }
        JsonArray taskLists = new JsonArray();
        for (JsonElement item : Store.list("scene_task_lists")) {
            JsonObject list = item.getAsJsonObject();
            if (text(task, "scene_task_id").equals(text(list, "scene_task_id"))) {
                JsonObject row = new JsonObject();
                row.add("scene_task_list_id", list.get("scene_task_list_id"));
                row.add("project_name", list.get("project_name"));
                row.add("template_name", list.get("template_name"));
                row.add("result", list.get("result"));
                row.addProperty("create_user_name", userName(text(list, "create_user_id")));
                row.add("insert_time", list.get("insert_time"));
                taskLists.add(row);
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("scene_task_id", task.get("scene_task_id"));
        msg.addProperty("create_user_id", text(task, "user_id"));
        msg.addProperty("reject_reason", text(task, "reject_reason"));
        msg.addProperty("status", text(task, "status"));
        msg.add("taskLists", taskLists);
        return ok(msg);
    }

    /** The chief supervisor passes (4) or rejects (5, with a reason) a submitted work order; a pass makes its failed items recheck tasks. */
    static JsonObject confirmBLOfSceneTask(Server.Request r) {
        JsonObject task = Store.find("scene_tasks", "scene_task_id", r.param("scene_task_id"));
        String status = r.param("status");
        String reason = r.param("reject_reason");
        if (task == null) {
            return fail(400, "工单不存在");
        }
        if (role(r.user, text(task, "project_group_id")) != 102) {
            return fail(400, "只有总监可以审核");
        }
        if (!"3".equals(text(task, "status"))) {
            return fail(400, "工单不是待审核状态");
        }
        if (!"4".equals(status) && !"5".equals(status)) {
            return fail(400, "状态错误");
        }
        if ("5".equals(status) && (reason == null || reason.trim().isEmpty())) {
            return fail(400, "请填写驳回原因");
        }
        task.addProperty("status", Integer.parseInt(status));
        task.addProperty("reject_reason", "5".equals(status) ? reason : "");
        task.add("approve_user_id", r.user.get("user_id"));
        if ("5".equals(status)) {
            task.addProperty("rejects", Server.number(text(task, "rejects")) + 1);
        }
        if ("4".equals(status)) {
            addRechecks(task);
        }
        return ok("4".equals(status) ? "确认成功" : "驳回成功");
    }

    /** The submitter sends a rejected work order again; it waits for approval once more. */
    static JsonObject updateBLSceneTask(Server.Request r) {
        JsonObject task = Store.find("scene_tasks", "scene_task_id", r.param("scene_task_id"));
        if (task == null) {
            return fail(400, "工单不存在");
        }
        if (!text(r.user, "user_id").equals(text(task, "user_id"))) {
            return fail(400, "只有提交人可以重新提交");
        }
        if (!"5".equals(text(task, "status"))) {
            return fail(400, "工单未被驳回");
        }
        task.addProperty("status", 3);
        task.addProperty("reject_reason", "");
        return ok("提交成功");
    }

    /** The check items of one template of a work order (getSTCheckedInfo and getSceneTaskListDes). */
    static JsonObject getSceneTaskListDes(Server.Request r) {
        JsonObject list = Store.find("scene_task_lists", "scene_task_list_id", r.param("scene_task_list_id"));
        if (list == null) {
            return fail(400, "模板不存在");
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("project_id", text(list, "project_id"));
        msg.add("tamplateDesc", list.has("tamplateDesc") ? list.get("tamplateDesc").deepCopy() : new JsonArray());
        return ok(msg);
    }

    /**
     * The notices of project_group_id, newest first, when type asks for notices ("1" 通知, all that this list
     * holds); a row's type is "2" 待办 while it waits (status 0), else "1" 已办. The whole body is read.
     */
    static JsonObject notices(Server.Request r) {
        JsonArray rows = new JsonArray();
        List<JsonObject> notices = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("notices")) {
            if (String.valueOf(r.param("project_group_id")).equals(text(item.getAsJsonObject(), "project_group_id"))
                    && (!given(r.param("type")) || "1".equals(r.param("type")))) {
                notices.add(item.getAsJsonObject());
            }
        }
        for (JsonObject notice : newestFirst(notices)) {
            JsonObject row = notice.deepCopy();
            row.addProperty("type", "0".equals(text(notice, "status")) ? "2" : "1");
            row.addProperty("user_name", userName(text(notice, "insert_user")));
            row.addProperty("mime", r.url(text(notice, "mime")));
            rows.add(row);
        }
        return ok(page(r, rows, "notices"));
    }

    /** /{scene_generate_id}: the chief supervisor deletes a notice. */
    static JsonObject noticeDel(Server.Request r) {
        JsonObject notice = Store.find("notices", "scene_generate_id", r.rest);
        if (notice == null) {
            return fail(400, "通知不存在");
        }
        if (role(r.user, text(notice, "project_group_id")) != 102) {
            return fail(400, "无权删除");
        }
        Store.list("notices").remove(notice);
        return ok("删除成功");
    }

    /** The chief supervisor (or deputy) signs a pending notice: optional opinion "idea" and signature image "file". */
    static JsonObject saveNoticeTemplate(Server.Request r) {
        JsonObject notice = Store.find("notices", "scene_generate_id", r.param("scene_generate_id"));
        if (notice == null) {
            return fail(400, "通知不存在");
        }
        int role = role(r.user, text(notice, "project_group_id"));
        if (role != 102 && role != 103) {
            return fail(400, "无权处理");
        }
        if (!"0".equals(text(notice, "status"))) {
            return fail(400, "通知已处理");
        }
        Server.Upload file = r.files.get("file");
        notice.addProperty("sign", file == null ? "" : Store.save(file));
        notice.addProperty("idea", r.param("idea") == null ? "" : r.param("idea"));
        notice.add("sign_user", r.user.get("user_id"));
        notice.addProperty("sign_time", System.currentTimeMillis() / 1000);
        notice.addProperty("status", 1);
        return ok("提交成功");
    }

    /** Recheck tasks of project_group_id by status and day (time, a date prefix); status "1" are the user's own. */
    static JsonObject getBLRecheckTaskLists(Server.Request r) {
        JsonArray rows = new JsonArray();
        for (JsonObject task : rechecks(r.user, r.param("project_group_id"), r.param("status"), r.param("time"))) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"scene_recheck_task_id", "status", "project_name", "scene_task_info_id", "address", "alias", "date"}) {
                row.add(key, task.get(key));
            }
            row.addProperty("task_user_name", userName(text(task, "task_user_id")));
            rows.add(row);
        }
        return ok(page(r, rows, "taskLists"));
    }

    static JsonObject getBLRecheckTaskDetails(Server.Request r) {
        JsonObject task = Store.find("scene_recheck_tasks", "scene_recheck_task_id", r.param("scene_recheck_task_id"));
        if (task == null) {
            return fail(400, "复检任务不存在");
        }
        JsonObject details = task.deepCopy();
        details.addProperty("task_user_name", userName(text(task, "task_user_id")));
        for (String key : new String[]{"taskMimes", "recheckMimes"}) {
            for (JsonElement mime : details.getAsJsonArray(key)) {
                mime.getAsJsonObject().addProperty("mime", fileUrl(r, text(mime.getAsJsonObject(), "mime")));
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("recheckDetails", details);
        return ok(msg);
    }

    /** The assigned user finishes a recheck with photos (parts "files"); its failed item is then closed. */
    static JsonObject updateBLRecheckTask(Server.Request r) {
        // The app sends the id under this spelling.
        JsonObject task = Store.find("scene_recheck_tasks", "scene_recheck_task_id", r.param("scene_rechcek_task_id"));
        if (task == null) {
            return fail(400, "复检任务不存在");
        }
        if (!text(r.user, "user_id").equals(text(task, "task_user_id"))) {
            return fail(400, "无权复检");
        }
        if (!"1".equals(text(task, "status"))) {
            return fail(400, "任务已复检");
        }
        if (r.uploads.isEmpty()) {
            return fail(400, "请添加图片");
        }
        JsonArray recheckMimes = new JsonArray();
        for (Server.Upload upload : r.uploads) {
            JsonObject mime = new JsonObject();
            mime.addProperty("mime", Store.save(upload));
            mime.addProperty("name", upload.filename);
            recheckMimes.add(mime);
        }
        task.add("recheckMimes", recheckMimes);
        task.addProperty("recheck_time", String.valueOf(System.currentTimeMillis() / 1000));
        task.addProperty("status", "2");
        JsonObject check = Store.find("st_checks", "scene_task_info_id", text(task, "scene_task_info_id"));
        if (check != null) {
            check.addProperty("closed", true);
        }
        for (JsonElement list : Store.list("scene_task_lists")) {
            for (JsonObject item : SiteApi.items(list.getAsJsonObject().getAsJsonArray("tamplateDesc"))) {
                if (text(task, "scene_task_info_id").equals(text(item, "scene_task_info_id"))) {
                    item.addProperty("closed", true);
                }
            }
        }
        return ok("复检成功");
    }

    static JsonObject getUserSignature(Server.Request r) {
        JsonObject msg = new JsonObject();
        msg.addProperty("signature", fileUrl(r, text(r.user, "signature")));
        return ok(msg);
    }

    /** New avatar from part "file". */
    static JsonObject updateUserPic(Server.Request r) {
        Server.Upload file = r.files.get("file");
        if (file == null) {
            return fail(400, "请选择图片");
        }
        r.user.addProperty("user_pic", r.url(Store.save(file)));
        JsonObject msg = new JsonObject();
        msg.add("user_pic", r.user.get("user_pic"));
        return ok(msg);
    }

    /**
     * /{unit_id}: a unit with the units above it as the company page shows them: the group at the top
     * (p_unit_id, p_name, p_type: 集团单位) and the city company between it and the unit (pp_*: 城市单位).
     */
    static JsonObject companyDetals(Server.Request r) {
        JsonObject msg = new JsonObject();
        JsonObject unit = Store.find("units", "unit_id", r.rest.isEmpty() ? r.param("unit_id") : r.rest);
        if (unit != null) {
            JsonObject view = AuthApi.unitView(unit);
            JsonObject parent = Store.find("units", "unit_id", text(unit, "parent_unit_id"));
            JsonObject grand = parent == null ? null : Store.find("units", "unit_id", text(parent, "parent_unit_id"));
            above(view, "p_", grand != null ? grand : parent);
            above(view, "pp_", grand != null ? parent : null);
            msg.add("unit", view);
        }
        return ok(msg);
    }

    private static void above(JsonObject view, String prefix, JsonObject unit) {
        if (unit != null) {
            view.add(prefix + "unit_id", unit.get("unit_id"));
            view.add(prefix + "name", unit.get("name"));
            view.add(prefix + "type", AuthApi.unitView(unit).get("unit_type_name"));
        }
    }

    /** A recheck task, for the form's author, of each failed item of the order's forms, with the item's photos. */
    private static void addRechecks(JsonObject task) {
        for (JsonObject check : StatsApi.checks()) {
            if (!text(task, "scene_task_id").equals(text(check, "scene_task_id")) || !"2".equals(text(check, "checked"))) {
                continue;
            }
            JsonObject recheck = new JsonObject();
            recheck.addProperty("scene_recheck_task_id", Store.nextId("scene_recheck_tasks", "scene_recheck_task_id"));
            recheck.add("project_group_id", task.get("project_group_id"));
            for (String key : new String[]{"scene_task_info_id", "project_name", "address", "checked"}) {
                recheck.add(key, check.get(key));
            }
            recheck.addProperty("alias", userName(text(check, "create_user_id")));
            recheck.add("task_user_id", check.get("create_user_id"));
            recheck.addProperty("status", "1");
            recheck.addProperty("date", Store.format(Store.now(), "yyyy-MM-dd"));
            recheck.addProperty("recheck_time", "");
            recheck.add("taskMimes", check.get("mimes"));
            recheck.add("recheckMimes", new JsonArray());
            Store.list("scene_recheck_tasks").add(recheck);
        }
    }

    private static List<JsonObject> sceneTodo(JsonObject user, String groupId) {
        boolean chief = role(user, groupId) == 102;
        List<JsonObject> tasks = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("scene_tasks")) {
            JsonObject task = item.getAsJsonObject();
            String status = text(task, "status");
            boolean mine = text(user, "user_id").equals(text(task, "user_id"));
            if (String.valueOf(groupId).equals(text(task, "project_group_id"))
                    && (("3".equals(status) && (chief || mine)) || ("5".equals(status) && mine))) {
                tasks.add(task);
            }
        }
        return newestFirst(tasks);
    }

    private static List<JsonObject> pendingNotices(String groupId) {
        List<JsonObject> notices = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("notices")) {
            JsonObject notice = item.getAsJsonObject();
            if (String.valueOf(groupId).equals(text(notice, "project_group_id")) && "0".equals(text(notice, "status"))) {
                notices.add(notice);
            }
        }
        return newestFirst(notices);
    }

    private static List<JsonObject> rechecks(JsonObject user, String groupId, String status, String time) {
        List<JsonObject> tasks = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("scene_recheck_tasks")) {
            JsonObject task = item.getAsJsonObject();
            if (String.valueOf(groupId).equals(text(task, "project_group_id"))
                    && (!given(status) || status.equals(text(task, "status")))
                    && (!given(time) || text(task, "date").startsWith(time))
                    && (!"1".equals(status) || text(user, "user_id").equals(text(task, "task_user_id")))) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    /** A stored path as the app reaches it; addresses and empty values stay as they are. */
    static String fileUrl(Server.Request r, String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? (path == null ? "" : path) : r.url(path);
    }
}
