// Stand-in for the EaseUI 2.x interface EaseCustomChatRowProvider.
package com.easemob.easeui.widget.chatrow;

import android.view.View;
import android.widget.BaseAdapter;

import com.easemob.chat.EMMessage;

public interface EaseCustomChatRowProvider {
    /**
     * The row for message, or null for the default row.
     */
    View getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
