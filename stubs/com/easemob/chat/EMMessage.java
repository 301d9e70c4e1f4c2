// Stand-in for the Easemob chat SDK 2.x class EMMessage: a text message with its attributes.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Carries only text: getBody returns TextMessageBody here, where the SDK returns the MessageBody
 * base type, and there are no image, voice or other bodies.
 */
public class EMMessage {

    public enum ChatType {
        Chat, GroupChat
    }

    public enum Direct {
        SEND, RECEIVE
    }

    private String msgId = UUID.randomUUID().toString();
    private long msgTime = System.currentTimeMillis();
    private String from;
    private String to;
    private Direct direct;
    private ChatType chatType = ChatType.Chat;
    private TextMessageBody body;
    private boolean unread;
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    /**
     * A single-chat text from the signed-in account to username; the caller sets GroupChat for a
     * group id.
     */
    public static EMMessage createTxtSendMessage(String content, String username) {
        EMMessage message = new EMMessage();
        message.from = EMChatManager.getInstance().getCurrentUser();
        message.to = username;
        message.direct = Direct.SEND;
        message.body = new TextMessageBody(content);
        return message;
    }

    /**
     * The copy that a receiver's conversation holds: the same message, received and unread.
     */
    EMMessage receivedCopy() {
        EMMessage copy = new EMMessage();
        copy.msgId = msgId;
        copy.msgTime = msgTime;
        copy.from = from;
        copy.to = to;
        copy.direct = Direct.RECEIVE;
        copy.chatType = chatType;
        copy.body = body;
        copy.unread = true;
        copy.attributes.putAll(attributes);
        return copy;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public Direct direct() {
        return direct;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public TextMessageBody getBody() {
        return body;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    /**
     * Only String and JSONObject attributes can be set here, while the SDK also has int, boolean
     * and JSONArray overloads.
     */
    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, JSONObject value) {
        attributes.put(key, value);
    }

    /**
     * A JSON object stored as text is parsed. A missing or non-JSON attribute throws.
     */
    public JSONObject getJSONObjectAttribute(String key) throws EaseMobException {
        Object value = attributes.get(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException e) {
                throw new EaseMobException("attribute " + key + " is not a JSON object");
            }
        }
        throw new EaseMobException("attribute " + key + " not found");
    }
}
