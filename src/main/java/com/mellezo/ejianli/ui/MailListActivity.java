/*
 * Finds which people in the device address book are registered users who are not yet friends, and
 * offers an add-friend button for each. initData reads every contact through the ContentResolver
 * with getContactsData, which also fills phone_list as a side effect. matchPhonebook then posts
 * those numbers as one comma-joined string, with the stored token, to the server's phonebook-match
 * endpoint. The reply is parsed into PhoneBookInfoUsers, entries already marked as friends are
 * dropped, and the rest go to MailListAdapter. A row's button calls addFriend, which sends a
 * contact request through EMContactManager and closes the screen.
 */
package com.mellezo.ejianli.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.PhoneBookInfoUsers;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.CircleImageView;
import com.mellezo.ejianli.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen built on the shared base_xlistview layout; only the add buttons in the rows react to
 * taps.
 */
public class MailListActivity extends BaseActivity {


    private ListView lv_friend;
    /**
     * One map per contact, keyed by _ID, DISPLAY_NAME, "phone" and "email"; initData only uses it
     * to test whether any contact exists.
     */
    private List<Map<String, Object>> list;
    private Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
    private Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    private Uri emailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
    /**
     * Filled by getContactsData with one entry per contact, in cursor order, and an empty string
     * for a contact with no number. matchPhonebook reads it, so contacts must be loaded first.
     */
    private List<String> phone_list = new ArrayList<>();
    /**
     * Replaced by the server's list in onSuccess and then pruned in place; the adapter receives
     * this same list object.
     */
    private List<PhoneBookInfoUsers.PhoneBookUser> users = new ArrayList<>();
    private ContentResolver contentResolver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_xlistview);
        bindViews();
        initData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * The resolver must be set before getContactsData queries with it. The match request is sent
     * only when at least one contact was found; otherwise a short toast and the no-data view are
     * shown.
     */
    private void initData() {
        setBaseTitle("匹配联系人");
        contentResolver = getContentResolver();
        list = getContactsData();
        if (list != null && list.size() > 0) {
            matchPhonebook();
        } else {
            ToastUtils.shortgmsg(context, "没有联系人");
            loadNoData();
        }
    }

    private void bindViews() {

        // The view is cast to XListView but kept as a plain ListView, because only setAdapter is
        // used.
        lv_friend = (XListView) findViewById(R.id.xlv_base);

    }

    public void matchPhonebook() {
        // The token read from SpUtils, with null as the requested fallback, goes unchanged into
        // the Authorization header.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        String phone = "";
        // Joins the numbers with commas and no trailing separator after the last one, e.g. ["111",
        // "222", ""] gives "111,222," because a contact without a number adds an empty last entry.
        for (int i = 0; i < phone_list.size(); i++) {
            if (i == 0) {
                phone += phone_list.get(i).toString();
            } else {
                phone += "," + phone_list.get(i).toString();
            }
        }
        // The body is the JSON {"phones": "<joined numbers>"} encoded as UTF-8; if the encoding
        // fails, the request goes out without a body.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phones", phone);
        Gson gson = new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(map), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A transport failure shows the no-network view. Every other outcome ends either in the
        // list or in the no-data view.
        httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.matchPhonebook, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", responseInfo.result.toString());
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    // getString throws JSONException when a key is absent, and the catch below
                    // turns that into the no-data view.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");

                    // errcode is compared as text, so a reply carrying the number 200 also matches
                    // once getString has turned it into "200".
                    if (errcode.equals("200")) {
                        String result = responseInfo.result;
                        Gson gson = new Gson();
                        // msg is read as text and decoded a second time, this time by Gson, into
                        // the user list.
                        PhoneBookInfoUsers info = gson.fromJson(msg, PhoneBookInfoUsers.class);
                        if (info.users != null && info.users.size() > 0) {
                            users = info.users;
                            // Stepping i back after a removal keeps the next element from being
                            // skipped. For example, with is_friend values [1, 1, 0]: i=0 removes
                            // the first entry, i goes back to 0, the second entry is removed, and
                            // the list ends as [0].
                            for(int i=0;i<users.size();i++){
                                if(users.get(i).is_friend==1){
                                    users.remove(i);
                                    i--;
                                }
                            }
                            // Pruning can empty a non-empty list, so the size is checked again
                            // before an adapter is built.
                            if (users != null && users.size() > 0) {
                                //显示适配器
                                MailListAdapter adapter = new MailListAdapter(context, users);
                                lv_friend.setAdapter(adapter);
                            } else {
                                loadNoData();//没数据
                            }
                        } else {
                            loadNoData();//没数据

                        }
                    } else {
                        loadNoData();//没数据
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                }
            }
        });
    }

    /**
     * Makes one query over all contacts, then two more per contact for phones and emails. Each
     * inner loop overwrites its variable, so only the last row is kept: a contact with numbers 111
     * and 222 is stored with "222", and one with no rows keeps "".
     */
    public List<Map<String, Object>> getContactsData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Cursor cursor = contentResolver.query(contactsUri, null, null, null, null);
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            int contactsId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            String displayName = cursor
                    .getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            map.put(ContactsContract.Contacts._ID, contactsId);
            map.put(ContactsContract.Contacts.DISPLAY_NAME, displayName);
            Cursor phoneCursor = contentResolver.query(phoneUri, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactsId + ""}, null);
            Log.i("contact", "-----phoneCursor----" + phoneCursor.getCount());
            String phone = "";
            while (phoneCursor.moveToNext()) {
                phone = phoneCursor
                        .getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            phoneCursor.close();
            map.put("phone", phone);
            // The number is added to the shared phone_list even when it is empty, so the list
            // length always equals the contact count.
            phone_list.add(phone);
            Cursor emailCurcor = contentResolver.query(emailUri, null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{contactsId + ""}, null);
            String email = "";
            while (emailCurcor.moveToNext()) {
                email = emailCurcor
                        .getString(emailCurcor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
            }
            emailCurcor.close();
            map.put("email", email);
            list.add(map);
        }
        cursor.close();
        return list;
    }

    /**
     * Binds the matched users to add_friend_item rows, showing name, avatar and an add button.
     */
    public class MailListAdapter extends BaseAdapter {

        private List<PhoneBookInfoUsers.PhoneBookUser> list = new ArrayList<PhoneBookInfoUsers.PhoneBookUser>();
        private LayoutInflater mInflate;
        private Context context;
        private BitmapUtils bitmapUtils;

        public MailListAdapter(Context context, List<PhoneBookInfoUsers.PhoneBookUser> list) {
            this.mInflate = LayoutInflater.from(context);
            this.context = context;
            this.list = list;
            bitmapUtils = new BitmapUtils(context);
        }

        @Override
        public int getCount() {
            // A null list reports zero rows instead of throwing.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable server id here, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is supplied; its child views are
            // cached in a ViewHolder stored as the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflate.inflate(R.layout.add_friend_item, null);
                holder.civ_user_pic = (CircleImageView) convertView.findViewById(R.id.civ_user_pic);
                holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.btn_add_friend = (Button) convertView.findViewById(R.id.btn_add_friend);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            holder.tv_user_name.setText(list.get(position).name);
            // The placeholder and failure images are configured before each display call, so a
            // recycled avatar shows the default while loading.
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar);
            bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar);
            bitmapUtils.display(holder.civ_user_pic, list.get(position).user_pic);

            // The listener is replaced on every bind, so a recycled row sends the user_id of its
            // current position, not its previous one.
            holder.btn_add_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    addFriend("" + list.get(position).user_id);
                }
            });
            return convertView;
        }
    }

    /**
     * 加好友
     */

    private void addFriend(String userid) {
        // On success it shows a confirmation toast and finishes the activity. An EaseMobException
        // leaves the screen open and shows a failure toast instead.
        try {
            EMContactManager.getInstance().addContact("" + userid, "加个好友吧");
            ToastUtils.imgmsg(context, "申请已发送", true);
            finish();
        } catch (EaseMobException e) {
            e.printStackTrace();
            ToastUtils.shortgmsg(context, "申请发送失败");
        }
    }

    /**
     * Cached child views of one row, kept in the row's tag so findViewById runs only when the row
     * is inflated.
     */
    static class ViewHolder{
        public CircleImageView civ_user_pic;
        public TextView tv_user_name;
        public Button btn_add_friend;
    }

}
