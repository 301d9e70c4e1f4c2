/*
 * Serializable record of a cached scene template, holding template, project, address, content and
 * user fields, with findKey annotated by DataBaseFindKey.
 */
package com.mellezo.ejianli.ui.siteManagement;

import com.mellezo.ejianli.utils.DataBaseFindKey;

import java.io.Serializable;

@SuppressWarnings("serial")
public class AddTelmplateCaChe implements Serializable {
	
	@DataBaseFindKey
	public String	findKey;
	public String	scene_template_id;
	public String	local_id;
	public String	user_id;
	public String	project_id;
	public String	project_group_id;
	public String	template_name;
	public String	project_name;
	public String	address;
	public String	content;
	public String	bao_id;
	public String	user_name;
	
}
