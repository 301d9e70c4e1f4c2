// Stands in for the app server's statistics, inspection (报验), technical disclosure (交底) and completion acceptance (验收) endpoints.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Server.fail;
import static server.Server.given;
import static server.Server.ok;
import static server.Store.text;

/**
 * Times are in seconds. st_progress: {project_id, examine, amount, insert_time}, work done on a quantity of a
 * unit project; the planned totals are the project's own quantities (QUANTITIES). st_checks (seeded history; the
 * pass/fail items of the stored forms count as checks too): {scene_task_info_id,
 * project_id, sequence, alias, examine, checked "1" 合格 / "2" 不合格, closed, result, address, template_name,
 * create_user_id, insert_time, mimes[]}. inspections: {inspection_id, project_group_id, type "1" 个人 / "2" 材料,
 * construction_unit, worker_name, work_type, identity_code, validity_time, ...}. discloses and acceptances: what
 * discloseAdd / acceptanceAdd stored, per unit project (acceptance status "1" 待审核 / "2" 合格 / "3" 不合格).
 */
class StatsApi {

    /** The planned quantities a unit project carries, by field, with the name the statistics show. */
    static final String[][] QUANTITIES = {{"medium_pressure", "中压管道"}, {"valve_well", "阀门井"},
            {"pocket_watch", "表具"}, {"pressure_regulating", "调压箱"}, {"crossing", "穿越"}};

    static void register() {
        Server.route("getStPerOfProject", true, StatsApi::getStPerOfProject);
        Server.route("getStPerOfProjectGroup", true, StatsApi::getStPerOfProjectGroup);
        Server.route("getStDisOfProject", true, StatsApi::getStDisOfProject);
        Server.route("getStDisLists", true, StatsApi::getStDisLists);
        Server.route("getStTaskInfoDetails", true, StatsApi::getStTaskInfoDetails);
        Server.route("inspections", true, StatsApi::inspections);
        Server.route("getInspection", true, StatsApi::getInspection);
        Server.route("updateInspection", true, StatsApi::updateInspection);
        Server.route("discloses", true, r -> records(r, "discloses"));
        Server.route("getDiscloseDetail", true, r -> detail("discloses", "disclose_id", r.rest));
        Server.route("discloseProjects", true, StatsApi::discloseProjects);
        Server.route("discloseAdd", true, StatsApi::discloseAdd);
        Server.route("acceptances", true, r -> records(r, "acceptances"));
        Server.route("getAcceptanceDetail", true, r -> detail("acceptances", "acceptance_id", r.rest));
        Server.route("acceptanceProject", true, StatsApi::acceptanceProject);
        Server.route("getStProjectIsFinish", true, StatsApi::getStProjectIsFinish);
        Server.route("acceptanceAdd", true, StatsApi::acceptanceAdd);
        Server.route("acceptanceApproval", true, StatsApi::acceptanceApproval);
    }

    /** Per quantity: the planned total (gross) of the chosen unit projects and the amount done in the time span. */
    static JsonObject getStPerOfProject(Server.Request r) {
        JsonArray lists = new JsonArray();
        for (String[] quantity : QUANTITIES) {
            float gross = 0;
            float done = 0;
            for (JsonObject project : projects(r.param("project_group_id"), r.param("project_id"))) {
                if (text(project, quantity[0]) == null) {
                    continue;
                }
                gross += Float.parseFloat(text(project, quantity[0]));
                for (JsonElement item : Store.list("st_progress")) {
                    JsonObject progress = item.getAsJsonObject();
                    if (text(project, "project_id").equals(text(progress, "project_id"))
                            && quantity[1].equals(text(progress, "examine")) && inSpan(r, progress)) {
                        done += progress.get("amount").getAsFloat();
                    }
                }
            }
            if (gross > 0) {
                JsonObject view = new JsonObject();
                view.addProperty("examine", quantity[1]);
                view.addProperty("gross", gross);
                view.addProperty("result", String.valueOf(done));
                view.addProperty("percentage", Math.round(done * 1000 / gross) / 10f);
                lists.add(view);
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("percentageLists", lists);
        return ok(msg);
    }

    /** The share of the group's planned quantities done so far, in percent. */
    static JsonObject getStPerOfProjectGroup(Server.Request r) {
        float[] sums = done(projects(r.param("project_group_id"), null));
        JsonObject msg = new JsonObject();
        msg.addProperty("percentage", sums[1] == 0 ? 0 : Math.round(sums[0] * 1000 / sums[1]) / 10f);
        return ok(msg);
    }

    /** Failed check items counted per item (sequence), most failures first. */
    static JsonObject getStDisOfProject(Server.Request r) {
        Map<String, JsonObject> counts = new LinkedHashMap<String, JsonObject>();
        for (JsonObject check : failedChecks(r)) {
            JsonObject count = counts.get(text(check, "sequence"));
            if (count == null) {
                count = new JsonObject();
                count.add("sequence", check.get("sequence"));
                count.add("alias", check.get("alias"));
                count.add("examine", check.get("examine"));
                count.add("scene_template_info_id", check.get("scene_template_info_id"));
                count.addProperty("count", 0);
                counts.put(text(check, "sequence"), count);
            }
            count.addProperty("count", count.get("count").getAsInt() + 1);
        }
        List<JsonObject> sorted = new ArrayList<JsonObject>(counts.values());
        sorted.sort((a, b) -> b.get("count").getAsInt() - a.get("count").getAsInt());
        JsonArray disqualifications = new JsonArray();
        for (JsonObject count : sorted) {
            count.addProperty("rowno", disqualifications.size() + 1);
            disqualifications.add(count);
        }
        JsonObject msg = new JsonObject();
        msg.add("disqualifications", disqualifications);
        return ok(msg);
    }

    /** One page of the failed checks of one item (sequence), newest first. */
    static JsonObject getStDisLists(Server.Request r) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject check : failedChecks(r)) {
            if (check.get("sequence").getAsString().equals(r.param("sequence"))) {
                found.add(check);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("insert_time").getAsLong(), a.get("insert_time").getAsLong()));
        int size = Integer.parseInt(r.param("pageSize"));
        int index = Integer.parseInt(r.param("pageIndex"));
        JsonArray lists = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(found.size(), index * size); i++) {
            JsonObject check = found.get(i);
            JsonObject view = new JsonObject();
            for (String key : new String[]{"scene_task_info_id", "scene_task_id", "scene_task_list_id",
                    "scene_template_info_id", "template_name", "result", "insert_time"}) {
                view.add(key, check.get(key));
            }
            view.add("project_name", project(text(check, "project_id")).get("name"));
            view.addProperty("create_user_name", userName(text(check, "create_user_id")));
            view.addProperty("date", Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(
                    new Date(check.get("insert_time").getAsLong() * 1000))));
            lists.add(view);
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("totalRecorder", found.size());
        msg.addProperty("totalPage", Math.max(1, (found.size() + size - 1) / size));
        msg.addProperty("curPage", index);
        msg.add("disLists", lists);
        return ok(msg);
    }

    /** One check record with its photos as addresses. */
    static JsonObject getStTaskInfoDetails(Server.Request r) {
        JsonObject check = null;
        for (JsonObject one : checks()) {
            if (one.get("scene_task_info_id").getAsString().equals(r.param("scene_task_info_id"))) {
                check = one;
            }
        }
        if (check == null) {
            return fail(400, "检查记录不存在");
        }
        JsonObject details = new JsonObject();
        for (String key : new String[]{"checked", "examine", "result", "address", "insert_time"}) {
            details.add(key, check.get(key));
        }
        JsonArray mimes = check.getAsJsonArray("mimes").deepCopy();
        for (JsonElement mime : mimes) {
            mime.getAsJsonObject().addProperty("mime", HomeApi.fileUrl(r, text(mime.getAsJsonObject(), "mime")));
        }
        details.add("mimes", mimes);
        details.addProperty("create_user_name", userName(text(check, "create_user_id")));
        details.addProperty("date", new SimpleDateFormat("yyyyMMdd").format(new Date(check.get("insert_time").getAsLong() * 1000)));
        JsonObject msg = new JsonObject();
        msg.add("details", details);
        return ok(msg);
    }

    /** The group's inspections of a type, grouped by construction unit; worker_name narrows them by name. */
    static JsonObject inspections(Server.Request r) {
        Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
        String name = r.param("worker_name");
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement item : Store.list("inspections")) {
            JsonObject inspection = item.getAsJsonObject();
            if (!String.valueOf(r.param("project_group_id")).equals(text(inspection, "project_group_id"))
                    || !String.valueOf(r.param("type")).equals(text(inspection, "type"))
                    || given(name) && !text(inspection, "worker_name").contains(name)) {
                continue;
            }
            JsonObject group = groups.get(text(inspection, "construction_unit"));
            if (group == null) {
                group = new JsonObject();
                group.add("construction_unit", inspection.get("construction_unit"));
                group.addProperty("is_expire", "1");
                group.add("userList", new JsonArray());
                groups.put(text(inspection, "construction_unit"), group);
            }
            group.getAsJsonArray("userList").add(inspection);
            if (inspection.get("validity_time").getAsLong() < now) {
                group.addProperty("is_expire", "2");
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject group : groups.values()) {
            list.add(group);
        }
        JsonObject msg = new JsonObject();
        msg.add("inspections", list);
        return ok(msg);
    }

    static JsonObject getInspection(Server.Request r) {
        JsonObject inspection = Store.find("inspections", "inspection_id", r.param("inspection_id"));
        return inspection == null ? fail(400, "报验记录不存在") : ok(inspection);
    }

    /** The worker's record as sent, with the new validity date; the chief and deputy supervisor only. */
    static JsonObject updateInspection(Server.Request r) {
        JsonObject inspection = Store.find("inspections", "inspection_id", r.param("inspection_id"));
        if (inspection == null) {
            return fail(400, "报验记录不存在");
        }
        String role = role(text(inspection, "project_group_id"), r.user);
        if (!"102".equals(role) && !"103".equals(role)) {
            return fail(403, "您没有权限");
        }
        for (String key : new String[]{"construction_unit", "work_type", "worker_name", "identity_code"}) {
            inspection.addProperty(key, r.param(key));
        }
        inspection.addProperty("validity_time", Long.parseLong(r.param("validity_time")));
        inspection.addProperty("update_time", System.currentTimeMillis() / 1000);
        return ok("修改成功");
    }

    /** A group's disclosures or acceptances (rest: project_group_id), newest first. */
    static JsonObject records(Server.Request r, String list) {
        JsonArray records = new JsonArray();
        for (JsonElement item : Store.list(list)) {
            if (r.rest.equals(text(item.getAsJsonObject(), "project_group_id"))) {
                records.add(item);
            }
        }
        List<JsonElement> sorted = new ArrayList<JsonElement>();
        records.forEach(sorted::add);
        sorted.sort((a, b) -> Long.compare(b.getAsJsonObject().get("insert_time").getAsLong(),
                a.getAsJsonObject().get("insert_time").getAsLong()));
        JsonArray answer = new JsonArray();
        sorted.forEach(answer::add);
        JsonObject msg = new JsonObject();
        msg.add(list, answer);
        return ok(msg);
    }

    static JsonObject detail(String list, String key, String id) {
        JsonObject record = Store.find(list, key, id);
        return record == null ? fail(400, "记录不存在") : ok(record);
    }

    /** The group's unit projects (rest: project_group_id) with their disclosure: status "1" done, else "0". */
    static JsonObject discloseProjects(Server.Request r) {
        JsonArray projects = new JsonArray();
        for (JsonObject project : projects(r.rest, null)) {
            JsonObject disclose = Store.find("discloses", "project_id", text(project, "project_id"));
            JsonObject view = new JsonObject();
            view.add("project_id", project.get("project_id"));
            view.add("name", project.get("name"));
            view.addProperty("status", disclose == null ? "0" : "1");
            view.add("disclose_id", disclose == null ? null : disclose.get("disclose_id"));
            projects.add(view);
        }
        JsonObject msg = new JsonObject();
        msg.add("projects", projects);
        return ok(msg);
    }

    static JsonObject discloseAdd(Server.Request r) {
        JsonObject project = project(r.param("project_id"));
        if (project == null || !text(project, "project_group_id").equals(r.param("projetc_group_id"))) {
            return fail(400, "单位工程不存在");
        }
        if (Store.find("discloses", "project_id", r.param("project_id")) != null) {
            return fail(400, "该单位工程已交底");
        }
        JsonObject disclose = form(r, project);
        disclose.addProperty("disclose_id", Store.nextId("discloses", "disclose_id"));
        disclose.addProperty("status", "1");
        Store.list("discloses").add(disclose);
        return ok("交底成功");
    }

    /**
     * The group's unit projects (rest: project_group_id) with their quantities and their acceptance:
     * status "0" none yet, else the acceptance's status.
     */
    static JsonObject acceptanceProject(Server.Request r) {
        JsonArray projects = new JsonArray();
        for (JsonObject project : projects(r.rest, null)) {
            JsonObject acceptance = Store.find("acceptances", "project_id", text(project, "project_id"));
            JsonObject view = new JsonObject();
            for (String key : new String[]{"project_id", "name", "medium_pressure", "valve_well", "pocket_watch",
                    "pressure_regulating", "crossing"}) {
                view.add(key, project.get(key));
            }
            view.addProperty("status", acceptance == null ? "0" : text(acceptance, "status"));
            view.add("acceptance_id", acceptance == null ? null : acceptance.get("acceptance_id"));
            projects.add(view);
        }
        JsonObject msg = new JsonObject();
        msg.add("projects", projects);
        return ok(msg);
    }

    /**
     * "1" when every planned quantity of the unit project is done / when none of its failed checks is open:
     * a seeded one not closed, or a failed item of an approved (4) order whose recheck is not finished.
     */
    static JsonObject getStProjectIsFinish(Server.Request r) {
        JsonObject project = project(r.param("project_id"));
        if (project == null) {
            return fail(400, "单位工程不存在");
        }
        List<JsonObject> one = new ArrayList<JsonObject>();
        one.add(project);
        float[] sums = done(one);
        boolean open = false;
        for (JsonObject check : checks()) {
            JsonObject task = Store.find("scene_tasks", "scene_task_id", text(check, "scene_task_id"));
            open |= text(project, "project_id").equals(text(check, "project_id")) && "2".equals(text(check, "checked"))
                    && !check.get("closed").getAsBoolean() && (task == null || "4".equals(text(task, "status")));
        }
        JsonObject status = new JsonObject();
        status.addProperty("percentProjectFlag", sums[0] >= sums[1] ? "1" : "0");
        status.addProperty("recheckedProjectFlag", open ? "0" : "1");
        JsonObject msg = new JsonObject();
        msg.add("projectStatus", status);
        return ok(msg);
    }

    /** A new acceptance, or with acceptance_id the rejected one filled in again; either waits for approval. */
    static JsonObject acceptanceAdd(Server.Request r) {
        JsonObject project = project(r.param("project_id"));
        if (project == null || !text(project, "project_group_id").equals(r.param("projetc_group_id"))) {
            return fail(400, "单位工程不存在");
        }
        String role = role(r.param("projetc_group_id"), r.user);
        if (!"102".equals(role) && !"103".equals(role)) {
            return fail(403, "您没有权限");
        }
        JsonObject old = Store.find("acceptances", "project_id", r.param("project_id"));
        if (old != null && !"3".equals(text(old, "status"))) {
            return fail(400, "该单位工程已提交验收");
        }
        if (old != null && r.param("acceptance_id") == null) {
            return fail(400, "请修改已驳回的验收");
        }
        JsonObject acceptance = form(r, project);
        acceptance.addProperty("acceptance_id", old == null ? Store.nextId("acceptances", "acceptance_id")
                : old.get("acceptance_id").getAsInt());
        acceptance.addProperty("status", "1");
        if (old != null) {
            Store.list("acceptances").remove(old);
        }
        Store.list("acceptances").add(acceptance);
        return ok("提交成功");
    }

    /** The chief supervisor passes (status 2) or rejects (status 3, with reject) a waiting acceptance. */
    static JsonObject acceptanceApproval(Server.Request r) {
        JsonObject acceptance = Store.find("acceptances", "acceptance_id", r.param("acceptance_id"));
        if (acceptance == null || !"1".equals(text(acceptance, "status"))) {
            return fail(400, "没有待审核的验收");
        }
        if (!"102".equals(role(text(acceptance, "project_group_id"), r.user))) {
            return fail(403, "您没有权限");
        }
        String status = r.param("status");
        if (!"2".equals(status) && !"3".equals(status) || "3".equals(status) && r.param("reject") == null) {
            return fail(400, "参数错误");
        }
        acceptance.addProperty("status", status);
        acceptance.addProperty("reject", r.param("reject"));
        return ok("2".equals(status) ? "验收通过" : "已驳回");
    }

    /** The fields of a disclosure or acceptance form, with who sent it and when. */
    private static JsonObject form(Server.Request r, JsonObject project) {
        JsonObject record = new JsonObject();
        record.add("project_group_id", project.get("project_group_id"));
        record.add("project_id", project.get("project_id"));
        record.add("project_name", project.get("name"));
        for (String key : new String[]{"build_name", "build_user", "design_name", "design_uesr", "supervisor_name",
                "supervisor_user", "construction_name", "construction_user"}) {
            record.addProperty(key, r.param(key));
        }
        record.add("user_id", r.user.get("user_id"));
        record.add("user_name", r.user.get("name"));
        record.addProperty("insert_time", System.currentTimeMillis() / 1000);
        return record;
    }

    /** The group's unit projects, or only project_id when given. */
    private static List<JsonObject> projects(String groupId, String projectId) {
        List<JsonObject> projects = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("projects")) {
            JsonObject project = item.getAsJsonObject();
            if (String.valueOf(groupId).equals(text(project, "project_group_id"))
                    && (!given(projectId) || projectId.equals(text(project, "project_id")))) {
                projects.add(project);
            }
        }
        return projects;
    }

    /** {done, planned} over the projects' quantities; work beyond a planned total does not count. */
    private static float[] done(List<JsonObject> projects) {
        float[] sums = new float[2];
        for (JsonObject project : projects) {
            for (String[] quantity : QUANTITIES) {
                if (text(project, quantity[0]) == null) {
                    continue;
                }
                float gross = Float.parseFloat(text(project, quantity[0]));
                float done = 0;
                for (JsonElement item : Store.list("st_progress")) {
                    JsonObject progress = item.getAsJsonObject();
                    if (text(project, "project_id").equals(text(progress, "project_id"))
                            && quantity[1].equals(text(progress, "examine"))) {
                        done += progress.get("amount").getAsFloat();
                    }
                }
                sums[0] += Math.min(done, gross);
                sums[1] += gross;
            }
        }
        return sums;
    }

    /** The group's failed checks within the request's project, time span and construction unit. */
    private static List<JsonObject> failedChecks(Server.Request r) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject project : projects(r.param("project_group_id"), r.param("project_id"))) {
            if (given(r.param("unit_name")) && !constructors(project).contains(r.param("unit_name"))) {
                continue;
            }
            for (JsonObject check : checks()) {
                if (text(project, "project_id").equals(text(check, "project_id")) && "2".equals(text(check, "checked"))
                        && inSpan(r, check)) {
                    found.add(check);
                }
            }
        }
        return found;
    }

    /** The seeded st_checks, then the pass/fail items (check_desc 4) of the forms in scene_task_lists, as checks. */
    static List<JsonObject> checks() {
        List<JsonObject> checks = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("st_checks")) {
            checks.add(item.getAsJsonObject());
        }
        for (JsonElement element : Store.list("scene_task_lists")) {
            JsonObject list = element.getAsJsonObject();
            for (JsonObject item : SiteApi.items(list.getAsJsonArray("tamplateDesc"))) {
                if (!"4".equals(text(item, "check_desc"))) {
                    continue;
                }
                JsonObject check = new JsonObject();
                for (String key : new String[]{"scene_task_info_id", "scene_template_info_id", "sequence", "examine", "checked"}) {
                    check.add(key, item.get(key));
                }
                check.add("alias", item.get("examine"));
                for (String key : new String[]{"scene_task_id", "scene_task_list_id", "project_id", "project_name", "template_name",
                        "create_user_id", "insert_time"}) {
                    check.add(key, list.get(key));
                }
                check.add("address", list.get("result"));
                check.addProperty("closed", item.has("closed") && item.get("closed").getAsBoolean());
                StringBuilder result = new StringBuilder(given(text(item, "result")) ? text(item, "result") : "");
                JsonArray mimes = new JsonArray();
                for (JsonObject photo : SiteApi.mimesOf(text(item, "scene_task_info_id"))) {
                    JsonObject mime = new JsonObject();
                    for (String key : new String[]{"mime", "content", "name"}) {
                        mime.add(key, photo.get(key));
                    }
                    mime.addProperty("type", 1);
                    mimes.add(mime);
                    if (!given(text(item, "result")) && given(text(photo, "content"))) {
                        result.append(result.length() == 0 ? "" : "；").append(text(photo, "content"));
                    }
                }
                check.addProperty("result", result.toString());
                check.add("mimes", mimes);
                checks.add(check);
            }
        }
        return checks;
    }

    /** insert_time from the start day (start_time) to the end of the end day (end_time), each bound if given. */
    private static boolean inSpan(Server.Request r, JsonObject record) {
        long time = record.get("insert_time").getAsLong();
        return (!given(r.param("start_time")) || time >= Long.parseLong(r.param("start_time")))
                && (!given(r.param("end_time")) || time < Long.parseLong(r.param("end_time")) + 24 * 3600);
    }

    private static List<String> constructors(JsonObject project) {
        List<String> names = new ArrayList<String>();
        for (JsonElement id : project.getAsJsonArray("constructors")) {
            names.add(text(Store.find("units", "unit_id", id.getAsString()), "name"));
        }
        return names;
    }

    private static JsonObject project(String projectId) {
        return Store.find("projects", "project_id", projectId);
    }

    private static String userName(String userId) {
        JsonObject user = Store.find("users", "user_id", userId);
        return user == null ? null : text(user, "name");
    }

    /** The user's post (user_type_id) in the project group, or null. */
    private static String role(String groupId, JsonObject user) {
        JsonObject group = Store.find("project_groups", "project_group_id", groupId);
        if (group != null) {
            for (JsonElement item : group.getAsJsonArray("members")) {
                if (text(user, "user_id").equals(text(item.getAsJsonObject(), "user_id"))) {
                    return text(item.getAsJsonObject(), "user_type_id");
                }
            }
        }
        return null;
    }
}
