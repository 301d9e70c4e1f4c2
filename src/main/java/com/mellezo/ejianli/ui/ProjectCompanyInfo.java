/*
 * Collects a three-level company choice (group, then a city company under it, then a project
 * company under that) plus one of fourteen user-type codes, 801 to 814, and hands the code and the
 * project company id to UserRegisteredActivity. Each company EditText has a TextWatcher that
 * resets that level's id to "0" on every edit and queries the server. The results appear in a
 * dropdown PopupWindow, and tapping a row writes the name and id back. The city and project
 * watchers list children of the parent level's id when one is set, and otherwise search by
 * keyword.
 */
package com.mellezo.ejianli.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mellezo.R;
import com.mellezo.ejianli.bean.FindUnits;
import com.mellezo.ejianli.bean.UserInfo;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.UserTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so one onClick handles the Next button, the register
 * link and all fourteen user-type labels.
 */
public class ProjectCompanyInfo extends BaseActivity implements
		android.view.View.OnClickListener {
	/**
	 * Filled by ViewUtils.inject in onCreate; every view field stays null until then, so nothing
	 * may touch these views earlier.
	 */
	@ViewInject(R.id.ll_registed_title)
	private LinearLayout ll_registed_title;

	@ViewInject(R.id.tv_registered)
	private TextView tv_registered;

	@ViewInject(R.id.tv_regist_company)
	private TextView tv_regist_company;

	@ViewInject(R.id.btn_next)
	private Button btn_next;

	@ViewInject(R.id.ll_user_info)
	private LinearLayout ll_user_info;

	/**
	 * Fourteen user-type labels; each pairs with the iv_ mark of the same suffix, which
	 * chooseUserType and onClick make visible when that type is picked.
	 */
	@ViewInject(R.id.tv_zjl_project)
	private TextView tv_zjl_project;

	@ViewInject(R.id.tv_fz_project)
	private TextView tv_fz_project;

	@ViewInject(R.id.tv_xmzg_project)
	private TextView tv_xmzg_project;

	@ViewInject(R.id.tv_xmsjzg_project)
	private TextView tv_xmsjzg_project;

	@ViewInject(R.id.tv_xmszzg_project)
	private TextView tv_xmszzg_project;

	@ViewInject(R.id.tv_xmqqzg_project)
	private TextView tv_xmqqzg_project;

	@ViewInject(R.id.tv_gcbjl_project)
	private TextView tv_gcbjl_project;

	@ViewInject(R.id.tv_gcbzggcs_project)
	private TextView tv_gcbzggcs_project;

	@ViewInject(R.id.tv_hyysbjl_project)
	private TextView tv_hyysbjl_project;

	@ViewInject(R.id.tv_yszg_project)
	private TextView tv_yszg_project;

	@ViewInject(R.id.tv_htzg_project)
	private TextView tv_htzg_project;

	@ViewInject(R.id.tv_yxy_project)
	private TextView tv_yxy_project;

	@ViewInject(R.id.tv_zly_project)
	private TextView tv_zly_project;

	@ViewInject(R.id.tv_gcs)
	private TextView tv_gcs;

	/**
	 * Selection marks; clearUserType hides all of them before one is shown, so at most one is
	 * visible at a time.
	 */
	@ViewInject(R.id.iv_zjl_project)
	private ImageView iv_zjl_project;

	@ViewInject(R.id.iv_fz_project)
	private ImageView iv_fz_project;

	@ViewInject(R.id.iv_xmzg_project)
	private ImageView iv_xmzg_project;

	@ViewInject(R.id.iv_xmsjzg_project)
	private ImageView iv_xmsjzg_project;

	@ViewInject(R.id.iv_xmszzg_project)
	private ImageView iv_xmszzg_project;

	@ViewInject(R.id.iv_xmqqzg_project)
	private ImageView iv_xmqqzg_project;

	@ViewInject(R.id.iv_gcs)
	private ImageView iv_gcs;

	@ViewInject(R.id.iv_gcbjl_project)
	private ImageView iv_gcbjl_project;

	@ViewInject(R.id.iv_gcbzggcs_project)
	private ImageView iv_gcbzggcs_project;

	@ViewInject(R.id.iv_hyysbjl_project)
	private ImageView iv_hyysbjl_project;

	@ViewInject(R.id.iv_yszg_project)
	private ImageView iv_yszg_project;

	@ViewInject(R.id.iv_htzg_project)
	private ImageView iv_htzg_project;

	@ViewInject(R.id.iv_yxy_project)
	private ImageView iv_yxy_project;

	@ViewInject(R.id.iv_zly_project)
	private ImageView iv_zly_project;

	/**
	 * One search field per company level; each edit runs that field's watcher and sends a server
	 * query.
	 */
	@ViewInject(R.id.et_city_company)
	private EditText et_city_company;

	@ViewInject(R.id.et_project_company)
	private EditText et_project_company;

	@ViewInject(R.id.et_group_company)
	private EditText et_group_company;

	/**
	 * Result lists for the group, city and project searches; each is cleared and refilled in place
	 * on a successful response, and the adapter built afterwards wraps the same list object.
	 */
	List<FindUnits.MsgEntity.UnitsEntity> units = new ArrayList<FindUnits.MsgEntity.UnitsEntity>();
	List<FindUnits.MsgEntity.UnitsEntity> unitsCity = new ArrayList<FindUnits.MsgEntity.UnitsEntity>();
	List<FindUnits.MsgEntity.UnitsEntity> unitsProject = new ArrayList<FindUnits.MsgEntity.UnitsEntity>();
	/**
	 * Adapters, list views and popups for the three dropdowns; a watcher sets its popup to null
	 * after dismissing it, so the next response builds a fresh one.
	 */
	private MyAdapater myAdapater;
	private MyAdapaterCity myAdapaterCity;
	private MyAdapaterProject myAdapaterProject;
	private ListView listView;
	private ListView listViewCity;
	private ListView listViewProject;
	private PopupWindow pw;
	private PopupWindow pwCity;
	private PopupWindow pwProject;

	/**
	 * Name last picked from each dropdown; a response whose field text still equals it does not
	 * reopen the dropdown, which keeps it closed right after a pick.
	 */
	private String groupName;
	private String cityName;
	private String projectName;
	/**
	 * Ids of the picked units as strings; "0" means none picked, and on "0" the city and project
	 * watchers switch from child lookup to keyword search.
	 */
	private String groupCompanyId = "0";
	private String cityCompanyId = "0";
	private String projectCompanyId = "0";

	/**
	 * Value of the stored "status" key, set by fetchIntent; only "2" makes initData prefill from
	 * the saved user.
	 */
	private String status;

	/**
	 * Order matters: inject fills the view fields used by initClick and initData, fetchIntent sets
	 * status before initData checks it, and the watchers are attached before initData calls
	 * setText, so that prefill also fires projectWatcher.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_project_company_info);
		setBaseTitle("公司信息填写");
		ViewUtils.inject(this, this);
		fetchIntent();
		initClick();
		initData();
	}

	/**
	 * Dismisses any popup still showing before the activity goes away, so no popup window outlives
	 * the window it is anchored to.
	 */
	@Override
	protected void onDestroy() {
		if (pw != null && pw.isShowing()) {
			pw.dismiss();
		}
		if (pwCity != null && pwCity.isShowing()) {
			pwCity.dismiss();
		}
		if (pwProject != null && pwProject.isShowing()) {
			pwProject.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * With status "2", prefills from the saved user. Level 10 shows only the user's unit name and
	 * hides the Next button and the user-type block. Other levels prefill the project company and
	 * the user type only when the user's unit type, turned into a string, equals the stored
	 * companyType. For example, unit type 8 matches a stored "8".
	 */
	private void initData() {
		if (status != null && status.equals("2")) {
			UserInfo.MsgEntity.UserEntity user = UserTools.getUser(getApplicationContext());
			if (user.getLevel() == 10) {
				UserInfo.MsgEntity.UnitEntity unit = UserTools.getUnit(getApplicationContext());
				et_project_company.setText(unit.getName());
				btn_next.setVisibility(View.INVISIBLE);
				ll_user_info.setVisibility(View.INVISIBLE);
			} else {
				String unitType = (user.getUnit_type()) + "";
				String curUnitType = SpUtils.getInstance(getApplicationContext())
						.getString("companyType", null);
				if (unitType != null && unitType.equals(curUnitType)) {
					et_project_company.setText(user.getUnit_name());
					// Assigned after setText because that setText runs projectWatcher, which
					// resets projectCompanyId to "0"; swapping the two lines would lose the id.
					projectCompanyId = user.getUnit_id()+"";
					// Stored in the field before chooseUserType, which highlights the matching
					// label, or clears the field again if the code is not one of 801 to 814.
					userType = user.getUser_type_id()+"";
					chooseUserType(userType);
				}
			}
		}
	}

	/**
	 * Chosen user-type code as a string from "801" to "814", or null while no valid type is
	 * chosen; btn_next will not continue while it is null.
	 */
	private String userType;

	/**
	 * Maps a code to its label and mark; for example, "806" lights tv_xmszzg_project and
	 * iv_xmszzg_project. This mapping must match the one in onClick, which sets the same codes
	 * from taps. The parameter shadows the field, so the else branch writes this.userType
	 * explicitly. An unknown code nulls the field but leaves the current highlight untouched, and
	 * a null argument would throw on equals.
	 */
	private void chooseUserType(String userType) {
		if (userType.equals("801")) {
			clearUserType();
			tv_zjl_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_zjl_project.setVisibility(View.VISIBLE);
		} else if (userType.equals("802")) {
			clearUserType();
			tv_fz_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_fz_project.setVisibility(View.VISIBLE);
		} else if (userType.equals("803")) {
			clearUserType();
			tv_xmzg_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_xmzg_project.setVisibility(View.VISIBLE);
		} else if (userType.equals("804")) {
			clearUserType();
			tv_xmsjzg_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_xmsjzg_project.setVisibility(View.VISIBLE);
		} else if (userType.equals("805")) {
			clearUserType();
			tv_xmqqzg_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_xmqqzg_project.setVisibility(View.VISIBLE);
		} else if (userType.equals("806")) {
			clearUserType();
			tv_xmszzg_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_xmszzg_project.setVisibility(View.VISIBLE);
		} else if (userType.equals("807")) {
			clearUserType();
			tv_gcbjl_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_gcbjl_project.setVisibility(View.VISIBLE);
		} else if (userType.equals("808")) {
			clearUserType();
			tv_gcbzggcs_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_gcbzggcs_project.setVisibility(View.VISIBLE);
		} else if (userType.equals("809")) {
			clearUserType();
			tv_hyysbjl_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_hyysbjl_project.setVisibility(View.VISIBLE);
		} else if (userType.equals("810")) {
			clearUserType();
			tv_yszg_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_yszg_project.setVisibility(View.VISIBLE);
		} else if (userType.equals("811")) {
			clearUserType();
			tv_htzg_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_htzg_project.setVisibility(View.VISIBLE);
		} else if (userType.equals("812")) {
			clearUserType();
			tv_gcs.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_gcs.setVisibility(View.VISIBLE);
		} else if (userType.equals("813")) {
			clearUserType();
			tv_yxy_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_yxy_project.setVisibility(View.VISIBLE);
		} else if (userType.equals("814")) {
			clearUserType();
			tv_zly_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_zly_project.setVisibility(View.VISIBLE);
		} else {
			this.userType = null;
		}
	}

	/**
	 * Reads status from SpUtils preferences rather than from the Intent, with null as the default;
	 * initData treats null as no prefill.
	 */
	private void fetchIntent() {
		status = SpUtils.getInstance(getApplicationContext()).get("status",
				null);
	}

	/**
	 * Routes all fourteen labels, the Next button and the register link to this activity's
	 * onClick, and attaches one watcher per company field; must run after ViewUtils.inject.
	 */
	private void initClick() {
		tv_regist_company.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		tv_zjl_project.setOnClickListener(this);
		tv_fz_project.setOnClickListener(this);
		tv_xmzg_project.setOnClickListener(this);
		tv_xmsjzg_project.setOnClickListener(this);
		tv_xmqqzg_project.setOnClickListener(this);
		tv_xmszzg_project.setOnClickListener(this);
		tv_gcbjl_project.setOnClickListener(this);
		tv_gcbzggcs_project.setOnClickListener(this);
		tv_hyysbjl_project.setOnClickListener(this);
		tv_yszg_project.setOnClickListener(this);
		tv_htzg_project.setOnClickListener(this);
		tv_yxy_project.setOnClickListener(this);
		tv_zly_project.setOnClickListener(this);
		tv_gcs.setOnClickListener(this);
		et_group_company.addTextChangedListener(groCityWatcher);
		et_city_company.addTextChangedListener(cityWatcher);
		et_project_company.addTextChangedListener(projectWatcher);

	}

	/**
	 * Calls BaseActivity's onClick first, then handles this screen's own ids.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_next:
			if (userType == null) {
				Toast.makeText(getApplicationContext(), "请先选择用户类型",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// These three values are stored and handed to the next screen. major is always "0"
			// when coming from this screen.
			SpUtils.getInstance(getApplicationContext()).save("userType", userType); 
			SpUtils.getInstance(getApplicationContext()).save("companyId", projectCompanyId);
			SpUtils.getInstance(getApplicationContext()).save("major", "0");
			// unit_id carries projectCompanyId, which is still "0" if no project company was
			// picked or if the field was edited after a pick.
			startActivity(new Intent(ProjectCompanyInfo.this,
					UserRegisteredActivity.class).putExtra("user_type_id", userType)
					.putExtra("unit_id", projectCompanyId).putExtra("speciaty", "0"));
			break;
		case R.id.tv_regist_company:
			Intent intent2 = new Intent(ProjectCompanyInfo.this,
					CompanyRegistedActivity.class);
			// cityCompanyId is "0" when no city company is picked, and the new company is then
			// sent with parent "0".
			intent2.putExtra("parent_unit_id", cityCompanyId);
			// It is a project company (type 8) under that city company.
			intent2.putExtra("unit_type_id", "8");
			// Only a non-empty field prefills the registration form's name.
			if (!et_project_company.getText().toString().isEmpty()) {
				intent2.putExtra("unit_name", et_project_company.getText()
						.toString());
			}
			startActivity(intent2);
			break;
		// Each label case below resets every label, highlights the tapped one and records its
		// code. The codes match chooseUserType, though the cases are not in code order: here 806
		// comes before 805.
		case R.id.tv_zjl_project:
			clearUserType();
			tv_zjl_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_zjl_project.setVisibility(View.VISIBLE);
			userType = "801";
			break;
		case R.id.tv_fz_project:
			clearUserType();
			tv_fz_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_fz_project.setVisibility(View.VISIBLE);
			userType = "802";
			break;
		case R.id.tv_xmzg_project:
			clearUserType();
			tv_xmzg_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_xmzg_project.setVisibility(View.VISIBLE);
			userType = "803";
			break;
		case R.id.tv_xmsjzg_project:
			clearUserType();
			tv_xmsjzg_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_xmsjzg_project.setVisibility(View.VISIBLE);
			userType = "804";
			break;
		case R.id.tv_xmszzg_project:
			clearUserType();
			tv_xmszzg_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_xmszzg_project.setVisibility(View.VISIBLE);
			userType = "806";
			break;
		case R.id.tv_xmqqzg_project:
			clearUserType();
			tv_xmqqzg_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_xmqqzg_project.setVisibility(View.VISIBLE);
			userType = "805";
			break;
		case R.id.tv_gcbzggcs_project:
			clearUserType();
			tv_gcbzggcs_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_gcbzggcs_project.setVisibility(View.VISIBLE);
			userType = "808";
			break;
		case R.id.tv_gcbjl_project:
			clearUserType();
			tv_gcbjl_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_gcbjl_project.setVisibility(View.VISIBLE);
			userType = "807";
			break;
		case R.id.tv_yszg_project:
			clearUserType();
			tv_yszg_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_yszg_project.setVisibility(View.VISIBLE);
			userType = "810";
			break;
		case R.id.tv_hyysbjl_project:
			clearUserType();
			tv_hyysbjl_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_hyysbjl_project.setVisibility(View.VISIBLE);
			userType = "809";
			break;
		case R.id.tv_htzg_project:
			clearUserType();
			tv_htzg_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_htzg_project.setVisibility(View.VISIBLE);
			userType = "811";
			break;
		case R.id.tv_zly_project:
			clearUserType();
			tv_zly_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_zly_project.setVisibility(View.VISIBLE);
			userType = "814";
			break;
		case R.id.tv_yxy_project:
			clearUserType();
			tv_yxy_project.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_yxy_project.setVisibility(View.VISIBLE);
			userType = "813";
			break;
		case R.id.tv_gcs:
			clearUserType();
			tv_gcs.setTextColor(getResources().getColor(
					R.color.title_pressed_red));
			iv_gcs.setVisibility(View.VISIBLE);
			userType = "812";
			break;
		default:
			break;
		}
	}

	/**
	 * Returns all fourteen labels to the normal color and hides every mark; it leaves the userType
	 * field alone, so callers set that themselves.
	 */
	private void clearUserType() {
		tv_zjl_project.setTextColor(getResources().getColor(
				R.color.bottom_font_color));
		tv_fz_project.setTextColor(getResources().getColor(
				R.color.bottom_font_color));
		tv_xmzg_project.setTextColor(getResources().getColor(
				R.color.bottom_font_color));
		tv_xmsjzg_project.setTextColor(getResources().getColor(
				R.color.bottom_font_color));
		tv_xmqqzg_project.setTextColor(getResources().getColor(
				R.color.bottom_font_color));
		tv_xmszzg_project.setTextColor(getResources().getColor(
				R.color.bottom_font_color));
		tv_gcbjl_project.setTextColor(getResources().getColor(
				R.color.bottom_font_color));
		tv_gcbzggcs_project.setTextColor(getResources().getColor(
				R.color.bottom_font_color));
		tv_hyysbjl_project.setTextColor(getResources().getColor(
				R.color.bottom_font_color));
		tv_yszg_project.setTextColor(getResources().getColor(
				R.color.bottom_font_color));
		tv_htzg_project.setTextColor(getResources().getColor(
				R.color.bottom_font_color));
		tv_yxy_project.setTextColor(getResources().getColor(
				R.color.bottom_font_color));
		tv_zly_project.setTextColor(getResources().getColor(
				R.color.bottom_font_color));
		tv_gcs.setTextColor(getResources()
				.getColor(R.color.bottom_font_color));

		iv_zjl_project.setVisibility(View.INVISIBLE);
		iv_fz_project.setVisibility(View.INVISIBLE);
		iv_xmzg_project.setVisibility(View.INVISIBLE);
		iv_xmsjzg_project.setVisibility(View.INVISIBLE);
		iv_xmqqzg_project.setVisibility(View.INVISIBLE);
		iv_xmszzg_project.setVisibility(View.INVISIBLE);
		iv_gcbjl_project.setVisibility(View.INVISIBLE);
		iv_gcbzggcs_project.setVisibility(View.INVISIBLE);
		iv_hyysbjl_project.setVisibility(View.INVISIBLE);
		iv_yszg_project.setVisibility(View.INVISIBLE);
		iv_htzg_project.setVisibility(View.INVISIBLE);
		iv_yxy_project.setVisibility(View.INVISIBLE);
		iv_zly_project.setVisibility(View.INVISIBLE);
		iv_gcs.setVisibility(View.INVISIBLE);
	}

	// 项目公司输入监听
	private TextWatcher projectWatcher = new TextWatcher() {
		// Any edit drops the picked project id, including a setText from a dropdown row or from
		// initData. An empty city field also drops the city id, so the project search then falls
		// back to keyword search.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			projectCompanyId = "0";
			if (et_city_company.getText().toString().equals("")) {
				cityCompanyId = "0";
			}
			// The callbacks read this field when they run, so they fill whichever ListView the
			// latest keystroke created.
			listViewProject = new ListView(ProjectCompanyInfo.this);
			// With a picked city company, lists that company's project companies instead of
			// searching by the typed text.
			if (!cityCompanyId.equals("0")) {
				// Closing and nulling a showing popup makes the response build a new popup around
				// the new ListView.
				if (pwProject != null && pwProject.isShowing()) {
					pwProject.dismiss();
					pwProject = null;
				}
				SpUtils.getInstance(getApplicationContext())
						.get("companyType", "0").toString();
				HttpUtils httpUtils = new HttpUtils();
				// 按所选城市公司查询其下属项目公司
				String urlChild = ConstantUtils.search_url_child_company + "/"
						+ "8" + "/" + cityCompanyId;
				// The URL is the child-company endpoint plus type 8 and the parent id; for
				// example, city id "35" gives ".../8/35". No key is sent, so the typed text does
				// not narrow this list.
				httpUtils.send(HttpRequest.HttpMethod.GET, urlChild,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								// Logs the exception and shows the library's message string as a
								// toast.
								Log.e("TAG", arg0.toString());
								Toast.makeText(getApplicationContext(),
										arg1.toString(), Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								// The body must be JSON with errcode and msg; errcode 200 means
								// success, and any other code shows msg as a toast. A
								// JSONException is only printed, leaving the old list and popup in
								// place.
								try {
									JSONObject jsonObject = new JSONObject(
											arg0.result);
									Log.e("TAG", arg0.result);
									String errcode = jsonObject
											.getString("errcode");
									String msgg = jsonObject.getString("msg");
									int errorCode = Integer.parseInt(errcode);
									if (errorCode == 200) {
										FindUnits findUnits = JsonUtils.ToGson(
												arg0.result, FindUnits.class);

										// Cleared and refilled in place, so the adapter created
										// next shares this list with any earlier adapter.
										unitsProject.clear();
										unitsProject.addAll(findUnits.getMsg()
												.getUnits());

										listViewProject
												.setBackgroundResource(R.drawable.listview_background);
										myAdapaterProject = new MyAdapaterProject(
												unitsProject);
										myAdapaterProject
												.notifyDataSetChanged();
										listViewProject
												.setAdapter(myAdapaterProject);
										// An empty child list opens no dropdown in this branch.
										if (unitsProject.size() > 0) {
											if (pwProject == null) {
												// Built only when absent. The width copies
												// et_group_company's current width, and the height
												// is a fifth of the screen height: a 1920 px tall
												// screen gives 384 px.
												pwProject = new PopupWindow(
														ProjectCompanyInfo.this);
												pwProject
														.setWidth(et_group_company
																.getWidth());
												DisplayMetrics dm = new DisplayMetrics();
												getWindowManager()
														.getDefaultDisplay()
														.getMetrics(dm);
												int screenWidth = dm.widthPixels;
												int screenHeight = dm.heightPixels;
												pwProject
														.setHeight(screenHeight / 5);
												pwProject
														.setContentView(listViewProject);
												// The background drawable is set together with
												// setOutsideTouchable so that a touch outside the
												// popup closes it, and setFocusable(false) lets the
												// EditText keep receiving typing.
												pwProject
														.setBackgroundDrawable(new BitmapDrawable());
												pwProject.setFocusable(false);
												pwProject
														.setOutsideTouchable(true);
											}

											// Shows the dropdown for an empty field, or for text
											// that differs from the last picked name; right after
											// a row tap the text equals projectName, so the list
											// stays closed.
											if (!et_project_company.getText()
													.toString().isEmpty()) {
												if (!et_project_company
														.getText().toString()
														.equals(projectName))
													pwProject
															.showAsDropDown(
																	et_project_company,
																	0, 0);
											} else {
												pwProject.showAsDropDown(
														et_project_company, 0, 0);
											}
										}
									} else {
										Toast.makeText(
												getApplicationContext(), msgg,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			} else {
				// Keyword-search branch, used when no city company is picked; a showing popup is
				// closed and dropped the same way.
				if (pwProject != null && pwProject.isShowing()) {
					pwProject.dismiss();
					pwProject = null;
				}
				// 请求网络,搜索数据
				String trim = et_project_company.getText().toString().trim();
				SpUtils.getInstance(getApplicationContext())
						.get("companyType", null);
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				// Searches type 8 with the trimmed text as key, asking for page 1 with 20 per
				// page; a blank field sends no key.
				params.addQueryStringParameter("type", "8");
				if (!trim.isEmpty()) {
					params.addQueryStringParameter("key", trim);
				}
				params.addQueryStringParameter("pageIndex", "1");
				params.addQueryStringParameter("pageSize", "20");
				httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.findUnits, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								Log.e("TAG", arg0.toString());
								Toast.makeText(getApplicationContext(),
										arg1.toString(), Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								try {
									JSONObject jsonObject = new JSONObject(
											arg0.result);
									String errcode = jsonObject
											.getString("errcode");
									String msgg = jsonObject.getString("msg");
									int errorCode = Integer.parseInt(errcode);
									if (errorCode == 200) {
										FindUnits findUnits = JsonUtils.ToGson(
												arg0.result, FindUnits.class);

										unitsProject.clear();
										unitsProject.addAll(findUnits.getMsg()
												.getUnits());

										listViewProject
												.setBackgroundResource(R.drawable.listview_background);
										myAdapaterProject = new MyAdapaterProject(
												unitsProject);
										myAdapaterProject
												.notifyDataSetChanged();
										listViewProject
												.setAdapter(myAdapaterProject);
										// Unlike the child-lookup branch, this branch opens the
										// dropdown even when the result list is empty.
										if (pwProject == null) {
											pwProject = new PopupWindow(
													ProjectCompanyInfo.this);
											// Here the width copies et_project_company instead of
											// the group field.
											pwProject
													.setWidth(et_project_company
															.getWidth());
											DisplayMetrics dm = new DisplayMetrics();
											getWindowManager()
													.getDefaultDisplay()
													.getMetrics(dm);
											int screenWidth = dm.widthPixels;
											int screenHeight = dm.heightPixels;
											pwProject
													.setHeight(screenHeight / 5);
											pwProject
													.setContentView(listViewProject);
											pwProject
													.setBackgroundDrawable(new BitmapDrawable());
											pwProject.setFocusable(false);
											pwProject.setOutsideTouchable(true);
										}
										if (!et_project_company.getText()
												.toString().isEmpty()) {
											if (!et_project_company.getText()
													.toString()
													.equals(projectName))
												pwProject
														.showAsDropDown(
																et_project_company,
																0, 0);
										} else {
											pwProject.showAsDropDown(
													et_project_company, 0, 0);
										}
									} else {
										Toast.makeText(
												getApplicationContext(), msgg,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	// 城市公司输入监听
	private TextWatcher cityWatcher = new TextWatcher() {

		// Mirrors projectWatcher one level up. Edits drop the city id, and an empty group field
		// drops the group id. A picked group lists its type 7 children; otherwise a keyword search
		// of type 7 runs.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			cityCompanyId = "0";
			if (et_group_company.getText().toString().equals("")) {
				groupCompanyId = "0";
			}
			listViewCity = new ListView(ProjectCompanyInfo.this);
			if (!groupCompanyId.equals("0")) {
				if (pwCity != null && pwCity.isShowing()) {
					pwCity.dismiss();
					pwCity = null;
				}
				SpUtils.getInstance(getApplicationContext())
						.get("companyType", "0").toString();
				HttpUtils httpUtils = new HttpUtils();
				// 按所选集团公司查询其下属城市公司
				String urlChild = ConstantUtils.search_url_child_company + "/"
						+ "7" + "/" + groupCompanyId;
				// Child lookup under the picked group; for example, group id "12" gives
				// ".../7/12". The typed city text is not sent.
				httpUtils.send(HttpRequest.HttpMethod.GET, urlChild,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								Log.e("TAG", arg0.toString());
								Toast.makeText(getApplicationContext(),
										arg1.toString(), Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								try {
									JSONObject jsonObject = new JSONObject(
											arg0.result);
									Log.e("TAG", arg0.result);
									String errcode = jsonObject
											.getString("errcode");
									String msgg = jsonObject.getString("msg");
									int errorCode = Integer.parseInt(errcode);
									if (errorCode == 200) {
										FindUnits findUnits = JsonUtils.ToGson(
												arg0.result, FindUnits.class);

										unitsCity.clear();
										unitsCity.addAll(findUnits.getMsg()
												.getUnits());

										listViewCity
												.setBackgroundResource(R.drawable.listview_background);
										myAdapaterCity = new MyAdapaterCity(
												unitsCity);
										myAdapaterCity.notifyDataSetChanged();
										listViewCity.setAdapter(myAdapaterCity);
										// An empty child list opens no dropdown here.
										if (unitsCity.size() > 0) {
											if (pwCity == null) {
												pwCity = new PopupWindow(
														ProjectCompanyInfo.this);
												// The city popup takes its width from the group
												// field, in this branch and in the keyword branch.
												pwCity.setWidth(et_group_company
														.getWidth());
												DisplayMetrics dm = new DisplayMetrics();
												getWindowManager()
														.getDefaultDisplay()
														.getMetrics(dm);
												int screenWidth = dm.widthPixels;
												int screenHeight = dm.heightPixels;
												pwCity.setHeight(screenHeight / 5);
												pwCity.setContentView(listViewCity);
												pwCity.setBackgroundDrawable(new BitmapDrawable());
												pwCity.setFocusable(false);
												pwCity.setOutsideTouchable(true);
											}
											// Same rule as the other dropdowns: the list reopens
											// unless the field text equals cityName, the last
											// picked city.
											if (!et_city_company.getText()
													.toString().isEmpty()) {
												if (!et_city_company.getText()
														.toString()
														.equals(cityName))
													pwCity.showAsDropDown(et_city_company,0, 0);
											} else {
												pwCity.showAsDropDown(et_city_company, 0, 0);
											}
										}
									} else {
										Toast.makeText(
												getApplicationContext(), msgg,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			} else {
				// Keyword-search branch, used when no group company is picked.
				if (pwCity != null && pwCity.isShowing()) {
					pwCity.dismiss();
					pwCity = null;
				}
				String trim = et_city_company.getText().toString().trim();
				SpUtils.getInstance(getApplicationContext())
						.get("companyType", null);
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				// Searches type 7 with the trimmed text as key, asking for page 1 with 20 per
				// page; blank text sends no key.
				params.addQueryStringParameter("type", "7");
				if (!trim.isEmpty()) {
					params.addQueryStringParameter("key", trim);
				}
				params.addQueryStringParameter("pageIndex", "1");
				params.addQueryStringParameter("pageSize", "20");
				httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.findUnits, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								Log.e("TAG", arg0.toString());
								Toast.makeText(getApplicationContext(),
										arg1.toString(), Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								try {
									JSONObject jsonObject = new JSONObject(
											arg0.result);
									String errcode = jsonObject
											.getString("errcode");
									String msgg = jsonObject.getString("msg");
									int errorCode = Integer.parseInt(errcode);
									if (errorCode == 200) {
										FindUnits findUnits = JsonUtils.ToGson(
												arg0.result, FindUnits.class);

										unitsCity.clear();
										unitsCity.addAll(findUnits.getMsg()
												.getUnits());
										// A second new ListView is made inside the callback, and
										// that one receives the adapter.
										listViewCity = new ListView(
												ProjectCompanyInfo.this);
										listViewCity
												.setBackgroundResource(R.drawable.listview_background);
										myAdapaterCity = new MyAdapaterCity(
												unitsCity);
										myAdapaterCity.notifyDataSetChanged();
										listViewCity.setAdapter(myAdapaterCity);

										// This branch opens the dropdown even when the city search
										// returns nothing.
										if (pwCity == null) {
											pwCity = new PopupWindow(
													ProjectCompanyInfo.this);
											pwCity.setWidth(et_group_company
													.getWidth());
											DisplayMetrics dm = new DisplayMetrics();
											getWindowManager()
													.getDefaultDisplay()
													.getMetrics(dm);
											int screenWidth = dm.widthPixels;
											int screenHeight = dm.heightPixels;
											pwCity.setHeight(screenHeight / 5);
											pwCity.setContentView(listViewCity);
											pwCity.setBackgroundDrawable(new BitmapDrawable());
											pwCity.setFocusable(false);
											pwCity.setOutsideTouchable(true);
										}
										if (!et_city_company.getText()
												.toString().isEmpty()) {
											if (!et_city_company.getText()
													.toString()
													.equals(cityName))
												pwCity.showAsDropDown(
														et_city_company, 0, 0);
										} else {
											pwCity.showAsDropDown(
													et_city_company, 0, 0);
										}
									} else {
										Toast.makeText(
												getApplicationContext(), msgg,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	// 集团公司输入监听
	private TextWatcher groCityWatcher = new TextWatcher() {

		// Top level, with no parent to look under. Each edit drops the group id, closes a showing
		// dropdown and runs a keyword search of type 1. It does not touch the city or project
		// fields or their ids.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			groupCompanyId = "0";
			if (pw != null && pw.isShowing()) {
				pw.dismiss();
				pw = null;
			}
			listView = new ListView(ProjectCompanyInfo.this);
			// 请求网络,搜索数据
			String trim = et_group_company.getText().toString().trim();

			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			// Searches type 1, asking for page 1 with 20 per page; a field left blank after
			// trimming sends no key.
			params.addQueryStringParameter("type", "1");
			if (!trim.isEmpty()) {
				params.addQueryStringParameter("key", trim);
			}
			params.addQueryStringParameter("pageIndex", "1");
			params.addQueryStringParameter("pageSize", "20");
			httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.findUnits, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Log.e("TAG", arg0.toString());
							Toast.makeText(getApplicationContext(),
									arg1.toString(), Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject jsonObject = new JSONObject(
										arg0.result);
								String errcode = jsonObject
										.getString("errcode");
								String msgg = jsonObject.getString("msg");
								int errorCode = Integer.parseInt(errcode);
								// On errcode 200 the list is refilled; any other code only shows
								// msg as a toast.
								if (errorCode == 200) {
									FindUnits findUnits = JsonUtils.ToGson(
											arg0.result, FindUnits.class);

									units.clear();
									units.addAll(findUnits.getMsg().getUnits());
									listView.setBackgroundResource(R.drawable.listview_background);
									myAdapater = new MyAdapater(units);
									myAdapater.notifyDataSetChanged();
									listView.setAdapter(myAdapater);
									// Empty results open no group dropdown.
									if (units.size() > 0) {
										if (pw == null) {
											pw = new PopupWindow(
													ProjectCompanyInfo.this);
											pw.setWidth(et_group_company
													.getWidth());
											DisplayMetrics dm = new DisplayMetrics();
											getWindowManager()
													.getDefaultDisplay()
													.getMetrics(dm);
											int screenWidth = dm.widthPixels;
											int screenHeight = dm.heightPixels;
											pw.setHeight(screenHeight / 5);
											pw.setContentView(listView);
											pw.setBackgroundDrawable(new BitmapDrawable());
											pw.setFocusable(false);
											pw.setOutsideTouchable(true);
										}
										// Reopens unless the field text equals groupName, which is
										// the case right after a row tap.
										if (!et_group_company.getText()
												.toString().isEmpty()) {
											if (!et_group_company.getText()
													.toString()
													.equals(groupName))
												pw.showAsDropDown(
														et_group_company, 0, 0);
										} else {
											pw.showAsDropDown(
													et_group_company, 0, 0);
										}
									}
								} else {
									Toast.makeText(getApplicationContext(),
											msgg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Row adapter for the group dropdown; each row is an item_search layout with a single
	 * TextView. getItem returns null and getItemId returns 0 because a click listener on each
	 * row's TextView handles selection, not the ListView.
	 */
	class MyAdapater extends BaseAdapter {

		List<FindUnits.MsgEntity.UnitsEntity> units;

		public MyAdapater(List<FindUnits.MsgEntity.UnitsEntity> units) {
			this.units = units;
		}

		@Override
		public int getCount() {
			return units.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			ViewHolder holder;
			// Reuses a recycled row and reads its ViewHolder from the tag. New rows inflate
			// item_search and store the holder, so findViewById runs once per row view.
			if (null != convertView) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(ProjectCompanyInfo.this,
						R.layout.item_search, null);
				holder = new ViewHolder();
				holder.tv_msg = (TextView) view.findViewById(R.id.tv_msg);
				view.setTag(holder);
			}
			final String msgItem = units.get(position).getName();
			final int msgId = units.get(position).getUnit_id();
			holder.tv_msg.setText(msgItem);
			// The listener is replaced on every bind, so a recycled row always picks the unit at
			// its current position.
			holder.tv_msg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// setText runs groCityWatcher at once, which zeroes groupCompanyId and closes
					// the showing popup. The name and id are stored afterwards so they survive,
					// and the matching name keeps the follow-up search from reopening the
					// dropdown.
					et_group_company.setText(msgItem);
					groupName = msgItem;
					groupCompanyId = Integer.toString(msgId);
				}
			});
			return view;
		}

	}

	/**
	 * City dropdown adapter, built the same way as the group adapter.
	 */
	class MyAdapaterCity extends BaseAdapter {

		List<FindUnits.MsgEntity.UnitsEntity> units;

		public MyAdapaterCity(List<FindUnits.MsgEntity.UnitsEntity> units) {
			this.units = units;
		}

		@Override
		public int getCount() {
			return units.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (null != convertView) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(ProjectCompanyInfo.this,
						R.layout.item_search, null);
				holder = new ViewHolder();
				holder.tv_msg = (TextView) view.findViewById(R.id.tv_msg);
				view.setTag(holder);
			}
			final String msgItem = units.get(position).getName();
			final int msgId = units.get(position).getUnit_id();
			holder.tv_msg.setText(msgItem);
			holder.tv_msg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same ordering as the group row: setText triggers cityWatcher, which zeroes
					// cityCompanyId and closes the popup, and only then is the id stored.
					et_city_company.setText(msgItem);
					cityName = msgItem;
					cityCompanyId = Integer.toString(msgId);
				}
			});
			return view;
		}

	}

	/**
	 * Project dropdown adapter, built the same way as the group adapter.
	 */
	class MyAdapaterProject extends BaseAdapter {

		List<FindUnits.MsgEntity.UnitsEntity> units;

		public MyAdapaterProject(List<FindUnits.MsgEntity.UnitsEntity> units) {
			this.units = units;
		}

		@Override
		public int getCount() {
			return units.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (null != convertView) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(ProjectCompanyInfo.this,
						R.layout.item_search, null);
				holder = new ViewHolder();
				holder.tv_msg = (TextView) view.findViewById(R.id.tv_msg);
				view.setTag(holder);
			}
			final String msgItem = units.get(position).getName();
			final int msgId = units.get(position).getUnit_id();
			holder.tv_msg.setText(msgItem);
			holder.tv_msg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// setText triggers projectWatcher, which zeroes projectCompanyId, before the
					// picked id is stored; Next then sends this id.
					et_project_company.setText(msgItem);
					projectName = msgItem;
					projectCompanyId = Integer.toString(msgId);
				}

			});
			return view;
		}

	}

	/**
	 * Caches a row's TextView; it is static, so it holds no reference to the activity.
	 */
	static class ViewHolder {
		TextView tv_msg;
	}

}
