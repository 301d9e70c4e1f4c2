/*
 * Robolectric tests that drive the group-chat screens (group list, chat, group detail, invite,
 * remove, create) by clicks, then check the texts shown and the "chat_groups" records in Store.
 * Each test first signs in through Contacts.login or Contacts.main, opens or follows an activity
 * through AppTest, and polls with AppTest.waitFor wherever a screen fills in later. Four helpers
 * are shared. groupDetail returns a detail screen only once its member grid has an adapter.
 * finishing turns an activity's isFinishing into a wait condition. group and member read the
 * stored group and its member entries, so each change can be checked on the server side as well as
 * on screen.
 */
package com.mellezo.ejianli.contacts;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.addresslist.AddGroupFriend;
import com.mellezo.ejianli.addresslist.ChatActivity2;
import com.mellezo.ejianli.addresslist.DeleteFriendActivity;
import com.mellezo.ejianli.addresslist.GroupDetail;
import com.mellezo.ejianli.addresslist.GroupList;
import com.mellezo.ejianli.addresslist.InitiateGroupChat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group chats, each on its own group of the seed. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * Runs after each test, whether it passed or failed, including tests that only call
     * Contacts.login.
     */
    @After
    public void closeMain() throws Exception {
        Contacts.close();
    }

    /** A member's message reaches the group's chat; my saved groups open it under the group's name. */
    @Test
    public void openGroupChat() throws Exception {
        // The first account posts into group 2 through a chat opened with chatType 2, so the
        // second account, signed in next, has a message to find in that group.
        Contacts.main("13800000002", "2");
        FriendsTest.send(AppTest.open(ChatActivity2.class, new Intent().putExtra("userId", "1000000000002")
                .putExtra("chatType", 2).putExtra("group_id", "2").putExtra("group_name", "大厦项目沟通群")), "周五下午开例会");
        // The address-list tab must be clicked before the group-list header, which is then
        // followed into GroupList.
        android.app.Activity main = Contacts.main("13800000005", "5");
        main.findViewById(R.id.rl_addresslist).performClick();
        main.findViewById(R.id.tv_group_fraendslist_head).performClick();
        GroupList groups = (GroupList) AppTest.follow(shadowOf(main).getNextStartedActivity());
        ListView list = (ListView) groups.findViewById(R.id.lv_grouplist);
        // Waits for the rows before reading row 0, because the list fills in after the screen
        // opens.
        Contacts.waitRows(list, 1);
        // The expected text is the name and its separator only, so the row shows no other text.
        assertEquals("大厦项目沟通群|", Contacts.texts(Contacts.row(list, 0)));
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(groups).getNextStartedActivity();
        // The row hands over the group's chat id, the same "1000000000002" the sender's chat was
        // opened with.
        assertEquals("1000000000002", intent.getStringExtra("userId"));
        ChatActivity2 chat = (ChatActivity2) AppTest.follow(intent);
        String texts = Contacts.texts(chat.findViewById(R.id.chatcontant));
        // The text starts with "<|" and the group name, so the title comes first, and the posted
        // message appears further in.
        assertTrue(texts, texts.startsWith("<|大厦项目沟通群|") && texts.contains("|周五下午开例会|"));
        // The first ImageView found in the chat view opens an activity that carries the group's
        // own id "2".
        Contacts.find(chat.findViewById(R.id.chatcontant), ImageView.class).performClick();
        assertEquals("2", shadowOf(chat).getNextStartedActivity().getStringExtra("group_id"));
    }

    /** A group chat opened without its name (as the conversation list opens it) asks the server by the chat group id. */
    @Test
    public void groupChatNamedByChatId() {
        Contacts.login("13800000004");
        // There is no group_name extra, and group_id holds the chat id, so the title can only come
        // from the server.
        final ChatActivity2 chat = AppTest.open(ChatActivity2.class, new Intent().putExtra("userId", "1000000000003")
                .putExtra("chatType", 2).putExtra("group_id", "1000000000003"));
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Contacts.texts(chat.findViewById(R.id.chatcontant)).startsWith("<|广场项目群|");
            }
        });
        Contacts.find(chat.findViewById(R.id.chatcontant), ImageView.class).performClick();
        // The id handed on is "3", the group's own id, not the chat id "1000000000003" the chat
        // was opened with.
        assertEquals("3", shadowOf(chat).getNextStartedActivity().getStringExtra("group_id"));
    }

    /** Members, then the add and remove tiles; the owner may rename and dissolve. */
    @Test
    public void groupMembers() {
        Contacts.login(AppTest.DIRECTOR);
        GroupDetail detail = groupDetail("1");
        GridView grid = (GridView) detail.findViewById(R.id.gv_groupdetail);
        // There are five entries: with the add and remove tiles after the members, group 1 has
        // three members, and index 2 is the last member.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("王监理|", Contacts.texts(grid.getAdapter().getView(2, null, grid)));
        assertEquals("花园一期监理群", AppTest.textOf(detail.getWindow().getDecorView(), R.id.tv_change_name));
        // The dissolve button is shown only to the owner; groupMembersNotOwner checks the opposite
        // case.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_delete_group).getVisibility());
    }

    /** Others see neither the name to change nor the removal. */
    @Test
    public void groupMembersNotOwner() {
        Contacts.login("13800000002");
        GroupDetail detail = groupDetail("1");
        assertEquals("不是群主不可修改", AppTest.textOf(detail.getWindow().getDecorView(), R.id.tv_change_name));
        assertTrue(detail.findViewById(R.id.btn_delete_group).getVisibility() != View.VISIBLE);
        GridView grid = (GridView) detail.findViewById(R.id.gv_groupdetail);
        // Index 4 is the last of the five entries, the remove tile. A non-owner gets a toast and
        // no screen is started.
        grid.performItemClick(null, 4, 0);
        assertEquals("不是群主，没有操作权限", AppTest.toast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** The owner renames the group. */
    @Test
    public void renameGroup() {
        Contacts.login(AppTest.DIRECTOR);
        final GroupDetail detail = groupDetail("6");
        detail.findViewById(R.id.tv_change_name).performClick();
        // The rename click opens a popup, which is reached through the application shadow rather
        // than through the activity.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((android.widget.EditText) popup.getContentView().findViewById(R.id.edt_add_custom_task)).setText(" 材料验收群 ");
        popup.getContentView().findViewById(R.id.tv_submit_add_custom).performClick();
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the new name on screen, since the rename answer arrives later than the
                // click.
                return "材料验收群".equals(AppTest.textOf(detail.getWindow().getDecorView(), R.id.tv_change_name));
            }
        });
        assertEquals("修改成功", AppTest.toast());
        assertEquals("材料验收群", group("6").get("group_name").getAsString());
    }

    /** The switch saves the group to my contacts, whose group list then shows it. */
    @Test
    public void saveGroupToContacts() {
        Contacts.login("13800000003");
        GroupDetail detail = groupDetail("1");
        View save = detail.findViewById(R.id.btn_savegroup);
        // The switch state can be read only from the background's resource id: close1 means off.
        // It turns to open1 as soon as it is clicked, before the server answers.
        assertEquals(R.drawable.close1, shadowOf(save.getBackground()).getCreatedFromResId());
        save.performClick();
        assertEquals(R.drawable.open1, shadowOf(save.getBackground()).getCreatedFromResId());
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Saving sets is_show to 1 on user 3's entry in group 1; the list below is opened
                // only after that has been stored.
                return member(group("1"), 3).get("is_show").getAsInt() == 1;
            }
        });
        ListView list = (ListView) AppTest.open(GroupList.class).findViewById(R.id.lv_grouplist);
        // Two rows are waited for, and the saved group must be the first of them.
        Contacts.waitRows(list, 2);
        assertEquals("花园一期监理群|", Contacts.texts(Contacts.row(list, 0)));
    }

    /** Friends ticked in the add tile join the group. */
    @Test
    public void inviteFriends() throws Exception {
        Contacts.login(AppTest.DIRECTOR);
        GroupDetail detail = groupDetail("3");
        ((GridView) detail.findViewById(R.id.gv_groupdetail)).performItemClick(null, 2, 0);
        final AddGroupFriend add = (AddGroupFriend) AppTest.follow(shadowOf(detail).getNextStartedActivity());
        ListView list = (ListView) add.findViewById(R.id.lv_addpeople_group);
        Contacts.waitRows(list, 4);
        View row = Contacts.row(list, 0);
        // A candidate row holds an index letter, a name and a title, each followed by the
        // separator.
        assertEquals("L|李总代|总监代表|", Contacts.texts(row));
        ((CheckBox) row.findViewById(R.id.cb_isadd)).setChecked(true);
        add.findViewById(R.id.tv_add_group_friend).performClick();
        // The invite screen closes itself once the invitation succeeds, so its finishing is the
        // wait condition.
        AppTest.waitFor(finishing(add));
        assertEquals("已发送邀请", AppTest.toast());
        // A non-null entry for user 2 means the ticked friend was added to the group.
        assertTrue(member(group("3"), 2) != null);
    }

    /** Sending with nobody ticked gets the server's refusal. */
    @Test
    public void inviteNobody() {
        Contacts.login(AppTest.DIRECTOR);
        // The invite screen is opened directly, with groupid given as an int and addOrdelete set
        // to "add".
        final AddGroupFriend add = AppTest.open(AddGroupFriend.class, new Intent().putExtra("groupid", 3).putExtra("addOrdelete", "add"));
        Contacts.waitRows((ListView) add.findViewById(R.id.lv_addpeople_group), 4);
        add.findViewById(R.id.tv_add_group_friend).performClick();
        // The refusal comes back from the server, so the toast is polled for rather than read at
        // once.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "邀请失败请选择要邀请的好友".equals(AppTest.toast());
            }
        });
    }

    /** The owner ticks members in the remove tile and removes them. */
    @Test
    public void removeMembers() throws Exception {
        Contacts.login(AppTest.DIRECTOR);
        GroupDetail detail = groupDetail("4");
        ((GridView) detail.findViewById(R.id.gv_groupdetail)).performItemClick(null, 4, 0);
        final DeleteFriendActivity remove = (DeleteFriendActivity) AppTest.follow(shadowOf(detail).getNextStartedActivity());
        ListView list = (ListView) remove.findViewById(R.id.lv_delete);
        View row = Contacts.row(list, 2);
        assertEquals("钱建设|", Contacts.texts(row));
        // Clicking the row's content area toggles the row's check mark, which is read back as the
        // selected state.
        row.findViewById(R.id.ll_content).performClick();
        assertTrue(row.findViewById(R.id.iv_checked).isSelected());
        remove.findViewById(R.id.frame_right1_text).performClick();
        AppTest.waitFor(finishing(remove));
        assertEquals("删除成功!", AppTest.toast());
        // User 5 (钱建设, row 2 above) no longer appears among the group's members.
        assertNull(member(group("4"), 5));
    }

    /** The owner dissolves the group. */
    @Test
    public void dissolveGroup() {
        Contacts.login(AppTest.DIRECTOR);
        GroupDetail detail = groupDetail("5");
        detail.findViewById(R.id.btn_delete_group).performClick();
        AppTest.waitFor(finishing(detail));
        assertEquals("删除成功", AppTest.toast());
        // The group's record itself is gone from Store, not only its members.
        assertNull(group("5"));
    }

    /** A named group with the ticked friends. */
    @Test
    public void createGroup() {
        Contacts.login("13800000004");
        final InitiateGroupChat create = AppTest.open(InitiateGroupChat.class);
        ListView list = (ListView) create.findViewById(R.id.lv_addpeople_group_chat);
        // At least one friend row must be present before row 0 can be ticked.
        Contacts.waitRows(list, 1);
        ((CheckBox) Contacts.row(list, 0).findViewById(R.id.cb_isadd)).setChecked(true);
        AppTest.text(create, R.id.et_group_name, "钢筋验收群");
        create.findViewById(R.id.tv_add_group_chat).performClick();
        AppTest.waitFor(finishing(create));
        assertEquals("创建成功", AppTest.toast());
        JsonObject group = Store.find("chat_groups", "group_name", "钢筋验收群");
        // The creator's account becomes the group's user_id, 4 here, and the ticked user 1 is a
        // member.
        assertEquals(4, group.get("user_id").getAsInt());
        assertTrue(member(group, 1) != null);
    }

    /** A group needs a name: the server's answer is shown. */
    @Test
    public void createGroupWithoutName() {
        Contacts.login("13800000004");
        InitiateGroupChat create = AppTest.open(InitiateGroupChat.class);
        Contacts.waitRows((ListView) create.findViewById(R.id.lv_addpeople_group_chat), 1);
        // No name is typed and no friend is ticked, so the toast checked below comes from the
        // server's answer.
        create.findViewById(R.id.tv_add_group_chat).performClick();
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "群名称不能为空".equals(AppTest.toast());
            }
        });
    }

    /**
     * The wait condition lets callers read the grid's count, entries and buttons without a wait of
     * their own.
     */
    private static GroupDetail groupDetail(String groupId) {
        final GroupDetail detail = AppTest.open(GroupDetail.class, new Intent().putExtra("group_id", groupId));
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = (GridView) detail.findViewById(R.id.gv_groupdetail);
                return grid.getAdapter() != null;
            }
        });
        return detail;
    }

    /**
     * The activity is captured once, and isFinishing is checked again on each poll.
     */
    private static Callable<Boolean> finishing(final android.app.Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /**
     * Returns null once a group is gone; dissolveGroup relies on that.
     */
    private static JsonObject group(String groupId) {
        return Store.find("chat_groups", "group_id", groupId);
    }

    /**
     * Scans the members array in order and compares user_id as an int. It returns the first match,
     * or null if none matches: for example, member(group("4"), 5) is null after removeMembers.
     */
    private static JsonObject member(JsonObject group, int userId) {
        for (JsonElement member : group.getAsJsonArray("members")) {
            if (member.getAsJsonObject().get("user_id").getAsInt() == userId) {
                return member.getAsJsonObject();
            }
        }
        return null;
    }
}
