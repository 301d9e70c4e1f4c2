/*
 * Serializable cached record that BaoActivity reads by project_group_id, keeping the entries whose
 * user_id matches.
 */
package com.mellezo.ejianli.ui.siteManagement;

import com.mellezo.ejianli.utils.DataBaseFindKey;

import java.io.Serializable;

@SuppressWarnings("serial")
public class BaoCaChe implements Serializable {
	
	@DataBaseFindKey
	public String findKey;
	
	public String	user_name;
	public String	bao_id;
	public String	project_group_id;
	public String	user_id;
}
