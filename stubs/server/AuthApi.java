// Stands in for the app server's account endpoints (login, registration, passwords, phone, feedback, QR login) and the main screen's first calls.
package server;

import cn.smssdk.SMSSDK;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.Server.fail;
import static server.Server.given;
import static server.Server.ok;
import static server.Store.text;

class AuthApi {

    static void register() {
        Server.route("login", false, AuthApi::login);
        Server.route("getUnitsForType", false, AuthApi::getUnitsForType);
        Server.route("getUserTypes", false, AuthApi::getUserTypes);
        Server.route("registerUser", false, AuthApi::registerUser);
        Server.route("registerUnit", false, AuthApi::registerUnit);
        Server.route("forgotPassword", false, AuthApi::forgotPassword);
        Server.route("addMobileError", false, AuthApi::addMobileError);
        Server.route("applyUserAgain", true, AuthApi::applyUserAgain);
        Server.route("applyUnitAgain", true, AuthApi::applyUnitAgain);
        Server.route("updatePassword", true, AuthApi::updatePassword);
        Server.route("changePhone", true, AuthApi::changePhone);
        Server.route("addFeedback", true, AuthApi::addFeedback);
        Server.route("scanLogin", true, AuthApi::scanLogin);
        Server.route("updateJPushId", true, AuthApi::updateJPushId);
        Server.route("getMyProjectGroups", true, AuthApi::getMyProjectGroups);
        Server.route("getfriends_url", true, AuthApi::getFriends);
        Server.route("getMyInfo", true, AuthApi::getMyInfo);
        Server.route("getOtherUser", true, AuthApi::getOtherUser);
        Server.route("getRefAdminLists", true, AuthApi::getRefAdminLists);
    }

    /** loginid (or phone) and MD5 password -> token, user (status decides what the app does) and unit. */
    static JsonObject login(Server.Request r) {
        String loginid = r.param("loginid");
        String password = r.param("password");
        if (!given(loginid) || !given(password)) {
            return fail(400, "用户名密码不能为空");
        }
        JsonObject user = userByLogin(loginid);
        if (user == null) {
            return fail(400, "用户不存在");
        }
        if (!password.equalsIgnoreCase(text(user, "password"))) {
            return fail(400, "密码错误");
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("token", Store.login(user));
        msg.add("user", userView(user));
        JsonObject unit = Store.find("units", "unit_id", text(user, "unit_id"));
        if (unit != null) {
            msg.add("unit", unitView(unit));
        }
        return ok(msg);
    }

    /** /{unit_type_id}: the approved units of that type; -1 (OwnProApplyActivity) for every type. */
    static JsonObject getUnitsForType(Server.Request r) {
        JsonArray units = new JsonArray();
        for (JsonElement item : Store.list("units")) {
            JsonObject unit = item.getAsJsonObject();
            if ((r.rest.isEmpty() || "-1".equals(r.rest) || r.rest.equals(text(unit, "unit_type_id"))) && "1".equals(text(unit, "auditing_status"))) {
                JsonObject view = new JsonObject();
                view.add("unit_id", unit.get("unit_id"));
                view.add("name", unit.get("name"));
                view.add("unit_type_id", unit.get("unit_type_id"));
                view.addProperty("unit_type_name", unitTypeName(unit));
                units.add(view);
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("units", units);
        return ok(msg);
    }

    /** /{unit_type_id}: the posts a unit of that type has. */
    static JsonObject getUserTypes(Server.Request r) {
        JsonArray userTypes = new JsonArray();
        for (JsonElement item : Store.list("user_types")) {
            JsonObject type = item.getAsJsonObject();
            if (r.rest.isEmpty() || type.getAsJsonArray("unit_type_ids").contains(new JsonPrimitive(Integer.valueOf(r.rest)))) {
                JsonObject view = type.deepCopy();
                view.remove("unit_type_ids");
                userTypes.add(view);
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("userTypes", userTypes);
        return ok(msg);
    }

    /**
     * A new person, waiting for approval (status 0); JSON from RegisterNextActivity or multipart with
     * photos. A rejected person (status 2) who sends the login token applies again under the same phone.
     */
    static JsonObject registerUser(Server.Request r) {
        String phone = r.param("phone");
        if (!given(phone) || !given(r.param("password")) || !given(r.param("name"))) {
            return fail(400, "资料不完整");
        }
        if (!codeOk(r, phone)) {
            return fail(400, "验证码错误");
        }
        JsonObject user = userByLogin(phone);
        if (user != null && (user != r.user || !"2".equals(text(user, "status")))) {
            return fail(400, "该手机号已注册");
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_id", Store.nextId("users", "user_id"));
            user.addProperty("loginid", phone);
            user.addProperty("phone", phone);
            user.addProperty("level", 1);
            user.addProperty("user_pic", "");
            user.addProperty("signature", "");
            Store.list("users").add(user);
        }
        user.addProperty("password", r.param("password"));
        user.addProperty("status", 0);
        user.addProperty("rejecte_reason", "");
        user.addProperty("unit_id", number(r.param("unit_id")));
        user.addProperty("user_type_id", number(r.param("user_type_id")));
        copy(r, user, "name", "sex", "identity_code", "speciaty");
        saveFiles(r, user);
        return ok("注册成功，请等待审核");
    }

    /** A rejected person (status 2) sends corrected data and photos; waits for approval again. */
    static JsonObject applyUserAgain(Server.Request r) {
        JsonObject user = r.user;
        if (!"2".equals(text(user, "status"))) {
            return fail(400, "当前状态无需重新申请");
        }
        copy(r, user, "name", "sex", "identity_code", "speciaty");
        if (given(r.param("user_type_id"))) {
            user.addProperty("user_type_id", number(r.param("user_type_id")));
        }
        if (given(r.param("unit_id"))) {
            user.addProperty("unit_id", number(r.param("unit_id")));
        }
        saveFiles(r, user);
        user.addProperty("status", 0);
        user.addProperty("rejecte_reason", "");
        return ok("提交成功");
    }

    /** A new unit with its administrator (level 10), both waiting for approval. */
    static JsonObject registerUnit(Server.Request r) {
        String loginid = r.param("loginid");
        String userPhone = r.param("user_telphone");
        if (!given(r.param("name")) || !given(loginid) || !given(r.param("password")) || !given(r.param("type"))) {
            return fail(400, "资料不完整");
        }
        if (!codeOk(r, userPhone)) {
            return fail(400, "验证码错误");
        }
        if (userByLogin(loginid) != null || (given(userPhone) && userByLogin(userPhone) != null)) {
            return fail(400, "该账号已注册");
        }
        int userId = Store.nextId("users", "user_id");
        JsonObject unit = new JsonObject();
        unit.addProperty("unit_id", Store.nextId("units", "unit_id"));
        unit.addProperty("unit_type_id", number(r.param("type")));
        unit.addProperty("user_id", userId);
        unit.addProperty("auditing_status", 0);
        copy(r, unit, "name", "parent_unit_id", "responsible_person", "unit_telphone", "user_telphone", "organization_code");
        saveFiles(r, unit);
        Store.list("units").add(unit);
        JsonObject user = new JsonObject();
        user.addProperty("user_id", userId);
        user.addProperty("loginid", loginid);
        user.addProperty("phone", userPhone);
        user.addProperty("name", given(r.param("responsible_person")) ? r.param("responsible_person") : loginid);
        user.addProperty("password", r.param("password"));
        user.addProperty("status", 0);
        user.addProperty("level", 10);
        user.add("unit_id", unit.get("unit_id"));
        user.addProperty("user_type_id", 0);
        user.addProperty("user_pic", "");
        user.addProperty("signature", "");
        user.addProperty("rejecte_reason", "");
        Store.list("users").add(user);
        return ok("注册成功，请等待审核");
    }

    /** The administrator (level 10) of a rejected unit sends corrected data and photos. */
    static JsonObject applyUnitAgain(Server.Request r) {
        JsonObject user = r.user;
        JsonObject unit = Store.find("units", "unit_id", text(user, "unit_id"));
        if (!"10".equals(text(user, "level")) || unit == null) {
            return fail(400, "只有单位管理员可以修改单位资料");
        }
        copy(r, unit, "name", "parent_unit_id", "responsible_person", "unit_telphone", "organization_code");
        if (given(r.param("type"))) {
            unit.addProperty("unit_type_id", number(r.param("type")));
        }
        saveFiles(r, unit);
        unit.addProperty("auditing_status", 0);
        unit.addProperty("rejecte_reason", "");
        user.addProperty("status", 0);
        user.addProperty("rejecte_reason", "");
        return ok("提交成功");
    }

    /** phone + SMS code -> new MD5 password. */
    static JsonObject forgotPassword(Server.Request r) {
        JsonObject user = Store.find("users", "phone", r.param("phone"));
        if (user == null) {
            return fail(400, "该手机号未注册");
        }
        if (!codeOk(r, r.param("phone"))) {
            return fail(400, "验证码错误");
        }
        if (!given(r.param("password"))) {
            return fail(400, "密码不能为空");
        }
        user.addProperty("password", r.param("password"));
        return ok("修改成功");
    }

    static JsonObject updatePassword(Server.Request r) {
        String oldPassword = r.param("oldPassword");
        if (oldPassword == null || !oldPassword.equalsIgnoreCase(text(r.user, "password"))) {
            return fail(400, "原密码错误");
        }
        if (!given(r.param("newPassword"))) {
            return fail(400, "新密码不能为空");
        }
        r.user.addProperty("password", r.param("newPassword"));
        return ok("修改成功");
    }

    /** password + new phone + SMS code; a login id that was the old phone follows it. */
    static JsonObject changePhone(Server.Request r) {
        String phone = r.param("phone");
        String password = r.param("password");
        if (!given(phone)) {
            return fail(400, "电话不能为空");
        }
        if (password == null || !password.equalsIgnoreCase(text(r.user, "password"))) {
            return fail(400, "密码错误");
        }
        if (!codeOk(r, phone)) {
            return fail(400, "验证码错误");
        }
        JsonObject other = userByLogin(phone);
        if (other != null && other != r.user) {
            return fail(400, "该手机号已被使用");
        }
        if (String.valueOf(text(r.user, "phone")).equals(text(r.user, "loginid"))) {
            r.user.addProperty("loginid", phone);
        }
        r.user.addProperty("phone", phone);
        return ok("修改成功");
    }

    static JsonObject addFeedback(Server.Request r) {
        String content = r.param("content");
        if (content == null || content.trim().isEmpty()) {
            return fail(400, "反馈内容不能为空");
        }
        JsonObject feedback = new JsonObject();
        feedback.add("user_id", r.user.get("user_id"));
        feedback.addProperty("content", content);
        feedback.addProperty("create_time", System.currentTimeMillis());
        Store.list("feedbacks").add(feedback);
        return ok("反馈成功");
    }

    /** Confirms (status 1) or cancels (status 2) a PC login waiting under the QR code's uuid. */
    static JsonObject scanLogin(Server.Request r) {
        JsonObject qr = Store.find("qr_logins", "uuid", r.param("uuid"));
        String status = r.param("status");
        if (qr == null || !"0".equals(text(qr, "status"))) {
            return fail(400, "二维码已失效");
        }
        if (!"1".equals(status) && !"2".equals(status)) {
            return fail(400, "状态错误");
        }
        qr.addProperty("status", Integer.parseInt(status));
        qr.add("user_id", r.user.get("user_id"));
        return ok("1".equals(status) ? "登录成功" : "已取消登录");
    }

    static JsonObject updateJPushId(Server.Request r) {
        r.user.addProperty("jpush_id", r.param("jpush_id"));
        return ok("更新成功");
    }

    /** A crash report from the app; the token is optional. */
    static JsonObject addMobileError(Server.Request r) {
        JsonObject error = new JsonObject();
        for (Map.Entry<String, String> param : r.params.entrySet()) {
            error.addProperty(param.getKey(), param.getValue());
        }
        if (r.user != null) {
            error.add("user_id", r.user.get("user_id"));
        }
        Store.list("mobile_errors").add(error);
        return ok("上传成功");
    }

    /** The project groups the user is a member of, with the user's role in each; status, key, pageIndex, pageSize. */
    static JsonObject getMyProjectGroups(Server.Request r) {
        String status = r.param("status");
        String key = r.param("key");
        int pageIndex = given(r.param("pageIndex")) ? Integer.parseInt(r.param("pageIndex")) : 1;
        int pageSize = given(r.param("pageSize")) ? Integer.parseInt(r.param("pageSize")) : 20;
        List<JsonObject> groups = new ArrayList<JsonObject>();
        for (JsonElement item : Store.list("project_groups")) {
            JsonObject group = item.getAsJsonObject();
            JsonObject member = member(group, r.user);
            if (member == null || (given(status) && !status.equals(text(group, "status")))
                    || (given(key) && !text(group, "name").contains(key))) {
                continue;
            }
            JsonObject view = group.deepCopy();
            view.remove("members");
            view.addProperty("project_group_id", text(group, "project_group_id"));
            view.add("user_type_id", member.get("user_type_id"));
            view.addProperty("user_type_name", userTypeName(member));
            view.add("admin", member.get("admin"));
            groups.add(view);
        }
        JsonArray pgs = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i >= 0 && i < groups.size() && i < pageIndex * pageSize; i++) {
            pgs.add(groups.get(i));
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("totalRecorder", groups.size());
        msg.addProperty("curPage", pageIndex);
        msg.addProperty("totalPage", (groups.size() + pageSize - 1) / pageSize);
        msg.add("pgs", pgs);
        return ok(msg);
    }

    static JsonObject getFriends(Server.Request r) {
        String me = text(r.user, "user_id");
        JsonArray friends = new JsonArray();
        for (JsonElement item : Store.list("friends")) {
            JsonArray pair = item.getAsJsonArray();
            String other = me.equals(pair.get(0).getAsString()) ? pair.get(1).getAsString()
                    : me.equals(pair.get(1).getAsString()) ? pair.get(0).getAsString() : null;
            JsonObject friend = Store.find("users", "user_id", other);
            if (friend != null) {
                JsonObject view = new JsonObject();
                view.add("user_id", friend.get("user_id"));
                view.add("name", friend.get("name"));
                view.add("user_pic", friend.get("user_pic"));
                view.addProperty("title", userTypeName(friend));
                friends.add(view);
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("friends", friends);
        return ok(msg);
    }

    static JsonObject getMyInfo(Server.Request r) {
        JsonObject msg = new JsonObject();
        msg.add("user", userView(r.user));
        return ok(msg);
    }

    /** /{user_id}: another user, with is_friend and the post as title. */
    static JsonObject getOtherUser(Server.Request r) {
        JsonObject other = Store.find("users", "user_id", r.rest);
        if (other == null) {
            return fail(400, "用户不存在");
        }
        JsonObject view = userView(other);
        view.addProperty("is_friend", isFriend(text(r.user, "user_id"), r.rest) ? 1 : 0);
        view.addProperty("title", userTypeName(other));
        JsonObject msg = new JsonObject();
        msg.add("user", view);
        return ok(msg);
    }

    /** The platform's reference documents (those of no project): level, parent_reference_id. */
    static JsonObject getRefAdminLists(Server.Request r) {
        return SiteApi.references(r, null);
    }

    /** The user as the app reads it: no password; unit and post names added. */
    static JsonObject userView(JsonObject user) {
        JsonObject view = user.deepCopy();
        view.remove("password");
        JsonObject unit = Store.find("units", "unit_id", text(user, "unit_id"));
        if (unit != null) {
            view.add("unit_name", unit.get("name"));
            view.addProperty("unit_type_id", text(unit, "unit_type_id"));
            view.add("unit_type", unit.get("unit_type_id"));
            view.addProperty("unit_type_name", unitTypeName(unit));
        }
        view.addProperty("user_type_name", userTypeName(user));
        return view;
    }

    static JsonObject unitView(JsonObject unit) {
        JsonObject view = unit.deepCopy();
        view.add("type", unit.get("unit_type_id"));
        view.addProperty("unit_type_name", unitTypeName(unit));
        return view;
    }

    private static String unitTypeName(JsonObject unit) {
        JsonObject type = Store.find("unit_types", "unit_type_id", text(unit, "unit_type_id"));
        return type == null ? "" : text(type, "name");
    }

    private static String userTypeName(JsonObject user) {
        JsonObject type = Store.find("user_types", "user_type_id", text(user, "user_type_id"));
        return type == null ? "" : text(type, "name");
    }

    private static JsonObject userByLogin(String loginid) {
        JsonObject user = Store.find("users", "loginid", loginid);
        return user != null ? user : Store.find("users", "phone", loginid);
    }

    private static JsonObject member(JsonObject group, JsonObject user) {
        for (JsonElement item : group.getAsJsonArray("members")) {
            if (text(user, "user_id").equals(text(item.getAsJsonObject(), "user_id"))) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isFriend(String a, String b) {
        for (JsonElement item : Store.list("friends")) {
            JsonArray pair = item.getAsJsonArray();
            String first = pair.get(0).getAsString();
            String second = pair.get(1).getAsString();
            if ((first.equals(a) && second.equals(b)) || (first.equals(b) && second.equals(a))) {
                return true;
            }
        }
        return false;
    }

    /** The code must be the one the SMSSDK stand-in last sent to phone in this process (none sent: refused). */
    private static boolean codeOk(Server.Request r, String phone) {
        String sent = SMSSDK.sentCode(given(r.param("zone")) ? r.param("zone") : "86", String.valueOf(phone));
        return sent != null && sent.equals(r.param("phone_code"));
    }

    private static void copy(Server.Request r, JsonObject target, String... names) {
        for (String name : names) {
            if (r.param(name) != null) {
                target.addProperty(name, r.param(name));
            }
        }
    }

    /** Keeps each uploaded photo; the item's field of that name gets its address. */
    private static void saveFiles(Server.Request r, JsonObject target) {
        for (Map.Entry<String, Server.Upload> file : r.files.entrySet()) {
            target.addProperty(file.getKey(), r.url(Store.save(file.getValue())));
        }
    }

    private static int number(String value) {
        return given(value) ? Integer.parseInt(value) : 0;
    }
}
