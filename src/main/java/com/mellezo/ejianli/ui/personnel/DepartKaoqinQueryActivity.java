/*
 * Lets the user pick a year, a month and a person, then opens DepartKaoqinQueryDetailsActivity for
 * that person and month. The year picker lists the current year and the ten before it, the month
 * picker lists 01 to 12, and both start at today's date. Editing the name field sends a search
 * with the project group id and the typed text, and the matches appear in a popup under the field.
 * Choosing a match stores it as curentUser and writes the name back into the field. isZhudongSet
 * keeps that programmatic write from starting a new search, and searchSeq makes only the newest
 * search's response show a popup.
 */
package com.mellezo.ejianli.ui.personnel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.JournalPickerView;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.BasePopWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤查询
 */
public class DepartKaoqinQueryActivity extends BaseActivity{

    private JournalPickerView jp_year,jp_month;
    private EditText et_name;
    private Button bt_query;
    private int currentYear,currentMonth,currentDay;
    /**
     * month holds either the unpadded value from initDatas, such as "3", or the picker's padded
     * text, such as "03"; both become "3" when the query parses it.
     */
    private String year="",month="01";
    private List<String> months=new ArrayList<>();
    private List<String> years=new ArrayList<>();
    private String project_group_id;
    private String oldName="";
    /**
     * True only between a popup choice and the text change that its setText triggers.
     */
    private boolean isZhudongSet=false;
    /**
     * Null until a popup entry is chosen, and cleared again by any edit the user makes.
     */
    private KaoqinUserResult.User curentUser;
    /**
     * Incremented by each search; a response is used only if its captured number still equals this
     * value.
     */
    private int searchSeq=0;
    /**
     * The latest popup, kept so the next search can dismiss it.
     */
    private BasePopWindow namePw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.rygl_depart_kaoqin_query);
        fetchIntent();
        bindViews();
        bindListeners();
        // Runs after bindViews because it fills the pickers that bindViews looks up.
        initDatas();
    }

    private void fetchIntent() {


    }

    private void initDatas(){
        setBaseTitle("考勤查询");

        //相关id
        project_group_id = SpUtils.getInstance(context).getString("project_group_id","");

        Calendar c = Calendar.getInstance();
        currentYear =c.get(Calendar.YEAR);
        currentMonth =c.get(Calendar.MONTH)+1;
        currentDay =c.get(Calendar.DAY_OF_MONTH);
        year=currentYear+"";
        // Builds the years from currentYear - 10 through currentYear, which is eleven entries, so
        // index 10 is the current year.
        for (int i=currentYear-10;i<(currentYear+1);i++){
            years.add(i+"");
        }
        // Zero-pads 1 to 9, so the list reads "01" to "12".
        for (int i = 1; i < 13; i++) {

            if (i < 10) {
                months.add("0" + i);
            } else {
                months.add(i + "");
            }
        }


        jp_year.setData(years);
        jp_year.setSelected(10);


        jp_month.setData(months);
        month = currentMonth+"";
        // Calendar.MONTH is zero-based, so in March it gives index 2, which selects "03".
        jp_month.setSelected(c.get(Calendar.MONTH));



    }

    private void bindListeners() {
        bt_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The query goes ahead only after a popup pick. The month extra is parsed as an
                // integer and turned back into a string, so "03" is sent as "3".
                if(curentUser!=null){
                    //部门查询详情
                    Intent intent = new Intent(context, DepartKaoqinQueryDetailsActivity.class);

                    //id--查询用户的信息
                    intent.putExtra("user_id",curentUser.user_id);
                    //部门名称
                    intent.putExtra("department_name",curentUser.department_name);
                    //用户名称
                    intent.putExtra("user_name",curentUser.name);

                    //年
                    intent.putExtra("year",year);

                    //月
                    intent.putExtra("month",""+Integer.parseInt(month));

                    startActivity(intent);
                }else{
                    ToastUtils.shortgmsg(context,"请先选中人员，才能查询");
                }
            }
        });

        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Skips the search when the trimmed text equals the last seen text, or when the
                // change came from a popup pick, and resets the flag. Otherwise it searches and
                // drops the chosen user. oldName is updated in every case.
                UtilLog.e("tag","afterTextChanged");
                //修改的是呈现的文字内容---排除修改点
                if(oldName.equals(et_name.getText().toString().trim())||isZhudongSet){
                    isZhudongSet=false;
                }else{
                    getName();
                    curentUser=null;
                }
                oldName=et_name.getText().toString().trim();
            }
        });

        //年选择
        jp_year.setOnSelectListener(new JournalPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // The picker reports its text, which is stored as-is and sent as the year extra.
                year = text;
            }
        });

        //月选择
        jp_month.setOnSelectListener(new JournalPickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                month = text;
            }
        });

    }

    private void bindViews() {
        jp_year = (JournalPickerView) findViewById(R.id.journal_year);
        jp_month = (JournalPickerView) findViewById(R.id.journal_month);
        et_name = (EditText) findViewById(R.id.et_name);
        bt_query = (Button) findViewById(R.id.bt_query);
    }

    /**
     * 查询人名字
     * */
    private void getName() {
        // Drops any earlier selection, takes a new sequence number and closes the previous popup
        // before sending the request.
        isZhudongSet=false;
        //数据重置
        curentUser=null;
        final int seq=++searchSeq;
        if(namePw!=null&&namePw.isShowing()){
            namePw.dismiss();
        }
        String token = SpUtils.getInstance(context).get("token",null);

        String url = ConstantUtils.searchAttendanceUsers;
        HttpUtils httpUtils = new HttpUtils();

        RequestParams params = new RequestParams();
        params.addHeader("Authorization",token);

        params.addQueryStringParameter("project_group_id",""+project_group_id);
        // Sends the untrimmed text, while afterTextChanged compares trimmed text.
        params.addQueryStringParameter("key",""+et_name.getText().toString());

        httpUtils.send(HttpRequest.HttpMethod.GET,url,params,new RequestCallBack<String>(){

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed search is only logged, and no popup appears.
                UtilLog.e("tag",msg);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Drops stale replies: after typing "Wa" and then "Wan", the reply for sequence 1
                // arrives while searchSeq is 2, so it is ignored.
                if(seq!=searchSeq){
                    return;
                }
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    UtilLog.e("tag",msg);

                    if (errcode.equals("200")){
                        // Unlike the other endpoints, the msg field itself is parsed as JSON, so
                        // it must hold an object with a users array.
                        KaoqinUserResult kaoqinUserResult = JsonUtils.ToGson(msg,KaoqinUserResult.class);
                        // With no users, no popup is shown; any earlier popup was already closed
                        // in getName.
                        if(kaoqinUserResult.users!=null&&kaoqinUserResult.users.size()>0){
                            List<String> list = new ArrayList<String>();
                            List<View.OnClickListener> listenerList=new ArrayList<>();
                            for(final KaoqinUserResult.User user:kaoqinUserResult.users){
                                list.add(user.name);
                                // Each listener captures its own user, so choosing a row stores
                                // that row's record.
                                listenerList.add(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        curentUser = user;
                                        isZhudongSet=true;
                                        et_name.setText(user.name);
                                    }
                                });
                            }
                            BasePopWindow pw = new BasePopWindow(context,list,null,listenerList,3,0,0);
                            pw.setPWBackground(Color.parseColor("#5a5959"));
                            pw.setTextColor(Color.WHITE);
                            pw.setOutsideTouchable(false);
                            // Remembered so the next search can dismiss it.
                            namePw=pw;
                            pw.showPopupWindow(et_name);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Gson target whose field names match the JSON keys users, name, department_name and user_id.
     */
    class KaoqinUserResult implements Serializable{

        public List<User> users;

        class User implements Serializable{

            public String name;
            public String department_name;
            public String user_id;
        }
    }
}
