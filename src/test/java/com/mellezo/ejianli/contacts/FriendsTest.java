/*
 * Runs the contacts and chat features end to end against the test server and the chat SDK. It
 * covers the friend list, a person's card and its QR code, adding friends by phone, address book
 * or scan, reviewing and accepting requests, deleting a friend, and one-to-one chat. Tests that
 * need a chat session go through Contacts.main, which signs in and opens MainActivity; the others
 * call Contacts.login and open one screen directly. closeMain ends that MainActivity after every
 * test. PhoneBook is registered as the device's contacts provider and answers from a static table
 * that each address-book test sets first.
 */
package com.mellezo.ejianli.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.addresslist.AddFriend;
import com.mellezo.ejianli.addresslist.ChatActivity2;
import com.mellezo.ejianli.addresslist.NewMessage;
import com.mellezo.ejianli.addresslist.PersonDetail;
import com.mellezo.ejianli.addresslist.PersonDetailByPhone;
import com.mellezo.ejianli.ui.MailListActivity;
import com.mellezo.ejianli.ui.ScanLogin;
import com.mellezo.util.DesUtils;
import com.zbar.lib.CaptureActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends, a person's card and one-to-one chat. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * JUnit runs this after each test, also when it fails, so a MainActivity opened by
     * Contacts.main never outlives its test.
     */
    @After
    public void closeMain() throws Exception {
        Contacts.close();
    }

    /** The contacts tab lists my friends under their initials; a row opens the person. */
    @Test
    public void friendList() throws Exception {
        // The director's login signs the chat in as user "1".
        Activity main = Contacts.main(AppTest.DIRECTOR, "1");
        main.findViewById(R.id.rl_addresslist).performClick();
        ListView list = (ListView) main.findViewById(R.id.lv_addresslist);
        // Five rows in all, counting headers and footers; rows 1 and 4 show the initial letter
        // together with the friend's name and post.
        Contacts.waitRows(list, 5);
        assertEquals("L|李总代|总监代表|", Contacts.texts(Contacts.row(list, 1)));
        assertEquals("Q|钱建设|建设单位代表|", Contacts.texts(Contacts.row(list, 4)));
        // With no request waiting, the new-message dot stays invisible.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.civ_new_message_point).getVisibility());
        // No row view is needed for the click; position 2 opens the card with otherUserId "3".
        list.performItemClick(null, 2, 0);
        Intent person = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonDetail.class.getName(), person.getComponent().getClassName());
        assertEquals("3", person.getStringExtra("otherUserId"));
    }

    /** A friend's card with post, company and the average of the stars received. */
    @Test
    public void personCard() {
        // Only the HTTP login is needed here, since the card is opened directly without a chat
        // session.
        Contacts.login(AppTest.DIRECTOR);
        final PersonDetail card = personDetail("3");
        assertEquals("王监理", AppTest.textOf(card.getWindow().getDecorView(), R.id.tv_other_username_person_detail));
        assertEquals("监理工程师", AppTest.textOf(card.getWindow().getDecorView(), R.id.tv_other_usertype_person_detail));
        assertEquals("示例监理有限公司", AppTest.textOf(card.getWindow().getDecorView(), R.id.tv_company_name_person_detail));
        // With an average of 4.5, the fifth star is drawn from employee_start2.
        assertEquals("4.5", AppTest.textOf(card.getWindow().getDecorView(), R.id.tv_appraise_score));
        assertEquals(R.drawable.employee_start2, shadowOf(((ImageView) card.findViewById(R.id.other_user_start5)).getDrawable()).getCreatedFromResId());
        // User 3 is already the director's friend, so adding is hidden and sending a message is
        // offered.
        assertEquals(View.GONE, card.findViewById(R.id.btn_addfriend_person_detail).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.btn_sendmessage_person_detail).getVisibility());
    }

    /** The QR card holds the person's link and dims the screen. */
    @Test
    public void qrCard() throws Exception {
        Contacts.login(AppTest.DIRECTOR);
        PersonDetail card = personDetail("4");
        card.findViewById(R.id.other_personnal_details_qrcode).performClick();
        // The popup is read from the application's record of popups, not the activity's.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        Bitmap qr = ((BitmapDrawable) ((ImageView) popup.getContentView().findViewById(R.id.imageview)).getDrawable()).getBitmap();
        assertEquals(400, qr.getWidth());
        // The expected link is built with the same DesUtils.encryptDES call, so the test checks
        // the link's form rather than the cipher's output.
        assertEquals("http://www.qrlink.example/show/" + DesUtils.encryptDES("4", "CHANGEME"), decode(qr));
        // Showing the QR popup dims the card's window to alpha 0.2.
        assertEquals(0.2f, card.getWindow().getAttributes().alpha, 0.001);
    }

    /** A user found by phone number gets a friend request. */
    @Test
    public void addByPhone() throws Exception {
        // User 3 signs in, and user 4's number is then looked up.
        Activity main = Contacts.main("13800000003", "3");
        main.findViewById(R.id.rl_addresslist).performClick();
        main.findViewById(R.id.iv_add_friends_project).performClick();
        AddFriend add = (AddFriend) AppTest.follow(shadowOf(main).getNextStartedActivity());
        AppTest.text(add, R.id.et_input_phone_number, "13800000004");
        add.findViewById(R.id.btn_addfriend).performClick();
        final PersonDetailByPhone found = (PersonDetailByPhone) AppTest.follow(shadowOf(add).getNextStartedActivity());
        // The name arrives from the server later, so the test waits for it before checking the
        // buttons.
        waitText(found, R.id.tv_other_username_person_detail, "赵领导");
        // User 4 is not yet a friend, so sending a message is hidden.
        assertEquals(View.GONE, found.findViewById(R.id.btn_sendmessage_person_detail).getVisibility());
        found.findViewById(R.id.btn_addfriend_person_detail).performClick();
        assertEquals("申请已发送", AppTest.toast());
        // The card closes itself once the request is sent.
        assertTrue(found.isFinishing());
    }

    /** An empty number gets the screen's prompt; an unknown one the server's answer and the no-data view. */
    @Test
    public void addByPhoneMistakes() {
        Contacts.login(AppTest.DIRECTOR);
        AddFriend add = AppTest.open(AddFriend.class);
        // Pressing add with the number field empty gives the prompt and starts no screen.
        add.findViewById(R.id.btn_addfriend).performClick();
        assertEquals("请输入手机号", AppTest.toast());
        assertEquals(null, shadowOf(add).getNextStartedActivity());
        // An unknown number is passed the same way a found one is, as the otherUserId extra.
        AppTest.open(PersonDetailByPhone.class, new Intent().putExtra("otherUserId", "13911112222"));
        // The server's answer comes later, so the test waits until its toast is the latest one.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "该用户不存在".equals(AppTest.toast());
            }
        });
    }

    /** The address book's registered people who are not yet friends; one gets a request. */
    @Test
    public void addFromAddressBook() throws Exception {
        // "138 0000 0004" matches the user found by 13800000004 in addByPhone and is the only row
        // listed. The "+86" number belongs to user 3's existing friend, and the third number
        // matches no row the list shows.
        PhoneBook.people = new String[][]{{"11", "老赵", "138 0000 0004"}, {"12", "张总", "+86 13800000001"}, {"13", "快递", "13900001111"}};
        // Registering under the "com.android.contacts" authority routes the app's contact queries
        // to PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        Contacts.main("13800000003", "3");
        MailListActivity book = AppTest.open(MailListActivity.class);
        ListView list = (ListView) book.findViewById(R.id.xlv_base);
        PeopleTest.waitList(list);
        assertEquals("赵领导|添加|\n", PeopleTest.rows(list));
        // The first row after the list's headers is the only person found.
        View row = Contacts.row(list, list.getHeaderViewsCount());
        row.findViewById(R.id.btn_add_friend).performClick();
        assertEquals("申请已发送", AppTest.toast());
        assertTrue(book.isFinishing());
    }

    @Test
    public void emptyAddressBook() {
        // With an empty table, both queries return empty cursors, and the screen reports it has no
        // contacts.
        PhoneBook.people = new String[0][];
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        Contacts.login(AppTest.DIRECTOR);
        AppTest.open(MailListActivity.class);
        assertEquals("没有联系人", AppTest.toast());
    }

    /** A scanned personal card opens that person; any other code goes to the PC login. */
    @Test
    public void scanCard() throws Exception {
        Contacts.login(AppTest.DIRECTOR);
        AddFriend add = AppTest.open(AddFriend.class);
        add.findViewById(R.id.rl_qrcode).performClick();
        CaptureActivity scanner = (CaptureActivity) AppTest.follow(shadowOf(add).getNextStartedActivity());
        // The decode result is handed to the scanner directly; the encrypted id of user 5 makes it
        // a personal card.
        scanner.handleDecode("http://www.qrlink.example/show/" + DesUtils.encryptDES("5", "CHANGEME"));
        PersonDetail card = (PersonDetail) AppTest.follow(shadowOf(scanner).getNextStartedActivity());
        waitText(card, R.id.tv_other_username_person_detail, "钱建设");

        CaptureActivity again = AppTest.open(CaptureActivity.class);
        // A code that is not a card link opens ScanLogin, which receives the scanned text
        // unchanged as "uuid".
        again.handleDecode("5f1c2d");
        Intent login = shadowOf(again).getNextStartedActivity();
        assertEquals(ScanLogin.class.getName(), login.getComponent().getClassName());
        assertEquals("5f1c2d", login.getStringExtra("uuid"));
    }

    /** A request waiting at sign-in is listed with the sender; accepted, each lists the other as a friend. */
    @Test
    public void reviewRequests() throws Exception {
        // User 5 signs in first so that the request below is sent from that chat account.
        Contacts.main("13800000005", "5");
        EMContactManager.getInstance().addContact("2", "加个好友吧");
        // Switching to user 2 ends user 5's session, so the request is waiting when user 2 signs
        // in.
        Activity main = Contacts.main("13800000002", "2");
        main.findViewById(R.id.rl_addresslist).performClick();
        // The red dot on the new-message entry appears only once the request has been received.
        AppTest.waitFor(visible(main.findViewById(R.id.civ_new_message_point)));
        main.findViewById(R.id.rl_new_message).performClick();
        NewMessage requests = (NewMessage) AppTest.follow(shadowOf(main).getNextStartedActivity());
        final ListView list = (ListView) requests.findViewById(R.id.lv_new_message);
        // Rows are rebuilt through the adapter each time, so the wait sees the sender's name once
        // the server has supplied it.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Contacts.texts(Contacts.row(list, 0)).startsWith("钱建设|加个好友吧|");
            }
        });
        final View row = Contacts.row(list, 0);
        // Agreeing updates the same row in place, adding the agreed label after the message.
        row.findViewById(R.id.btn_agree_invite_message).performClick();
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Contacts.texts(Contacts.row(list, 0)).equals("钱建设|加个好友吧|已同意|");
            }
        });
        // The name is wrapped in "|" so only a whole text of a row matches, not part of a longer
        // one.
        AppTest.waitFor(() -> Contacts.shows((ListView) main.findViewById(R.id.lv_addresslist), "|钱建设|"));
        // Signing in again as user 5 shows that accepting made the friendship go both ways.
        Activity asker = Contacts.main("13800000005", "5");
        asker.findViewById(R.id.rl_addresslist).performClick();
        ListView friends = (ListView) asker.findViewById(R.id.lv_addresslist);
        Contacts.waitRows(friends, 3);
        assertEquals("L|李总代|总监代表|", Contacts.texts(Contacts.row(friends, 2)));
    }

    /** Deleting a friend from the card ends the friendship; the contacts tab reloads without them. */
    @Test
    public void deleteFriend() throws Exception {
        // 王监理 (104) has no to-do count that could answer after the test
        final Activity main = Contacts.main("13800000003", "3");
        main.findViewById(R.id.rl_addresslist).performClick();
        final ListView list = (ListView) main.findViewById(R.id.lv_addresslist);
        // User 3 starts with two friends; the third row counts the header.
        Contacts.waitRows(list, 3);
        assertEquals("L|李总代|总监代表|", Contacts.texts(Contacts.row(list, 2)));
        // Position 2 is the friend to delete, checked on the line above.
        list.performItemClick(null, 2, 0);
        final PersonDetail card = (PersonDetail) AppTest.follow(shadowOf(main).getNextStartedActivity());
        waitText(card, R.id.tv_other_username_person_detail, "李总代");
        card.findViewById(R.id.btn_deletefriends_person_detail).performClick();
        // The card finishes only after the server has answered the delete.
        AppTest.waitFinished(card);
        assertTrue(ShadowToast.showedToast("删除成功"));
        // The stored friends data must no longer hold the pair of user ids 2 and 3.
        assertFalse(Store.data.get("friends").toString().contains("[2,3]"));
        // The tab's page is built again by the reload.
        AppTest.waitFor(() -> ((ListView) main.findViewById(R.id.lv_addresslist)).getAdapter().getCount() == 2);
        // The remaining friend now sits in row 1, right after the header.
        assertEquals("Z|张总监|总监理工程师|", Contacts.texts(Contacts.row((ListView) main.findViewById(R.id.lv_addresslist), 1)));
    }

    /**
     * Messages to a friend go out from the chat screen, whose title names the friend;
     * signing in, the friend has them unread under 消息 and reads them in the chat.
     */
    @Test
    public void chatWithFriend() throws Exception {
        // Messages go out from the director's chat session, as user "1".
        Contacts.main(AppTest.DIRECTOR, "1");
        PersonDetail card = personDetail("3");
        card.findViewById(R.id.btn_sendmessage_person_detail).performClick();
        ChatActivity2 chat = (ChatActivity2) AppTest.follow(shadowOf(card).getNextStartedActivity());
        send(chat, "明天上午九点验收");
        send(chat, "请带上检测报告");
        // The chat's title shows the friend's name.
        assertTrue(Contacts.texts(chat.findViewById(R.id.chatcontant)).contains("王监理|"));
        // The first image in the chat content opens the friend's card, with the friend's id as
        // otherUserId.
        Contacts.find(chat.findViewById(R.id.chatcontant), ImageView.class).performClick();
        assertEquals("3", shadowOf(chat).getNextStartedActivity().getStringExtra("otherUserId"));

        // Signing in as user 3 receives both messages, so the unread badge reads "2".
        Activity main = Contacts.main("13800000003", "3");
        AppTest.waitFor(visible(main.findViewById(R.id.tv_unreadmsg_number)));
        assertEquals("2", AppTest.textOf(main.getWindow().getDecorView(), R.id.tv_unreadmsg_number));
        main.findViewById(R.id.rl_message).performClick();
        ListView list = (ListView) main.findViewById(R.id.lv_conversation_message_pager);
        Contacts.waitRows(list, 1);
        String row = Contacts.texts(Contacts.row(list, 0));
        // The conversation row starts with the sender and the latest message and ends with the
        // unread count.
        assertTrue(row, row.startsWith("张总监|请带上检测报告|") && row.endsWith("|2|"));
        list.performItemClick(null, 0, 0);
        ChatActivity2 read = (ChatActivity2) AppTest.follow(AppTest.nextStarted(main));
        // The chat shows the two messages in the order they were sent, the second with the
        // sender's label.
        assertTrue(Contacts.texts(read.findViewById(R.id.chatcontant)).contains("|明天上午九点验收|张总监: |请带上检测报告|"));
    }

    /** Messages to customer service carry the visitor's details. */
    @Test
    public void customerService() throws Exception {
        Activity main = Contacts.main(AppTest.DIRECTOR, "1");
        main.findViewById(R.id.rl_addresslist).performClick();
        main.findViewById(R.id.rl_assistant).performClick();
        ChatActivity2 chat = (ChatActivity2) AppTest.follow(shadowOf(main).getNextStartedActivity());
        send(chat, "无法上传图片");
        // The last message of that conversation is the one just sent.
        List<EMMessage> messages = EMChatManager.getInstance().getConversation("dhytkefu", false).getAllMessages();
        // The visitor details travel inside the message's "weichat" attribute.
        JSONObject visitor = messages.get(messages.size() - 1).getJSONObjectAttribute("weichat").getJSONObject("visitor");
        assertEquals("张总监", visitor.getString("trueName"));
        assertEquals("示例监理有限公司", visitor.getString("companyName"));
        assertEquals("13800000001", visitor.getString("phone"));
    }

    /** An "unassigned task" notice in a chat opens its dialog. */
    @Test
    public void unassignedTaskNotice() throws Exception {
        Contacts.main(AppTest.DIRECTOR, "1");
        // The notice is a text message to user 4, carrying its task details in the "car_rtf"
        // attribute.
        EMMessage notice = EMMessage.createTxtSendMessage("[任务通知]", "4");
        notice.setAttribute("car_rtf", new JSONObject().put("car_type", 99).put("car_title", "任务-主体结构验收-未分配")
                .put("car_navBarTitle", "花园一期").put("car_content", "3号楼主体结构验收尚未分配监理"));
        EMChatManager.getInstance().getConversation("4", false).addMessage(notice);
        ChatActivity2 chat = AppTest.open(ChatActivity2.class, new Intent().putExtra("userId", "4").putExtra("chatType", 1));
        // The newest message is the last row; its second child is the part that opens the notice
        // dialog.
        ListView messages = Contacts.find(chat.findViewById(R.id.chatcontant), ListView.class);
        ((android.view.ViewGroup) Contacts.row(messages, messages.getCount() - 1)).getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("花园一期", AppTest.textOf(dialog.getWindow().getDecorView(), R.id.tv_un_assign_title));
        // The node name is the middle part of car_title: "任务-主体结构验收-未分配" gives "主体结构验收".
        assertEquals("主体结构验收", AppTest.textOf(dialog.getWindow().getDecorView(), R.id.tv_un_assign_node_name));
        assertEquals("3号楼主体结构验收尚未分配监理", AppTest.textOf(dialog.getWindow().getDecorView(), R.id.tv_un_assign_content));
    }

    /**
     * Opens a person's card and waits until the name is filled in, which happens only after the
     * server answers.
     */
    static PersonDetail personDetail(String userId) {
        final PersonDetail card = AppTest.open(PersonDetail.class, new Intent().putExtra("otherUserId", userId).putExtra("card_id", "1"));
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppTest.textOf(card.getWindow().getDecorView(), R.id.tv_other_username_person_detail).length() > 0;
            }
        });
        return card;
    }

    /**
     * Waits until the view with that id in the activity's window shows exactly the given text.
     */
    static void waitText(final Activity activity, final int id, final String text) {
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(AppTest.textOf(activity.getWindow().getDecorView(), id));
            }
        });
    }

    /**
     * Builds a condition for AppTest.waitFor that reads the view's visibility afresh on every
     * call.
     */
    static Callable<Boolean> visible(final View view) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }

    /** Types the text into the chat's input and sends it. */
    static void send(ChatActivity2 chat, String text) {
        View fragment = chat.findViewById(R.id.chatcontant);
        // find returns the first EditText, and then the first Button, in depth-first order of the
        // chat fragment's views.
        Contacts.find(fragment, EditText.class).setText(text);
        Contacts.find(fragment, Button.class).performClick();
    }

    /** The camera's part: reads the QR code in the picture. */
    private static String decode(Bitmap bitmap) throws Exception {
        // One ARGB int per pixel, in rows; a 400 by 400 code gives 160000 entries.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // TRY_HARDER makes ZXing search longer, which helps with a bitmap rendered in memory.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))), hints).getText();
    }

    /** The device's address book: people {contact id, name, phone}. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Static so that each test can fill it before Robolectric builds the provider; every query
         * reads it.
         */
        static String[][] people;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The "/contacts" path lists each person's id and name.
            if (uri.getPath().equals("/contacts")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name"});
                for (String[] person : people) {
                    cursor.addRow(new Object[]{Integer.valueOf(person[0]), person[1]});
                }
                return cursor;
            }
            // Every other path returns phone rows, but only for "/data/phones" with selection
            // "contact_id=?" and a matching id. For example, args {"12"} gives one row holding
            // "+86 13800000001". Any other query gets an empty cursor with the same two columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{"contact_id", "data1"});
            for (String[] person : people) {
                if (uri.getPath().equals("/data/phones") && ("contact_id=?".equals(selection) && person[0].equals(args[0]))) {
                    cursor.addRow(new Object[]{Integer.valueOf(person[0]), person[2]});
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells Android the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
