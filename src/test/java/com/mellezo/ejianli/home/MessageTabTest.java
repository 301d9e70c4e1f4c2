/*
 * Checks that a text message sent to chat user "2" starts a conversation that shows in the message
 * tab, and that tapping that conversation's row launches ChatActivity2 with the user id and a chat
 * type of 1.
 */
package com.mellezo.ejianli.home;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.MainActivity;
import com.mellezo.ejianli.addresslist.ChatActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The message tab lists the chat conversations and opens one. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    @Test
    public void conversationOpensChat() throws Exception {
        MainActivity main = Home.main(AppTest.DIRECTOR);
        // A message sent to 李总代 (chat user "2") starts a conversation.
        EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage("明天九点验收", "2"));
        main.findViewById(R.id.rl_message).performClick();
        // The page is read only after the rl_message click has selected the tab; index 1 is the
        // page that holds the conversation list.
        View page = Home.page(main, 1).getView();
        ListView list = (ListView) page.findViewById(R.id.lv_conversation_message_pager);
        // Rows are matched by their shown text, so this relies on the conversation row displaying
        // the sent message body.
        Home.tapRow(list, "明天九点验收");
        // Only the launched Intent is checked here; unlike follow, nextStarted does not open the
        // chat screen.
        Intent chat = AppTest.nextStarted(main);
        assertEquals(ChatActivity2.class.getName(), chat.getComponent().getClassName());
        assertEquals("2", chat.getStringExtra("userId"));
        assertEquals(1, chat.getIntExtra("chatType", 0));
    }
}
