// Stands in for the app server's site endpoints: scene inspection tasks and forms with their photos, unit projects, templates, generated documents, photo records, project references and the track.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static server.Server.fail;
import static server.Server.given;
import static server.Server.ok;
import static server.Server.page;
import static server.Store.dayStart;
import static server.Store.format;
import static server.Store.newestFirst;
import static server.Store.now;
import static server.Store.projectsOf;
import static server.Store.role;
import static server.Store.text;
import static server.Store.userName;

/**
 * Collections: scene_tasks and scene_task_lists as HomeApi describes them (a task is 2 执行中 while forms
 * are added, 3 待审核 once submitted); scene_templates {scene_template_id, template_name, tamplateDesc};
 * scene_task_info_mimes {scene_task_info_mime_id, scene_task_info_id, scene_task_list_id, project_id, mime,
 * name, content, loction, insert_user, insert_time}; generate_documents {scene_generate_id, project_group_id,
 * project_id, type 1 生成资料 / 2 通知 / 3 历史资料, subtype, name, user_id, mime_type 5 pdf / 7 网页 / 9 电子表格,
 * mime, location, insert_time, scene_task_list_id of the form a record was made from}; projects {project_id,
 * project_group_id, name, admins (user ids), constructors (unit ids of its construction units)};
 * references with a project_group_id. Times are seconds; days count in the server's time zone.
 */
class SiteApi {

    private static final long DAY = 24 * 60 * 60;

    static void register() {
        Server.route("getSceneTaskListsById", true, SiteApi::getSceneTaskListsById);
        Server.route("getSceneTasks", true, SiteApi::getSceneTasks);
        Server.route("addSceneTask", true, SiteApi::addSceneTask);
        Server.route("getMyProjects", true, SiteApi::getMyProjects);
        Server.route("getSceneTemplateLists", true, SiteApi::getSceneTemplateLists);
        Server.route("getSceneTemlateDes", true, SiteApi::getSceneTemlateDes);
        Server.route("getSceneListsById", true, SiteApi::getSceneListsById);
        Server.route("addSceneTaskInfo", true, SiteApi::addSceneTaskInfo);
        Server.route("updateSceneTaskInfo", true, SiteApi::updateSceneTaskInfo);
        Server.route("getSceneTaskInfoMimes", true, SiteApi::getSceneTaskInfoMimes);
        Server.route("deleteSceneFiles", true, SiteApi::deleteSceneFiles);
        Server.route("addPath", true, SiteApi::addPath);
        Server.route("getDocumentDays", true, SiteApi::getDocumentDays);
        Server.route("getDenerateDocuments", true, SiteApi::getDenerateDocuments);
        Server.route("getImageDataDays", true, SiteApi::getImageDataDays);
        Server.route("getImageDatas", true, SiteApi::getImageDatas);
        Server.route("getImageData", true, SiteApi::getImageData);
        Server.route("getPgUnitUsers", true, SiteApi::getPgUnitUsers);
        Server.route("getReferences", true, SiteApi::getReferences);
    }

    /**
     * The forms of task scene_task_id, else of the group's task not yet submitted; finish is the task's
     * status and status is "1" once every unit project of the group has a form in it.
     */
    static JsonObject getSceneTaskListsById(Server.Request r) {
        JsonObject task = given(r.param("scene_task_id")) ? Store.find("scene_tasks", "scene_task_id", r.param("scene_task_id"))
                : openTask(r.param("project_group_id"));
        JsonObject msg = new JsonObject();
        JsonArray taskLists = new JsonArray();
        if (task != null) {
            for (JsonObject list : listsOf(text(task, "scene_task_id"))) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"scene_task_list_id", "project_name", "template_name", "result", "insert_time"}) {
                    row.add(key, list.get(key));
                }
                row.addProperty("create_user_name", userName(text(list, "create_user_id")));
                taskLists.add(row);
            }
            msg.addProperty("scene_task_id", text(task, "scene_task_id"));
            msg.addProperty("finish", text(task, "status"));
        }
        msg.addProperty("status", task != null && missingProject(task) == null ? "1" : "0");
        msg.add("taskLists", taskLists);
        return ok(msg);
    }

    /** The group's tasks, newest first. */
    static JsonObject getSceneTasks(Server.Request r) {
        List<JsonObject> tasks = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("scene_tasks")) {
            if (String.valueOf(r.param("project_group_id")).equals(text(item.getAsJsonObject(), "project_group_id"))) {
                tasks.add(item.getAsJsonObject());
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject task : newestFirst(tasks)) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"scene_task_id", "project_group_id", "task_name", "status", "reject_reason", "insert_time"}) {
                row.addProperty(key, text(task, key));
            }
            row.addProperty("user_name", userName(text(task, "user_id")));
            rows.add(row);
        }
        JsonObject msg = new JsonObject();
        msg.add("tasks", rows);
        return ok(msg);
    }

    /** The chief (102) or deputy (103) submits an open task for review once every unit project has a form. */
    static JsonObject addSceneTask(Server.Request r) {
        JsonObject task = Store.find("scene_tasks", "scene_task_id", r.param("scene_task_id"));
        if (task == null) {
            return fail(400, "任务不存在");
        }
        int role = role(r.user, text(task, "project_group_id"));
        if (role != 102 && role != 103) {
            return fail(400, "无权提交");
        }
        if (submitted(task)) {
            return fail(400, "任务已提交");
        }
        if (missingProject(task) != null) {
            return fail(400, "还有单位工程没有添加模板");
        }
        task.addProperty("status", 3);
        task.addProperty("reject_reason", "");
        return ok("提交成功");
    }

    /** The group's unit projects (of status, "1" 在建 when unset) that the user looks after; a chief sees all. */
    static JsonObject getMyProjects(Server.Request r) {
        String status = r.param("status");
        int role = role(r.user, r.param("project_group_id"));
        JsonArray projects = new JsonArray();
        for (JsonObject project : projectsOf(r.param("project_group_id"))) {
            String projectStatus = project.has("status") ? text(project, "status") : "1";
            boolean mine = role == 101 || role == 102 || (project.has("admins") && contains(project.getAsJsonArray("admins"), text(r.user, "user_id")));
            if (mine && (!given(status) || status.equals(projectStatus))) {
                projects.add(project.deepCopy());
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("projects", projects);
        return ok(msg);
    }

    /** The inspection templates a unit project can use. */
    static JsonObject getSceneTemplateLists(Server.Request r) {
        JsonArray templateLists = new JsonArray();
        if (Store.find("projects", "project_id", r.param("project_id")) != null) {
            for (JsonElement item : Store.list("scene_templates")) {
                JsonObject row = new JsonObject();
                row.add("scene_template_id", item.getAsJsonObject().get("scene_template_id"));
                row.add("template_name", item.getAsJsonObject().get("template_name"));
                templateLists.add(row);
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("templateLists", templateLists);
        return ok(msg);
    }

    /** /{scene_template_id}/{project_id}: a blank form; the read-only items (1) get the weather of the project's group. */
    static JsonObject getSceneTemlateDes(Server.Request r) {
        String[] ids = r.rest.split("/");
        JsonObject template = Store.find("scene_templates", "scene_template_id", ids[0]);
        JsonObject project = ids.length > 1 ? Store.find("projects", "project_id", ids[1]) : null;
        if (template == null || project == null) {
            return fail(400, "模板不存在");
        }
        JsonObject group = Store.find("project_groups", "project_group_id", text(project, "project_group_id"));
        JsonArray desc = template.getAsJsonArray("tamplateDesc").deepCopy();
        for (JsonObject item : items(desc)) {
            if ("1".equals(text(item, "check_desc")) && group != null && group.has("weather")) {
                item.add("result", group.get("weather"));
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("project_id", project.get("project_id"));
        msg.add("tamplateDesc", desc);
        return ok(msg);
    }

    /** The names a pick item (check_desc 3) of sequence offers: the active people of the unit project's construction units. */
    static JsonObject getSceneListsById(Server.Request r) {
        JsonArray names = new JsonArray();
        JsonObject project = Store.find("projects", "project_id", r.param("project_id"));
        if (project != null && project.has("constructors") && isPickItem(r.param("sequence"))) {
            for (JsonElement item : Store.list("users")) {
                JsonObject user = item.getAsJsonObject();
                if (contains(project.getAsJsonArray("constructors"), text(user, "unit_id")) && "1".equals(text(user, "status"))) {
                    JsonObject name = new JsonObject();
                    name.add("name", user.get("name"));
                    names.add(name);
                }
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("names", names);
        return ok(msg);
    }

    /**
     * A filled form of a unit project: joins task scene_task_id (absent or "0" starts a new task of the
     * group); infos hold each item's result, checked, degree and photos, whose files come as parts named
     * as in infos. The form yields its 巡视记录 for the unit project and day.
     */
    static JsonObject addSceneTaskInfo(Server.Request r) {
        JsonObject project = Store.find("projects", "project_id", r.param("project_id"));
        JsonObject template = Store.find("scene_templates", "scene_template_id", r.param("scene_template_id"));
        if (project == null || template == null || !text(project, "project_group_id").equals(r.param("project_group_id"))) {
            return fail(400, "单位工程或模板不存在");
        }
        String taskId = r.param("scene_task_id");
        JsonObject task;
        if (given(taskId) && !"0".equals(taskId)) {
            task = Store.find("scene_tasks", "scene_task_id", taskId);
            if (task == null || submitted(task)) {
                return fail(400, "任务已提交，不能再添加");
            }
        } else {
            task = newTask(r);
        }
        JsonObject list = new JsonObject();
        list.addProperty("scene_task_list_id", Store.nextId("scene_task_lists", "scene_task_list_id"));
        list.add("scene_task_id", task.get("scene_task_id"));
        list.add("project_id", project.get("project_id"));
        list.add("project_name", project.get("name"));
        list.add("scene_template_id", template.get("scene_template_id"));
        list.add("template_name", template.get("template_name"));
        list.add("create_user_id", r.user.get("user_id"));
        list.addProperty("insert_time", now());
        JsonArray desc = template.getAsJsonArray("tamplateDesc").deepCopy();
        list.add("tamplateDesc", desc);
        int infoId = nextInfoId();
        for (JsonObject item : items(desc)) {
            item.addProperty("scene_task_info_id", String.valueOf(infoId++));
        }
        fill(r, list, "scene_template_info_id");
        Store.list("scene_task_lists").add(list);
        JsonObject record = new JsonObject();
        record.addProperty("scene_generate_id", Store.nextId("generate_documents", "scene_generate_id"));
        record.add("project_group_id", project.get("project_group_id"));
        record.add("project_id", project.get("project_id"));
        record.add("scene_task_list_id", list.get("scene_task_list_id"));
        record.addProperty("type", "1");
        record.addProperty("subtype", "15");
        record.addProperty("name", text(project, "name") + "巡视记录");
        record.add("user_id", r.user.get("user_id"));
        record.addProperty("mime_type", "5");
        record.addProperty("mime", "template/site/xunshi.pdf");
        record.add("location", list.get("result"));
        record.add("insert_time", list.get("insert_time"));
        Store.list("generate_documents").add(record);
        JsonObject msg = new JsonObject();
        msg.addProperty("scene_task_id", text(task, "scene_task_id"));
        return ok(msg);
    }

    /** Corrects a form of a task not yet submitted: infos by scene_task_info_id, new photos as parts. */
    static JsonObject updateSceneTaskInfo(Server.Request r) {
        JsonObject list = Store.find("scene_task_lists", "scene_task_list_id", r.param("scene_task_list_id"));
        if (list == null) {
            return fail(400, "表单不存在");
        }
        if (submitted(Store.find("scene_tasks", "scene_task_id", text(list, "scene_task_id")))) {
            return fail(400, "任务已提交，不能修改");
        }
        fill(r, list, "scene_task_info_id");
        return ok("修改成功");
    }

    /** The photos of one item. */
    static JsonObject getSceneTaskInfoMimes(Server.Request r) {
        JsonArray files = new JsonArray();
        for (JsonObject mime : mimesOf(r.param("scene_task_info_id"))) {
            JsonObject file = mime.deepCopy();
            file.addProperty("mime", r.url(text(mime, "mime")));
            file.addProperty("insert_user", userName(text(mime, "insert_user")));
            files.add(file);
        }
        JsonObject msg = new JsonObject();
        msg.add("files", files);
        return ok(msg);
    }

    /** mime_ids, a JSON array: removes those photos of forms not yet submitted. */
    static JsonObject deleteSceneFiles(Server.Request r) {
        List<JsonObject> mimes = new ArrayList<JsonObject>();
        for (JsonElement id : JsonParser.parseString(r.param("mime_ids")).getAsJsonArray()) {
            JsonObject mime = Store.find("scene_task_info_mimes", "scene_task_info_mime_id", id.getAsString());
            JsonObject list = mime == null ? null : Store.find("scene_task_lists", "scene_task_list_id", text(mime, "scene_task_list_id"));
            if (list == null || submitted(Store.find("scene_tasks", "scene_task_id", text(list, "scene_task_id")))) {
                return fail(400, "照片不能删除");
            }
            mimes.add(mime);
        }
        for (JsonObject mime : mimes) {
            Store.list("scene_task_info_mimes").remove(mime);
            JsonObject item = item(Store.find("scene_task_lists", "scene_task_list_id", text(mime, "scene_task_list_id")),
                    "scene_task_info_id", text(mime, "scene_task_info_id"));
            if (item != null) {
                item.addProperty("files", mimesOf(text(mime, "scene_task_info_id")).isEmpty() ? "0" : "1");
            }
        }
        return ok("删除成功");
    }

    /** A point of the user's track: JSON {project_group_id, location "lat,lng"}. */
    static JsonObject addPath(Server.Request r) {
        if (!given(r.param("location")) || !given(r.param("project_group_id"))) {
            return fail(400, "位置不能为空");
        }
        JsonObject path = new JsonObject();
        path.addProperty("path_id", Store.nextId("paths", "path_id"));
        path.addProperty("project_group_id", Integer.parseInt(r.param("project_group_id")));
        path.add("user_id", r.user.get("user_id"));
        path.addProperty("location", r.param("location"));
        path.addProperty("time", now());
        Store.list("paths").add(path);
        return ok("添加成功");
    }

    /** The days (yyyyMMdd) of year/month on which the unit project has documents. */
    static JsonObject getDocumentDays(Server.Request r) {
        List<JsonObject> documents = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("generate_documents")) {
            JsonObject document = item.getAsJsonObject();
            if (String.valueOf(r.param("project_group_id")).equals(text(document, "project_group_id"))
                    && String.valueOf(r.param("project_id")).equals(text(document, "project_id"))) {
                documents.add(document);
            }
        }
        return ok(days(r, documents));
    }

    /**
     * Documents of the group, newest first and paged, filtered by type, user_id, project_id (comma list),
     * subtype ("[11, 14]") and the days from startTime to endTime.
     */
    static JsonObject getDenerateDocuments(Server.Request r) {
        List<String> projectIds = given(r.param("project_id")) ? Arrays.asList(r.param("project_id").split(",")) : null;
        List<String> subtypes = given(r.param("subtype")) ? Arrays.asList(r.param("subtype").replaceAll("[\\[\\] ]", "").split(",")) : null;
        long from = given(r.param("startTime")) ? dayStart(Long.parseLong(r.param("startTime"))) : Long.MIN_VALUE;
        long to = given(r.param("endTime")) ? dayStart(Long.parseLong(r.param("endTime"))) + DAY : Long.MAX_VALUE;
        List<JsonObject> documents = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("generate_documents")) {
            JsonObject document = item.getAsJsonObject();
            long time = document.get("insert_time").getAsLong();
            if (String.valueOf(r.param("project_group_id")).equals(text(document, "project_group_id"))
                    && matches(r.param("type"), document, "type") && matches(r.param("user_id"), document, "user_id")
                    && (projectIds == null || projectIds.contains(text(document, "project_id")))
                    && (subtypes == null || subtypes.contains(text(document, "subtype"))) && time >= from && time < to) {
                documents.add(document);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject document : newestFirst(documents)) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"scene_generate_id", "mime_type", "name", "location", "insert_time"}) {
                row.addProperty(key, text(document, key));
            }
            row.addProperty("mime", r.url(text(document, "mime")));
            row.addProperty("user_name", userName(text(document, "user_id")));
            JsonObject project = Store.find("projects", "project_id", text(document, "project_id"));
            row.addProperty("project_name", project == null ? "" : text(project, "name"));
            row.addProperty("date", format(document.get("insert_time").getAsLong(), "yyyy-MM-dd HH:mm"));
            rows.add(row);
        }
        return ok(page(r, rows, "documents"));
    }

    /** The days (yyyyMMdd) of year/month on which photos of the unit project were taken. */
    static JsonObject getImageDataDays(Server.Request r) {
        return ok(days(r, photosOf(r.param("project_id"))));
    }

    /** The photos of the unit project taken on the day of time, paged, with their item and result. */
    static JsonObject getImageDatas(Server.Request r) {
        long from = dayStart(Long.parseLong(r.param("time")));
        JsonArray rows = new JsonArray();
        for (JsonObject mime : photosOf(r.param("project_id"))) {
            long time = mime.get("insert_time").getAsLong();
            if (time >= from && time < from + DAY) {
                rows.add(photo(r, mime));
            }
        }
        return ok(page(r, rows, "datas"));
    }

    /** /{scene_task_info_mime_id}: one photo with its time, person, item, description and result. */
    static JsonObject getImageData(Server.Request r) {
        JsonObject mime = Store.find("scene_task_info_mimes", "scene_task_info_mime_id", r.rest);
        if (mime == null) {
            return fail(400, "照片不存在");
        }
        JsonObject data = photo(r, mime);
        data.addProperty("insert_time", text(mime, "insert_time"));
        data.addProperty("insert_user_name", userName(text(mime, "insert_user")));
        data.addProperty("content", text(mime, "content"));
        data.addProperty("scene_task_list_id", text(mime, "scene_task_list_id"));
        JsonObject msg = new JsonObject();
        msg.add("data", data);
        return ok(msg);
    }

    /** The group's members by unit, each with the title of their project role. */
    static JsonObject getPgUnitUsers(Server.Request r) {
        Map<String, JsonObject> units = new LinkedHashMap<String, JsonObject>();
        JsonObject group = Store.find("project_groups", "project_group_id", r.param("project_group_id"));
        if (group != null) {
            for (JsonElement item : group.getAsJsonArray("members")) {
                JsonObject member = item.getAsJsonObject();
                JsonObject user = Store.find("users", "user_id", text(member, "user_id"));
                if (user == null) {
                    continue;
                }
                String unitId = text(user, "unit_id");
                if (!units.containsKey(unitId)) {
                    JsonObject unit = Store.find("units", "unit_id", unitId);
                    JsonObject row = new JsonObject();
                    row.addProperty("unit_id", unitId);
                    row.addProperty("unit_name", unit == null ? "" : text(unit, "name"));
                    row.add("users", new JsonArray());
                    units.put(unitId, row);
                }
                JsonObject type = Store.find("user_types", "user_type_id", text(member, "user_type_id"));
                JsonObject row = new JsonObject();
                row.add("user_id", user.get("user_id"));
                row.add("name", user.get("name"));
                row.add("user_pic", user.get("user_pic"));
                row.add("user_type_id", member.get("user_type_id"));
                row.addProperty("title", type == null ? "" : text(type, "name"));
                units.get(unitId).getAsJsonArray("users").add(row);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject unit : units.values()) {
            rows.add(unit);
        }
        JsonObject msg = new JsonObject();
        msg.add("units", rows);
        return ok(msg);
    }

    /** The project group's reference files: level, parent_reference_id. */
    static JsonObject getReferences(Server.Request r) {
        return references(r, String.valueOf(r.param("project_group_id")));
    }

    /** The reference files of the project group, or with none the platform's (those of no project): level, parent_reference_id. */
    static JsonObject references(Server.Request r, String groupId) {
        String level = given(r.param("level")) ? r.param("level") : "1";
        String parent = r.param("parent_reference_id");
        JsonArray references = new JsonArray();
        for (JsonElement item : Store.list("references")) {
            JsonObject reference = item.getAsJsonObject();
            if ((groupId == null ? !reference.has("project_group_id") : groupId.equals(text(reference, "project_group_id")))
                    && level.equals(text(reference, "level")) && (!given(parent) || parent.equals(text(reference, "parent_reference_id")))) {
                JsonObject view = reference.deepCopy();
                if (given(text(reference, "url"))) {
                    view.addProperty("url", r.url(text(reference, "url")));
                }
                references.add(view);
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("references", references);
        return ok(msg);
    }

    /**
     * Writes infos into the list's items (found by key): result, checked, degree (only for a fail), and
     * photos: a file part of the photo's name is a new photo, a name without a part is a kept photo whose
     * description is updated. The list's result is its address, item 1.1.8 or 2.1.8.
     */
    private static void fill(Server.Request r, JsonObject list, String key) {
        List<JsonObject> added = new ArrayList<JsonObject>();
        for (JsonElement element : JsonParser.parseString(r.param("infos")).getAsJsonArray()) {
            JsonObject info = element.getAsJsonObject();
            JsonObject item = item(list, key, text(info, key));
            if (item == null) {
                continue;
            }
            String checked = value(info, "checked");
            item.addProperty("result", value(info, "result"));
            item.addProperty("checked", checked);
            item.addProperty("degree", "2".equals(checked) ? value(info, "degree") : "");
            String infoId = text(item, "scene_task_info_id");
            if (info.has("files")) {
                for (JsonElement file : info.getAsJsonArray("files")) {
                    String name = text(file.getAsJsonObject(), "name");
                    Server.Upload upload = r.files.get(name);
                    JsonObject mime = upload != null ? newPhoto(r, list, infoId, name, upload) : keptPhoto(infoId, name);
                    if (mime != null) {
                        mime.addProperty("content", value(file.getAsJsonObject(), "content"));
                        if (upload != null) {
                            added.add(mime);
                        }
                    }
                }
            }
            item.addProperty("files", mimesOf(infoId).isEmpty() ? "0" : "1");
        }
        String address = "";
        for (JsonObject item : items(list.getAsJsonArray("tamplateDesc"))) {
            if ("1.1.8".equals(text(item, "sequence")) || "2.1.8".equals(text(item, "sequence"))) {
                address = value(item, "result");
            }
        }
        list.addProperty("result", address);
        JsonObject record = Store.find("generate_documents", "scene_task_list_id", text(list, "scene_task_list_id"));
        if (record != null) {
            record.addProperty("location", address);
        }
        for (JsonObject mime : added) {
            mime.addProperty("loction", address);
        }
    }

    private static JsonObject newPhoto(Server.Request r, JsonObject list, String infoId, String name, Server.Upload upload) {
        JsonObject mime = new JsonObject();
        mime.addProperty("scene_task_info_mime_id", Store.nextId("scene_task_info_mimes", "scene_task_info_mime_id"));
        mime.addProperty("scene_task_info_id", infoId);
        mime.add("scene_task_list_id", list.get("scene_task_list_id"));
        mime.add("project_id", list.get("project_id"));
        mime.addProperty("mime", Store.save(upload));
        mime.addProperty("name", name);
        mime.add("insert_user", r.user.get("user_id"));
        mime.addProperty("insert_time", now());
        Store.list("scene_task_info_mimes").add(mime);
        return mime;
    }

    /** A photo of the item already stored, named by the last part of its address. */
    private static JsonObject keptPhoto(String infoId, String name) {
        for (JsonObject mime : mimesOf(infoId)) {
            if (text(mime, "mime").endsWith("/" + name)) {
                return mime;
            }
        }
        return null;
    }

    private static JsonObject newTask(Server.Request r) {
        String group = r.param("project_group_id");
        int count = 0;
        for (JsonElement item : Store.list("scene_tasks")) {
            if (group.equals(text(item.getAsJsonObject(), "project_group_id"))) {
                count++;
            }
        }
        JsonObject task = new JsonObject();
        task.addProperty("scene_task_id", Store.nextId("scene_tasks", "scene_task_id"));
        task.addProperty("project_group_id", Integer.parseInt(group));
        task.addProperty("task_name", "单位工程检查项" + format(now(), "yyyy年MM月dd日") + "-" + (count + 1));
        task.add("user_id", r.user.get("user_id"));
        task.addProperty("status", 2);
        task.addProperty("reject_reason", "");
        task.addProperty("insert_time", now());
        Store.list("scene_tasks").add(task);
        return task;
    }

    /** The group's newest task that is not yet submitted (0-2), or null. */
    private static JsonObject openTask(String groupId) {
        List<JsonObject> open = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("scene_tasks")) {
            JsonObject task = item.getAsJsonObject();
            if (String.valueOf(groupId).equals(text(task, "project_group_id")) && task.get("status").getAsInt() <= 2) {
                open.add(task);
            }
        }
        return open.isEmpty() ? null : newestFirst(open).get(0);
    }

    /** A unit project of the task's group that has no form in the task, or null. */
    private static JsonObject missingProject(JsonObject task) {
        Set<String> covered = new HashSet<String>();
        for (JsonObject list : listsOf(text(task, "scene_task_id"))) {
            covered.add(text(list, "project_id"));
        }
        for (JsonObject project : projectsOf(text(task, "project_group_id"))) {
            if (!covered.contains(text(project, "project_id"))) {
                return project;
            }
        }
        return null;
    }

    /** Waiting for review (3) or passed (4): its forms can no longer change. */
    private static boolean submitted(JsonObject task) {
        return task == null || "3".equals(text(task, "status")) || "4".equals(text(task, "status"));
    }

    private static List<JsonObject> listsOf(String taskId) {
        List<JsonObject> lists = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("scene_task_lists")) {
            if (taskId.equals(text(item.getAsJsonObject(), "scene_task_id"))) {
                lists.add(item.getAsJsonObject());
            }
        }
        return lists;
    }

    static List<JsonObject> mimesOf(String infoId) {
        List<JsonObject> mimes = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("scene_task_info_mimes")) {
            if (String.valueOf(infoId).equals(text(item.getAsJsonObject(), "scene_task_info_id"))) {
                mimes.add(item.getAsJsonObject());
            }
        }
        return mimes;
    }

    private static List<JsonObject> photosOf(String projectId) {
        List<JsonObject> mimes = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("scene_task_info_mimes")) {
            if (String.valueOf(projectId).equals(text(item.getAsJsonObject(), "project_id"))) {
                mimes.add(item.getAsJsonObject());
            }
        }
        return newestFirst(mimes);
    }

    /** A photo as the photo records read it: its address, the item's name and result, and the place. */
    private static JsonObject photo(Server.Request r, JsonObject mime) {
        JsonObject item = item(Store.find("scene_task_lists", "scene_task_list_id", text(mime, "scene_task_list_id")),
                "scene_task_info_id", text(mime, "scene_task_info_id"));
        JsonObject row = new JsonObject();
        row.addProperty("scene_task_info_mime_id", text(mime, "scene_task_info_mime_id"));
        row.addProperty("mime", r.url(text(mime, "mime")));
        row.addProperty("name", text(mime, "name"));
        row.addProperty("loction", text(mime, "loction"));
        for (String key : new String[]{"examine", "check_desc", "checked"}) {
            row.addProperty(key, item == null ? "" : text(item, key));
        }
        return row;
    }

    /** The distinct days (yyyyMMdd) of the items' insert_time that fall in year/month. */
    private static JsonObject days(Server.Request r, List<JsonObject> items) {
        String month = r.param("year") + String.format("%02d", Integer.parseInt(r.param("month")));
        Set<String> dates = new TreeSet<String>();
        for (JsonObject item : items) {
            String date = format(item.get("insert_time").getAsLong(), "yyyyMMdd");
            if (date.startsWith(month)) {
                dates.add(date);
            }
        }
        JsonArray days = new JsonArray();
        for (String date : dates) {
            JsonObject day = new JsonObject();
            day.addProperty("date", date);
            days.add(day);
        }
        JsonObject msg = new JsonObject();
        msg.add("days", days);
        return msg;
    }

    /** The item of the list's form whose key equals value, or null. */
    private static JsonObject item(JsonObject list, String key, String value) {
        if (list != null && value != null) {
            for (JsonObject item : items(list.getAsJsonArray("tamplateDesc"))) {
                if (value.equals(text(item, key))) {
                    return item;
                }
            }
        }
        return null;
    }

    /** The second-level items of a form. */
    static List<JsonObject> items(JsonArray desc) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement group : desc) {
            for (JsonElement item : group.getAsJsonObject().getAsJsonArray("second_level")) {
                items.add(item.getAsJsonObject());
            }
        }
        return items;
    }

    private static boolean isPickItem(String sequence) {
        for (JsonElement template : Store.list("scene_templates")) {
            for (JsonObject item : items(template.getAsJsonObject().getAsJsonArray("tamplateDesc"))) {
                if ("3".equals(text(item, "check_desc")) && String.valueOf(sequence).equals(text(item, "sequence"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** One more than the largest scene_task_info_id of all forms. */
    private static int nextInfoId() {
        int max = 0;
        for (JsonElement list : Store.list("scene_task_lists")) {
            if (list.getAsJsonObject().has("tamplateDesc")) {
                for (JsonObject item : items(list.getAsJsonObject().getAsJsonArray("tamplateDesc"))) {
                    if (given(text(item, "scene_task_info_id"))) {
                        max = Math.max(max, Integer.parseInt(text(item, "scene_task_info_id")));
                    }
                }
            }
        }
        return max + 1;
    }

    private static boolean contains(JsonArray ids, String id) {
        for (JsonElement item : ids) {
            if (item.getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** No filter, or the item's key equals it. */
    private static boolean matches(String filter, JsonObject item, String key) {
        return !given(filter) || filter.equals(text(item, key));
    }

    /** The value as sent, "" for none (the app sends null as the text "null"). */
    private static String value(JsonObject object, String key) {
        return given(text(object, key)) ? text(object, key) : "";
    }
}
