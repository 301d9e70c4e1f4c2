/*
 * Shows one page of a paged contact list fetched over HTTP for the unit type passed in as an
 * argument, with an optional search key, inside an XListView. Tapping a row opens a bottom popup
 * offering to call or text that contact's phone number. The search, refresh, reload and load-more
 * handlers all share pageIndex, key and items with getData: page 1 replaces the list and rebuilds
 * the adapter, and any later page is appended. initView must read the stored token and group id
 * and bind the views before the first getData, because the request and its callbacks use both.
 */
package com.mellezo.ejianli.ui.dynamicmanagement;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.BaseListAdapter;
import com.mellezo.ejianli.fragment.BaseFragment;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressFragment extends BaseFragment {
	private View view;
	private TextView tv_no_data_base_xlistview;
	private String token;
	private String project_group_id;
	private MyAdapter myAdapter;
	/**
	 * Replaced by the server's list whenever page 1 arrives; later pages are appended to it before
	 * notifyDataSetChanged, so its size counts every loaded record.
	 */
	private List<ContactsInfo.Contact> items = new ArrayList<ContactsInfo.Contact>();
	private ContactsInfo contactsInfo;
	private int pageSize = 20;
	/**
	 * One-based; the value 1 means "start over", so it drives both the loading indicator and
	 * whether results replace or extend items.
	 */
	private int pageIndex = 1;
	private XListView xlv_base;
	private String type;
	private EditText et_address;
	private TextView tv_search;
	private String key;
	/**
	 * Also puts type into the arguments bundle, because a fragment recreated by the system goes
	 * through the no-argument constructor below and only the arguments survive.
	 */
	public AddressFragment(String type) {
		this.type = type;
		Bundle arguments = new Bundle();
		arguments.putString("type", type);
		setArguments(arguments);
	}

	public AddressFragment() {
	}

	@Override
	public View initView() {
		// Read back from the arguments rather than trusting the field, so a recreated instance
		// still sends the right unit_type.
		type = getArguments().getString("type");
		view = createViewLoad(R.layout.activity_address, R.id.rl_head,
				R.id.xlv_base);
		fetchIntent();
		bindView();
		initData();
		getData();
		bindListener();
		return view;
	}

	private void bindListener() {
		tv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The key is kept in a field, so later refreshes and load-more pages stay filtered
				// by the same text until the next search.
				key = et_address.getText().toString();
				pageIndex = 1;
				getData();
			}
		});
		xlv_base.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				pageIndex = 1;
				getData();
			}

			@Override
			public void onLoadMore() {
				// Incremented before the fetch: after page 1 this requests page 2, whose contacts
				// are appended in getData.
				pageIndex++;
				getData();
			}

		});

		xlv_base.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final ContactsInfo.Contact  data = (ContactsInfo.Contact) parent.getItemAtPosition(position);
				showPopupWindow(data);
			}
			
		});
	}

	/**
	 * The popup is full width and focusable, anchored to the bottom of the fragment's root view;
	 * the screen is dimmed to 0.2 alpha while it shows, and the dismiss listener restores alpha 1.
	 */
	private void showPopupWindow(final ContactsInfo.Contact data) {
		View parentView = this.view;
		View view = View.inflate(context, R.layout.call_or_send_message, null);
		final PopupWindow popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// Any background drawable, even one with a null bitmap, is what lets outside touches
		// dismiss a PopupWindow on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		Util.setScreenAlpha(getActivity(), 0.2f);
		 popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
		        @Override  
		        public void onDismiss() {  
		        	Util.setScreenAlpha(getActivity(), 1f);
		        }  
		      });
		
		TextView tv_call = (TextView) view.findViewById(R.id.tv_call);
		TextView tv_send = (TextView) view.findViewById(R.id.tv_send);
		tv_call.setText("\u62e8\u53f7\u81f3" + data.phone);
		tv_send.setText("\u53d1\u9001\u6d88\u606f\u81f3" + data.phone);
		tv_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens for a null or empty number. ACTION_CALL dials straight away and
				// needs the CALL_PHONE permission.
				if(!StringUtil.isNullOrEmpty(data.phone)){
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + data.phone));
					startActivity(intent);
				}
			}
		});
		tv_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!StringUtil.isNullOrEmpty(data.phone)){
					// The smsto: URI opens a messaging app with the recipient already filled in.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + data.phone));
					startActivity(intent);
				}
			}
		});
		
	}

	/**
	 * Filled from the response's msg string; totalRecorder is compared with items.size() to decide
	 * whether more pages remain.
	 */
	class ContactsInfo {
		 int totalPage;
		int totalRecorder;
		 int curPage;
		List<Contact> contacts;
		
		class Contact {
			int contacts_id;
			int project_group_id;
			String name;
			String unit;
			String title;
			String phone;
		}
	}

	@Override
	public void onReloadClick() {
		super.onReloadClick();
		pageIndex=1;
		getData();
	}

	private void getData() {
		// Only a fresh first-page load shows the loading state, so load-more keeps the current
		// list visible.
		if(pageIndex == 1){
			loadStart();
		}
		String url = ConstantUtils.getContacts;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("authorization", token);
		params.addQueryStringParameter("project_group_id", project_group_id);
		params.addQueryStringParameter("unit_type", type);
		params.addQueryStringParameter("pageIndex", "" + pageIndex);
		params.addQueryStringParameter("pageSize", "" + pageSize);
		// The key parameter is left out when the key is null or empty, which asks for the
		// unfiltered list.
		if(!StringUtil.isNullOrEmpty(key)){
			params.addQueryStringParameter("key", key);
		}
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadSuccess();
				xlv_base.stopRefresh();
				UtilLog.e("TAG", "responseInfo=" + responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// errcode is compared as the string "200"; on success msg holds the JSON
					// payload, and otherwise it holds text shown as a toast.
					String errcode = jsonObject.getString("errcode");
					String msg = jsonObject.getString("msg");
					if (errcode.equals("200")) {
						if (!StringUtil.isNullOrEmpty(msg)) {
							contactsInfo = JsonUtils.ToGson(msg,ContactsInfo.class);
							if(contactsInfo.contacts!= null && contactsInfo.contacts.size()>0){
								// Page 1 swaps in a new list and a new adapter; later pages append
								// to the existing list.
								if(pageIndex==1){
									items = contactsInfo.contacts;
									myAdapter = new MyAdapter(context, items);
									xlv_base.setAdapter(myAdapter);
								} else {
									items.addAll(contactsInfo.contacts);
									myAdapter.notifyDataSetChanged();
								}
								// stop paging once every record has been loaded
								if(items.size() == contactsInfo.totalRecorder){
									// Example with 45 records at 20 per page: the size reaches 20,
									// then 40, then 45 on the third page, and only then is
									// load-more switched off.
									xlv_base.setPullLoadEnable(false);
								}else{
									xlv_base.setPullLoadEnable(true);
								}
							}else{
								// An empty contacts list on any page, load-more pages included,
								// switches to the no-data state.
								loadNoData();
							}
						}else{
							loadNoData();
						}
					}else{
						ToastUtils.shortgmsg(context, msg.toString());
						loadNoData();
					}
				} catch (JSONException e) {
					// A malformed response is only printed; the view stays in the state set by
					// loadSuccess.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request ends any pending load-more and shows the no-network state.
				xlv_base.stopLoadMore();
				xlv_base.setPullLoadFinish();
				loadNonet();
			}
		});
	}

	private void bindView() {
		tv_no_data_base_xlistview =(TextView) view.findViewById(R.id.tv_no_data_base_xlistview);
		tv_search = (TextView) view.findViewById(R.id.tv_search);
		et_address = (EditText) view.findViewById(R.id.et_address);
		xlv_base = (XListView) view.findViewById(R.id.xlv_base);
		// The list shows this text view whenever its adapter has no rows.
		xlv_base.setEmptyView(tv_no_data_base_xlistview);
	}

	private void fetchIntent() {
		// Both values are read from the shared preferences helper and default to null when absent.
		token = SpUtils.getInstance(context).getString("token", null);
		project_group_id = SpUtils.getInstance(context).getString(
				"project_group_id", null);
	}

	class MyAdapter extends BaseListAdapter<ContactsInfo.Contact> {
		ViewHolder viewHolder = null;

		public MyAdapter(Context context, List<ContactsInfo.Contact> list) {
			super(context, list);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated and its holder stored in the tag; a recycled view reuses
			// that holder, so findViewById runs once per row view.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_address, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tv_position = (TextView) convertView
						.findViewById(R.id.tv_position);
				viewHolder.tv_unit = (TextView) convertView
						.findViewById(R.id.tv_unit);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ContactsInfo.Contact item = (ContactsInfo.Contact) getItem(position);
			viewHolder.tv_name.setText(item.name);
			viewHolder.tv_unit.setText(item.unit);
			viewHolder.tv_position.setText(item.title);
			return convertView;
		}

		class ViewHolder {
			TextView tv_name, tv_position, tv_unit;
		}
	}
}
