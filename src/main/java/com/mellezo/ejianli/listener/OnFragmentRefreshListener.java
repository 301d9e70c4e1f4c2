/*
 * Callback through which a fragment is asked to reload its data.
 */
package com.mellezo.ejianli.listener;

import java.util.List;

/**
 * 
 * @structure:fragment刷新接口
 */
public interface OnFragmentRefreshListener {
	void onRefreshFragment(List<Object> list);
}
