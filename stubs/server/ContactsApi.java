// Stands in for the app server's contacts endpoints: people and friends, chat groups, appraisals, units and their photos.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static server.Server.fail;
import static server.Server.ok;
import static server.Server.page;
import static server.Store.text;

/**
 * friends holds [user_id, user_id] pairs; chat_groups holds each group with its owner (user_id)
 * and members [{user_id, is_show}], is_show being the member's "save to contacts" switch;
 * appraisals holds the stars one user gave another in a project group.
 */
public class ContactsApi {

    /** The unit photos updateUnitImg may replace. */
    private static final List<String> UNIT_IMAGES = Arrays.asList("img", "license1", "license2",
            "identity_document1", "identity_document2", "safety_production_license1", "safety_production_license2",
            "qualification_certificate1", "qualification_certificate2");

    static void register() {
        Server.route("getOtherInfo", true, ContactsApi::getOtherInfo);
        Server.route("findUserByPhone", true, ContactsApi::findUserByPhone);
        Server.route("matchPhonebook", true, ContactsApi::matchPhonebook);
        Server.route("deletefriend", true, ContactsApi::deleteFriend);
        Server.route("getmygroupurl", true, ContactsApi::getMyGroups);
        Server.route("getGroup", true, ContactsApi::getGroup);
        Server.route("getGroupByEmId", true, ContactsApi::getGroupByEmId);
        Server.route("initgroupchat", true, ContactsApi::initGroupChat);
        Server.route("updateGroupName", true, ContactsApi::updateGroupName);
        Server.route("isShowContacturl", true, ContactsApi::isShowContact);
        Server.route("inviteUsersJoinGroup", true, ContactsApi::inviteUsersJoinGroup);
        Server.route("kitoutgroup", true, ContactsApi::kitOutGroup);
        // user_id, pageIndex, pageSize: the appraisals the user received, newest first, as the project pages read them
        Server.route("getHistoryEvaluate", true, r -> ProjectApi.appraisals(r, "user_id"));
        Server.route("getHistoryProjectGroupsOfUser", true, ContactsApi::getHistoryProjectGroupsOfUser);
        Server.route("getUnitsOfProjectGroup", true, ContactsApi::getUnitsOfProjectGroup);
        Server.route("getUnitInfo", true, ContactsApi::getUnitInfo);
        Server.route("updateUnitImg", true, ContactsApi::updateUnitImg);
    }

    /** /{user_id}: a person's card. */
    static JsonObject getOtherInfo(Server.Request r) {
        JsonObject other = Store.find("users", "user_id", r.rest);
        if (other == null) {
            return fail(400, "用户不存在");
        }
        return ok(userMsg(other, r.user));
    }

    /** /{phone}: the approved user of that phone. */
    static JsonObject findUserByPhone(Server.Request r) {
        JsonObject other = Store.find("users", "phone", r.rest);
        if (other == null || !"1".equals(text(other, "status"))) {
            return fail(400, "该用户不存在");
        }
        return ok(userMsg(other, r.user));
    }

    /** phones "p1,p2,...": the approved users among them, with is_friend; msg is {users}. */
    static JsonObject matchPhonebook(Server.Request r) {
        JsonArray users = new JsonArray();
        List<String> seen = new ArrayList<String>();
        String phones = r.param("phones");
        for (String phone : phones == null ? new String[0] : phones.split(",")) {
            String digits = phone.replaceAll("\\D", "").replaceFirst("^86(\\d{11})$", "$1");
            JsonObject user = Store.find("users", "phone", digits);
            if (user != null && "1".equals(text(user, "status")) && !seen.contains(text(user, "user_id"))
                    && !text(user, "user_id").equals(text(r.user, "user_id"))) {
                seen.add(text(user, "user_id"));
                JsonObject view = new JsonObject();
                view.add("user_id", user.get("user_id"));
                view.add("name", user.get("name"));
                view.add("user_pic", user.get("user_pic"));
                view.add("loginid", user.get("loginid"));
                view.addProperty("is_friend", friendship(r.user, text(user, "user_id")) != null ? 1 : 0);
                users.add(view);
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("users", users);
        return ok(msg);
    }

    /** /{user_id}: ends the friendship. */
    static JsonObject deleteFriend(Server.Request r) {
        JsonElement pair = friendship(r.user, r.rest);
        if (pair == null) {
            return fail(400, "对方不是您的好友");
        }
        Store.list("friends").remove(pair);
        return ok("删除成功");
    }

    /** The groups I saved to my contacts (my is_show 1). */
    static JsonObject getMyGroups(Server.Request r) {
        JsonArray groups = new JsonArray();
        for (JsonElement item : Store.list("chat_groups")) {
            JsonObject group = item.getAsJsonObject();
            JsonObject member = member(group, text(r.user, "user_id"));
            if (member != null && "1".equals(text(member, "is_show"))) {
                JsonObject view = new JsonObject();
                view.add("group_id", group.get("group_id"));
                view.add("group_name", group.get("group_name"));
                view.add("em_group_id", group.get("em_group_id"));
                groups.add(view);
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("groups", groups);
        return ok(msg);
    }

    /** /{group_id}/1 */
    static JsonObject getGroup(Server.Request r) {
        return groupMsg(Store.find("chat_groups", "group_id", r.rest.split("/")[0]), r.user);
    }

    /** /{em_group_id}/1: the group of that chat group id. */
    static JsonObject getGroupByEmId(Server.Request r) {
        return groupMsg(Store.find("chat_groups", "em_group_id", r.rest.split("/")[0]), r.user);
    }

    /** group_name and users [ids]: a new group of mine with them, saved to every member's contacts. */
    static JsonObject initGroupChat(Server.Request r) {
        String name = r.param("group_name");
        if (name == null || name.trim().isEmpty()) {
            return fail(400, "群名称不能为空");
        }
        JsonObject group = new JsonObject();
        int groupId = Store.nextId("chat_groups", "group_id");
        group.addProperty("group_id", groupId);
        group.addProperty("group_name", name.trim());
        group.addProperty("em_group_id", String.valueOf(System.currentTimeMillis() * 1000 + groupId));
        group.add("user_id", r.user.get("user_id"));
        group.addProperty("create_time", System.currentTimeMillis() / 1000);
        group.addProperty("max_users_count", 200);
        group.add("members", new JsonArray());
        addMember(group, text(r.user, "user_id"));
        for (JsonElement user : users(r)) {
            addMember(group, user.getAsString());
        }
        Store.list("chat_groups").add(group);
        return ok("创建成功");
    }

    /** PUT group_id, group_name: renames (owner). DELETE /{group_id}: dissolves (owner). */
    static JsonObject updateGroupName(Server.Request r) {
        boolean delete = "DELETE".equals(r.method);
        JsonObject group = Store.find("chat_groups", "group_id", delete ? r.rest : r.param("group_id"));
        if (group == null) {
            return fail(400, "群组不存在");
        }
        if (!text(r.user, "user_id").equals(text(group, "user_id"))) {
            return fail(400, "不是群主，没有操作权限");
        }
        if (delete) {
            Store.list("chat_groups").remove(group);
            return ok("删除成功");
        }
        String name = r.param("group_name");
        if (name == null || name.trim().isEmpty()) {
            return fail(400, "群名称不能为空");
        }
        group.addProperty("group_name", name.trim());
        return ok("修改成功");
    }

    /** group_id, is_show "1"/"0": my switch for the group. */
    static JsonObject isShowContact(Server.Request r) {
        JsonObject group = Store.find("chat_groups", "group_id", r.param("group_id"));
        JsonObject member = group == null ? null : member(group, text(r.user, "user_id"));
        if (member == null) {
            return fail(400, "您不在该群组中");
        }
        member.addProperty("is_show", "1".equals(r.param("is_show")) ? 1 : 0);
        return ok("设置成功");
    }

    /** group_id, users [ids]: a member brings friends in. */
    static JsonObject inviteUsersJoinGroup(Server.Request r) {
        JsonObject group = Store.find("chat_groups", "group_id", r.param("group_id"));
        if (group == null || member(group, text(r.user, "user_id")) == null) {
            return fail(400, "您不在该群组中");
        }
        JsonArray users = users(r);
        if (users.size() == 0) {
            return fail(400, "请选择要邀请的好友");
        }
        for (JsonElement user : users) {
            if (friendship(r.user, user.getAsString()) == null) {
                return fail(400, "只能邀请好友入群");
            }
        }
        for (JsonElement user : users) {
            addMember(group, user.getAsString());
        }
        return ok("邀请成功");
    }

    /** group_id, users [ids]: the owner removes members. */
    static JsonObject kitOutGroup(Server.Request r) {
        JsonObject group = Store.find("chat_groups", "group_id", r.param("group_id"));
        if (group == null) {
            return fail(400, "群组不存在");
        }
        if (!text(r.user, "user_id").equals(text(group, "user_id"))) {
            return fail(400, "不是群主，没有操作权限");
        }
        JsonArray users = users(r);
        if (users.size() == 0) {
            return fail(400, "请选择要删除的成员");
        }
        for (JsonElement user : users) {
            JsonObject member = member(group, user.getAsString());
            if (member != null && !user.getAsString().equals(text(group, "user_id"))) {
                group.getAsJsonArray("members").remove(member);
            }
        }
        return ok("删除成功");
    }

    /** user_id, status (1 running, 2 finished), pageIndex, pageSize: the project groups the user is a member of. */
    static JsonObject getHistoryProjectGroupsOfUser(Server.Request r) {
        JsonObject user = Store.find("users", "user_id", r.param("user_id"));
        if (user == null) {
            return fail(400, "用户不存在");
        }
        JsonObject person = AuthApi.userView(user);
        List<JsonObject> groups = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("project_groups")) {
            JsonObject group = item.getAsJsonObject();
            if (member(group, text(user, "user_id")) != null && String.valueOf(r.param("status")).equals(text(group, "status"))) {
                JsonObject view = group.deepCopy();
                view.remove("members");
                view.add("unit_id", person.get("unit_id"));
                view.add("unit_name", person.get("unit_name"));
                groups.add(view);
            }
        }
        return ok(page(r, groups, "groups"));
    }

    /** /{project_group_id}: the units its members belong to. */
    static JsonObject getUnitsOfProjectGroup(Server.Request r) {
        JsonObject group = Store.find("project_groups", "project_group_id", r.rest);
        if (group == null) {
            return fail(400, "项目不存在");
        }
        JsonArray units = new JsonArray();
        List<String> seen = new ArrayList<String>();
        for (JsonElement item : group.getAsJsonArray("members")) {
            JsonObject user = Store.find("users", "user_id", text(item.getAsJsonObject(), "user_id"));
            JsonObject unit = user == null ? null : Store.find("units", "unit_id", text(user, "unit_id"));
            if (unit != null && !seen.contains(text(unit, "unit_id"))) {
                seen.add(text(unit, "unit_id"));
                JsonObject view = AuthApi.unitView(unit);
                view.addProperty("status", 1);
                units.add(view);
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("units", units);
        return ok(msg);
    }

    /** /{unit_id}: the unit with its photos; the phone is its administrator's unless the unit has one. */
    static JsonObject getUnitInfo(Server.Request r) {
        JsonObject unit = Store.find("units", "unit_id", r.rest);
        if (unit == null) {
            return fail(400, "单位不存在");
        }
        JsonObject view = AuthApi.unitView(unit);
        JsonObject admin = Store.find("users", "user_id", text(unit, "user_id"));
        if (text(unit, "user_telphone") == null && admin != null) {
            view.add("user_telphone", admin.get("phone"));
        }
        JsonObject msg = new JsonObject();
        msg.add("unit", view);
        return ok(msg);
    }

    /** unit_id, imgKey, file img: the unit's administrator (level 10) replaces one of its photos. */
    static JsonObject updateUnitImg(Server.Request r) {
        JsonObject unit = Store.find("units", "unit_id", r.param("unit_id"));
        if (unit == null || !"10".equals(text(r.user, "level")) || !text(unit, "unit_id").equals(text(r.user, "unit_id"))) {
            return fail(400, "只有单位管理员可以修改单位资料");
        }
        Server.Upload img = r.files.get("img");
        if (!UNIT_IMAGES.contains(r.param("imgKey")) || img == null) {
            return fail(400, "图片不能为空");
        }
        unit.addProperty(r.param("imgKey"), r.url(Store.save(img)));
        return ok("修改成功");
    }

    /** The chat service's accepted friend request (chat names are user ids): the two users become friends. */
    public static void befriend(String userId, String otherId) {
        synchronized (Store.class) {
            JsonObject user = Store.find("users", "user_id", userId);
            if (user != null && Store.find("users", "user_id", otherId) != null && friendship(user, otherId) == null) {
                JsonArray pair = new JsonArray();
                pair.add(Integer.parseInt(userId));
                pair.add(Integer.parseInt(otherId));
                Store.list("friends").add(pair);
            }
        }
    }

    /** For the chat service: the user ids of the members of the chat group with that em_group_id. */
    public static List<String> chatGroupMembers(String emGroupId) {
        List<String> ids = new ArrayList<String>();
        synchronized (Store.class) {
            JsonObject group = Store.find("chat_groups", "em_group_id", emGroupId);
            for (JsonElement member : group == null ? new JsonArray() : group.getAsJsonArray("members")) {
                ids.add(text(member.getAsJsonObject(), "user_id"));
            }
        }
        return ids;
    }

    /** msg {user}: the person as a card shows it: post as title, appraisal average, is_friend. */
    private static JsonObject userMsg(JsonObject other, JsonObject me) {
        JsonObject view = AuthApi.userView(other);
        view.add("title", view.get("user_type_name"));
        int count = 0;
        int stars = 0;
        for (JsonElement item : Store.list("appraisals")) {
            if (text(other, "user_id").equals(text(item.getAsJsonObject(), "user_id"))) {
                count++;
                stars += item.getAsJsonObject().get("appraise_star").getAsInt();
            }
        }
        view.addProperty("appraise_count", count);
        view.addProperty("appraise_score", count == 0 ? 0 : Math.round(stars * 10f / count) / 10f);
        view.addProperty("is_friend", friendship(me, text(other, "user_id")) != null ? 1 : 0);
        JsonObject msg = new JsonObject();
        msg.add("user", view);
        return msg;
    }

    /** msg {group}: the group as a member sees it, with my is_show and the members' names. */
    private static JsonObject groupMsg(JsonObject group, JsonObject me) {
        JsonObject mine = group == null ? null : member(group, text(me, "user_id"));
        if (mine == null) {
            return fail(400, "您不在该群组中");
        }
        JsonObject view = group.deepCopy();
        view.remove("members");
        view.add("is_show", mine.get("is_show"));
        JsonArray users = new JsonArray();
        for (JsonElement item : group.getAsJsonArray("members")) {
            JsonObject user = Store.find("users", "user_id", text(item.getAsJsonObject(), "user_id"));
            if (user != null) {
                JsonObject member = new JsonObject();
                member.add("user_id", user.get("user_id"));
                member.add("name", user.get("name"));
                member.add("user_pic", user.get("user_pic"));
                users.add(member);
            }
        }
        view.addProperty("users_count", users.size());
        view.add("users", users);
        JsonObject msg = new JsonObject();
        msg.add("group", view);
        return ok(msg);
    }

    /** The [a, b] pair of me and the other user in friends, or null. */
    private static JsonElement friendship(JsonObject me, String other) {
        String self = text(me, "user_id");
        for (JsonElement item : Store.list("friends")) {
            JsonArray pair = item.getAsJsonArray();
            String first = pair.get(0).getAsString();
            String second = pair.get(1).getAsString();
            if ((first.equals(self) && second.equals(other)) || (first.equals(other) && second.equals(self))) {
                return item;
            }
        }
        return null;
    }

    private static JsonObject member(JsonObject group, String userId) {
        for (JsonElement item : group.getAsJsonArray("members")) {
            if (item.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** A new member sees the group in contacts. */
    private static void addMember(JsonObject group, String userId) {
        if (member(group, userId) == null && Store.find("users", "user_id", userId) != null) {
            JsonObject member = new JsonObject();
            member.addProperty("user_id", Integer.parseInt(userId));
            member.addProperty("is_show", 1);
            group.getAsJsonArray("members").add(member);
        }
    }

    /** The "users" id array of a JSON body. */
    private static JsonArray users(Server.Request r) {
        JsonElement users = r.json == null ? null : r.json.get("users");
        return users != null && users.isJsonArray() ? users.getAsJsonArray() : new JsonArray();
    }
}
