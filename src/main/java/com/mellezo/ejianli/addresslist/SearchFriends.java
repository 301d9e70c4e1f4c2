/*
 * Lets the user search a friend list passed in as JSON under the "result" extra and pick one
 * entry. initData parses that JSON once into addressListInfo. After that, every text change
 * rebuilds the shared friends list from it, drops names that do not contain the trimmed query, and
 * shows the matches in a fresh popup list anchored below the search field. Tapping a match opens
 * PersonDetail for that user and closes this screen, and the cancel text simply closes it.
 */
package com.mellezo.ejianli.addresslist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.SearchAdapter;
import com.mellezo.ejianli.bean.AddressListInfo;
import com.mellezo.ejianli.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFriends extends Activity implements View.OnClickListener {
    @ViewInject(R.id.et_search)
    private EditText et_search;
    @ViewInject(R.id.tv_cancel_search)
    private TextView tv_cancel_search;
    private ListView listView;
    private PopupWindow pw;
    private SearchAdapter searchAdapter;
    /**
     * Filtered matches; the same list object backs the current adapter and the item click handler,
     * so a tapped position maps straight into it.
     */
    private List<AddressListInfo.MsgEntity.FriendsEntity> friends = new ArrayList<AddressListInfo.MsgEntity.FriendsEntity>();
    String result;
    private AddressListInfo addressListInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friends);
        ViewUtils.inject(this, this);
        initData();
        initClick();
    }

    private void initClick() {
        et_search.addTextChangedListener(SearchWatch);
        tv_cancel_search.setOnClickListener(this);
    }

    private TextWatcher SearchWatch = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The previous popup is closed and dropped on each text change so that old results do
            // not stay on screen beside the new list.
            if (pw != null) {
                pw.dismiss();
                pw = null;
            }
            listView = new ListView(SearchFriends.this);

            String curName = et_search.getText().toString().trim();
            // Clearing and refilling from the parsed data means each filter pass starts from the
            // full list, not from the previous query's matches.
            friends.clear();

            if (addressListInfo != null && addressListInfo.getMsg() != null
                    && addressListInfo.getMsg().getFriends() != null) {
                friends.addAll(addressListInfo.getMsg().getFriends());
            }

            // keep only friends whose name contains the search text
            for (int i = 0; i < friends.size(); i++) {
                if (!friends.get(i).getName().contains(curName)) {
                    Log.i("friends2", friends.get(i).getName());
                    friends.remove(i);
                    // Stepping i back re-checks the item that shifted into slot i after the
                    // removal. For example, with names A, B, C and the query "C", A and then B are
                    // removed at index 0 and C is kept. An empty query keeps every name, since any
                    // string contains "".
                    i--;
                }

            }

            listView.setBackgroundResource(R.drawable.listview_background);
            searchAdapter = new SearchAdapter(SearchFriends.this, friends);
            listView.setAdapter(searchAdapter);
            searchAdapter.notifyDataSetChanged();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(SearchFriends.this, PersonDetail.class);
                    intent.putExtra("otherUserId", "" + friends.get(position).getUser_id());
                    intent.putExtra("card_id", Integer.toString(1));
                    startActivity(intent);
                    SearchFriends.this.finish();
                }
            });
            Log.i("searchfriends", "改变2" + friends.size());
            // pw is always null here because it was cleared above, so a new popup is built on each
            // change, as wide as the search field and 500 pixels tall.
            if (pw == null) {
                pw = new PopupWindow(SearchFriends.this);
                pw.setWidth(et_search.getWidth());
                pw.setHeight(500);
                pw.setContentView(listView);
                // Giving the popup a background drawable lets touches outside it dismiss it, and
                // keeping it non-focusable leaves keystrokes going to the search field.
                pw.setBackgroundDrawable(new BitmapDrawable());
                pw.setFocusable(false);
                pw.setOutsideTouchable(true);
            }

            pw.showAsDropDown(et_search, 0, 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };

    private void initData() {
        // The caller may omit the "result" extra; then no friends are available to match.
        result = getIntent().getStringExtra("result");
        Log.i("TAG", String.valueOf(result));
        if (result != null) {
            addressListInfo = JsonUtils.ToGson(result, AddressListInfo.class);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel_search:
                // Cancel closes the screen without selecting anyone.
                finish();
                break;

        }
    }
}
