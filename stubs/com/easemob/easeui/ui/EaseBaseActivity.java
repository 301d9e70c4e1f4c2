// Stand-in for the EaseUI 2.x class EaseBaseActivity: the FragmentActivity the chat screens extend.
package com.easemob.easeui.ui;

import android.support.v4.app.FragmentActivity;

public class EaseBaseActivity extends FragmentActivity {
}
