package com.mellezo.ejianli.bean;

import java.io.Serializable;

/**
 * 个人信息; GetMeInfoUser is passed between the apply screens as "user_info".
 */
public class GetMeInfo {
	public int errcode;
	public GetMeInfoMsg msg;

	public static class GetMeInfoMsg {
		public GetMeInfoUser user;

		public static class GetMeInfoUser implements Serializable {
			public String name;
			public String unit_name;
			public String title;

			public String getName() {
				return name;
			}

			public String getUnit_name() {
				return unit_name;
			}
		}
	}
}
