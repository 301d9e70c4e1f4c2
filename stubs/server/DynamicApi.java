// Stands in for the app server's management-dynamics and unit-project endpoints: tracks, supervisors and construction units per unit project, the project address book, the activity ranking, inspection-item statistics and the unit projects themselves.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Server.fail;
import static server.Server.given;
import static server.Server.number;
import static server.Server.ok;
import static server.Server.page;
import static server.Store.format;
import static server.Store.projectsOf;
import static server.Store.text;
import static server.Store.typeName;

class DynamicApi {

    static void register() {
        Server.route("getPgUsers", true, DynamicApi::getPgUsers);
        Server.route("paths", true, DynamicApi::paths);
        Server.route("getProjectsAndAdmins", true, DynamicApi::getProjectsAndAdmins);
        Server.route("getProjectsAndConstructors", true, DynamicApi::getProjectsAndConstructors);
        Server.route("getProjectAdmins", true, DynamicApi::getProjectAdmins);
        Server.route("getProjectConstructors", true, DynamicApi::getProjectConstructors);
        Server.route("getStUnitOfProject", true, DynamicApi::getStUnitOfProject);
        Server.route("getContacts", true, DynamicApi::getContacts);
        Server.route("getStUserActiveLists", true, DynamicApi::getStUserActiveLists);
        Server.route("getStPGExamined", true, DynamicApi::getStPGExamined);
        Server.route("getProjects", true, DynamicApi::getProjects);
        Server.route("addProject", true, DynamicApi::addProject);
    }

    /**
     * The members of a project group; user_type_id narrows them to one post, or with "N99" to every
     * post of that hundred (199: the supervision posts 101..104).
     */
    static JsonObject getPgUsers(Server.Request r) {
        JsonObject group = Store.find("project_groups", "project_group_id", r.param("project_group_id"));
        if (group == null) {
            return fail(400, "项目组不存在");
        }
        String type = r.param("user_type_id");
        JsonArray users = new JsonArray();
        for (JsonElement item : group.getAsJsonArray("members")) {
            JsonObject member = item.getAsJsonObject();
            String memberType = text(member, "user_type_id");
            boolean wanted = !given(type) || type.equals(memberType)
                    || (type.endsWith("99") && memberType.length() == 3 && memberType.charAt(0) == type.charAt(0));
            if (!wanted) {
                continue;
            }
            JsonObject user = Store.find("users", "user_id", text(member, "user_id"));
            JsonObject view = new JsonObject();
            view.add("user_id", user.get("user_id"));
            view.add("name", user.get("name"));
            view.add("user_pic", user.get("user_pic"));
            view.addProperty("user_type_id", memberType);
            view.addProperty("user_type_name", typeName(memberType));
            view.add("unit_id", user.get("unit_id"));
            JsonObject unit = Store.find("units", "unit_id", text(user, "unit_id"));
            view.addProperty("unit_name", unit == null ? "" : text(unit, "name"));
            users.add(view);
        }
        JsonObject msg = new JsonObject();
        msg.add("users", users);
        return ok(msg);
    }

    /** The points one person recorded in a group on the day that starts at time (seconds), in time order. */
    static JsonObject paths(Server.Request r) {
        if (!given(r.param("time")) || !given(r.param("path_user_id"))) {
            return fail(400, "参数错误");
        }
        long start = Long.parseLong(r.param("time"));
        List<JsonObject> points = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("paths")) {
            JsonObject path = item.getAsJsonObject();
            long time = path.get("time").getAsLong();
            if (r.param("path_user_id").equals(text(path, "user_id")) && r.param("project_group_id").equals(text(path, "project_group_id"))
                    && time >= start && time < start + 24 * 3600) {
                points.add(path);
            }
        }
        Collections.sort(points, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong());
            }
        });
        JsonArray paths = new JsonArray();
        for (JsonObject point : points) {
            paths.add(point);
        }
        JsonObject msg = new JsonObject();
        msg.add("paths", paths);
        return ok(msg);
    }

    /** Each unit project of the group with its supervisors; key keeps the projects or supervisors whose names hold it. */
    static JsonObject getProjectsAndAdmins(Server.Request r) {
        String key = r.param("key");
        JsonArray projects = new JsonArray();
        for (JsonObject project : projectsOf(r.param("project_group_id"))) {
            boolean projectHit = !given(key) || text(project, "name").contains(key);
            JsonArray admins = new JsonArray();
            for (JsonElement id : project.getAsJsonArray("admins")) {
                JsonObject user = Store.find("users", "user_id", id.getAsString());
                if (projectHit || text(user, "name").contains(key)) {
                    JsonObject admin = new JsonObject();
                    admin.add("user_id", user.get("user_id"));
                    admin.add("name", user.get("name"));
                    admin.addProperty("title", typeName(text(user, "user_type_id")));
                    admins.add(admin);
                }
            }
            if (projectHit || admins.size() > 0) {
                JsonObject view = new JsonObject();
                view.add("project_id", project.get("project_id"));
                view.add("name", project.get("name"));
                view.add("admins", admins);
                projects.add(view);
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("projects", projects);
        return ok(msg);
    }

    /** Each unit project of the group with the names of its construction units; key as in getProjectsAndAdmins. */
    static JsonObject getProjectsAndConstructors(Server.Request r) {
        String key = r.param("key");
        JsonArray projects = new JsonArray();
        for (JsonObject project : projectsOf(r.param("project_group_id"))) {
            boolean projectHit = !given(key) || text(project, "name").contains(key);
            JsonArray constructors = new JsonArray();
            for (String name : constructorNames(project)) {
                if (projectHit || name.contains(key)) {
                    constructors.add(name);
                }
            }
            if (projectHit || constructors.size() > 0) {
                JsonObject view = new JsonObject();
                view.add("project_id", project.get("project_id"));
                view.add("name", project.get("name"));
                view.add("constructors", constructors);
                projects.add(view);
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("projects", projects);
        return ok(msg);
    }

    /** The unit projects of the group with the supervisor in charge (the first of its supervisors). */
    static JsonObject getProjectAdmins(Server.Request r) {
        JsonArray projects = new JsonArray();
        for (JsonObject project : projectsOf(r.param("project_group_id"))) {
            JsonObject view = new JsonObject();
            view.add("project_id", project.get("project_id"));
            view.add("name", project.get("name"));
            JsonArray admins = project.getAsJsonArray("admins");
            if (admins.size() > 0) {
                view.add("project_admin", admins.get(0));
                view.add("project_admin_name", Store.find("users", "user_id", admins.get(0).getAsString()).get("name"));
            }
            projects.add(view);
        }
        JsonObject msg = new JsonObject();
        msg.add("projects", projects);
        return ok(msg);
    }

    /** The unit projects of the group with their construction units as one text. */
    static JsonObject getProjectConstructors(Server.Request r) {
        JsonArray projects = new JsonArray();
        for (JsonObject project : projectsOf(r.param("project_group_id"))) {
            JsonObject view = new JsonObject();
            view.add("project_id", project.get("project_id"));
            view.add("name", project.get("name"));
            StringBuilder names = new StringBuilder();
            for (String name : constructorNames(project)) {
                names.append(names.length() == 0 ? "" : "、").append(name);
            }
            view.addProperty("constructor", names.toString());
            projects.add(view);
        }
        JsonObject msg = new JsonObject();
        msg.add("projects", projects);
        return ok(msg);
    }

    /** The construction units of one unit project, or of every unit project of the group without project_id. */
    static JsonObject getStUnitOfProject(Server.Request r) {
        Map<String, JsonObject> found = new LinkedHashMap<String, JsonObject>();
        for (JsonObject project : projectsOf(r.param("project_group_id"))) {
            if (given(r.param("project_id")) && !r.param("project_id").equals(text(project, "project_id"))) {
                continue;
            }
            for (JsonElement id : project.getAsJsonArray("constructors")) {
                JsonObject unit = Store.find("units", "unit_id", id.getAsString());
                JsonObject view = new JsonObject();
                view.add("unit_id", unit.get("unit_id"));
                view.add("name", unit.get("name"));
                found.put(id.getAsString(), view);
            }
        }
        JsonArray units = new JsonArray();
        for (JsonObject unit : found.values()) {
            units.add(unit);
        }
        JsonObject msg = new JsonObject();
        msg.add("units", units);
        return ok(msg);
    }

    /** One page of the group's address book for a unit type (1 监理, 2 施工, 3 甲方, 4 设计); key matches name, unit, title or phone. */
    static JsonObject getContacts(Server.Request r) {
        String key = r.param("key");
        List<JsonElement> contacts = new ArrayList<JsonElement>();
        for (JsonElement item : Store.list("contacts")) {
            JsonObject contact = item.getAsJsonObject();
            if (String.valueOf(r.param("project_group_id")).equals(text(contact, "project_group_id"))
                    && String.valueOf(r.param("unit_type")).equals(text(contact, "unit_type"))
                    && (!given(key) || (text(contact, "name") + text(contact, "unit") + text(contact, "title")
                    + text(contact, "phone")).contains(key))) {
                contacts.add(contact);
            }
        }
        return ok(page(r, contacts, "contacts"));
    }

    /**
     * The members of the group with their work in it up to date (yyyyMMdd): the forms they filled
     * for its unit projects in the seven days ending that day (active_count), in its month
     * (this_month_active) and in all (all_active_count), and how often their tasks were rejected
     * (all_reject_count); sorted by column order_type (1..4), order_sequence 0 rising, 1 falling;
     * one page.
     */
    static JsonObject getStUserActiveLists(Server.Request r) {
        JsonObject group = Store.find("project_groups", "project_group_id", r.param("project_group_id"));
        String date = r.param("date");
        if (group == null || date == null || !date.matches("\\d{8}")) {
            return fail(400, "参数错误");
        }
        Calendar day = Calendar.getInstance();
        day.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1, Integer.parseInt(date.substring(6)));
        day.add(Calendar.DAY_OF_MONTH, -6);
        String weekStart = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
        String monthStart = date.substring(0, 6) + "01";
        final String[] columns = {"active_count", "this_month_active", "all_active_count", "all_reject_count"};
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement item : group.getAsJsonArray("members")) {
            String userId = text(item.getAsJsonObject(), "user_id");
            int[] counts = new int[4];
            for (JsonElement element : Store.list("scene_task_lists")) {
                JsonObject list = element.getAsJsonObject();
                JsonObject project = Store.find("projects", "project_id", text(list, "project_id"));
                String at = format(list.get("insert_time").getAsLong(), "yyyyMMdd");
                if (userId.equals(text(list, "create_user_id")) && project != null
                        && text(group, "project_group_id").equals(text(project, "project_group_id")) && at.compareTo(date) <= 0) {
                    counts[0] += at.compareTo(weekStart) >= 0 ? 1 : 0;
                    counts[1] += at.compareTo(monthStart) >= 0 ? 1 : 0;
                    counts[2]++;
                }
            }
            for (JsonElement element : Store.list("scene_tasks")) {
                JsonObject task = element.getAsJsonObject();
                if (userId.equals(text(task, "user_id")) && text(group, "project_group_id").equals(text(task, "project_group_id"))
                        && format(task.get("insert_time").getAsLong(), "yyyyMMdd").compareTo(date) <= 0) {
                    counts[3] += number(text(task, "rejects"));
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("user_id", userId);
            row.add("name", Store.find("users", "user_id", userId).get("name"));
            for (int i = 0; i < 4; i++) {
                row.addProperty(columns[i], String.valueOf(counts[i]));
            }
            rows.add(row);
        }
        String type = r.param("order_type");
        final String column = columns[given(type) && type.matches("[1-4]") ? Integer.parseInt(type) - 1 : 0];
        final int sign = "1".equals(r.param("order_sequence")) ? -1 : 1;
        Collections.sort(rows, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int byCount = sign * Integer.compare(a.get(column).getAsInt(), b.get(column).getAsInt());
                return byCount != 0 ? byCount : Integer.compare(a.get("user_id").getAsInt(), b.get("user_id").getAsInt());
            }
        });
        return ok(page(r, rows, "activeLists"));
    }

    /**
     * How often each item of template template_id was judged (passed or failed, or given a measured
     * result) in the forms filled for unit project project_id, in the template's order; items never
     * judged are left out.
     */
    static JsonObject getStPGExamined(Server.Request r) {
        Map<String, JsonObject> counts = new LinkedHashMap<String, JsonObject>();
        JsonObject template = Store.find("scene_templates", "scene_template_id", r.param("template_id"));
        if (template == null) {
            return fail(400, "模板不存在");
        }
        for (JsonObject item : secondLevel(template)) {
            JsonObject count = new JsonObject();
            count.add("scene_template_info_id", item.get("scene_template_info_id"));
            count.add("examine", item.get("examine"));
            count.addProperty("examine_count", 0);
            counts.put(text(item, "scene_template_info_id"), count);
        }
        for (JsonElement element : Store.list("scene_task_lists")) {
            JsonObject list = element.getAsJsonObject();
            if (!String.valueOf(r.param("project_id")).equals(text(list, "project_id"))
                    || !r.param("template_id").equals(text(list, "scene_template_id"))) {
                continue;
            }
            for (JsonObject item : secondLevel(list)) {
                JsonObject count = counts.get(text(item, "scene_template_info_id"));
                if (count != null && ("1".equals(text(item, "checked")) || "2".equals(text(item, "checked")) || given(text(item, "result")))) {
                    count.addProperty("examine_count", count.get("examine_count").getAsInt() + 1);
                }
            }
        }
        JsonArray examinedLists = new JsonArray();
        for (JsonObject count : counts.values()) {
            if (count.get("examine_count").getAsInt() > 0) {
                examinedLists.add(count);
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("examinedLists", examinedLists);
        return ok(msg);
    }

    /** The unit projects of a group with their quantities. */
    static JsonObject getProjects(Server.Request r) {
        JsonArray projects = new JsonArray();
        for (JsonObject project : projectsOf(r.param("project_group_id"))) {
            JsonObject view = project.deepCopy();
            view.remove("admins");
            view.remove("constructors");
            projects.add(view);
        }
        JsonObject msg = new JsonObject();
        msg.add("projects", projects);
        return ok(msg);
    }

    /** A new unit project of a group, from the form: name and its five quantities. */
    static JsonObject addProject(Server.Request r) {
        if (Store.find("project_groups", "project_group_id", r.param("project_group_id")) == null) {
            return fail(400, "项目组不存在");
        }
        if (!given(r.param("name"))) {
            return fail(400, "请输入工程名称");
        }
        JsonObject project = new JsonObject();
        project.addProperty("project_id", Store.nextId("projects", "project_id"));
        project.addProperty("project_group_id", Integer.parseInt(r.param("project_group_id")));
        for (String name : new String[]{"name", "medium_pressure", "valve_well", "pocket_watch", "pressure_regulating", "crossing"}) {
            project.addProperty(name, r.param(name));
        }
        project.add("admins", new JsonArray());
        project.add("constructors", new JsonArray());
        Store.list("projects").add(project);
        return ok("新建成功");
    }

    private static List<String> constructorNames(JsonObject project) {
        List<String> names = new ArrayList<String>();
        for (JsonElement id : project.getAsJsonArray("constructors")) {
            names.add(text(Store.find("units", "unit_id", id.getAsString()), "name"));
        }
        return names;
    }

    /** The second-level items of a template or a filled form (tamplateDesc[].second_level[]). */
    private static List<JsonObject> secondLevel(JsonObject form) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        if (form.has("tamplateDesc")) {
            for (JsonElement first : form.getAsJsonArray("tamplateDesc")) {
                for (JsonElement second : first.getAsJsonObject().getAsJsonArray("second_level")) {
                    items.add(second.getAsJsonObject());
                }
            }
        }
        return items;
    }
}
