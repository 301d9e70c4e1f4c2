/*
 * Holds a response in three nested levels: ComInfo carries an int errcode and a ComMsg, ComMsg
 * wraps exactly one UnitsEntity, and UnitsEntity holds the flat unit fields. Every level has a
 * no-argument constructor and setters, so an instance can be created empty and then filled field
 * by field, for example by a binder that matches the snake_case field names to keys. No method
 * checks or derives a value, so a missing value leaves a String field null and an int field 0.
 */
package com.mellezo.ejianli.bean;

/**
 * 公司基本信息BEAN
 */
public class ComInfo {
	/**
	 * An int defaults to 0 when it is never set, so an absent errcode cannot be told apart from an
	 * explicit 0.
	 */
	private int errcode;
	private ComMsg msg;
	public ComInfo() {
		super();
	}
	/**
	 * Stores the given ComMsg reference as is, so the caller and this object share the same
	 * instance.
	 */
	public ComInfo(int errcode,ComMsg msg) {
		super();
		this.errcode = errcode;
		this.msg = msg;
	}
	public int getErrcode() {
		return errcode;
	}
	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}
	public ComMsg getMsg() {
		return msg;
	}
	public void setMsg(ComMsg msg) {
		this.msg = msg;
	}
	@Override
	public String toString() {
		return "ComInfo [errcode=" + errcode + ", msg=" + msg + "]";
	}
	
	/**
	 * Static nesting lets a ComMsg be created without an enclosing ComInfo instance, which the
	 * no-argument construction path needs.
	 */
	public static class ComMsg {
		private UnitsEntity unit;

		public ComMsg() {
		}

		public ComMsg(UnitsEntity unit) {
			this.unit = unit;
		}

		@Override
		public String toString() {
			return "ComMsg [unit=" + unit + "]";
		}

		public UnitsEntity getUnit() {
			return unit;
		}

		public void setUnit(UnitsEntity unit) {
			this.unit = unit;
		}

		/**
		 * Has the same fields as ComUnit plus website, but the two types share no supertype, so
		 * moving values between them means copying field by field.
		 */
		public static class UnitsEntity {
			private String website;
			private String scale;
			private String responsible_person;
			private String p_name;
			private String desc;
			/**
			 * auditing_status, unit_id and type are ints and read 0 when unset, while the other
			 * fields are Strings and read null.
			 */
			private int auditing_status;
			private String img;
			private int unit_id;
			private String pp_unit_id;
			private int type;
			private String p_unit_id;
			private String unit_telphone;
			private String pp_type;
			private String pp_name;
			private String name;
			private String user_id;
			private String p_type;
			public String getWebsite() {
				return website;
			}
			public void setWebsite(String website) {
				this.website = website;
			}
			public String getScale() {
				return scale;
			}
			public void setScale(String scale) {
				this.scale = scale;
			}
			public String getResponsible_person() {
				return responsible_person;
			}
			public void setResponsible_person(String responsible_person) {
				this.responsible_person = responsible_person;
			}
			public String getP_name() {
				return p_name;
			}
			public void setP_name(String p_name) {
				this.p_name = p_name;
			}
			public String getDesc() {
				return desc;
			}
			public void setDesc(String desc) {
				this.desc = desc;
			}
			public int getAuditing_status() {
				return auditing_status;
			}
			public void setAuditing_status(int auditing_status) {
				this.auditing_status = auditing_status;
			}
			public String getImg() {
				return img;
			}
			public void setImg(String img) {
				this.img = img;
			}
			public int getUnit_id() {
				return unit_id;
			}
			public void setUnit_id(int unit_id) {
				this.unit_id = unit_id;
			}
			public String getPp_unit_id() {
				return pp_unit_id;
			}
			public void setPp_unit_id(String pp_unit_id) {
				this.pp_unit_id = pp_unit_id;
			}
			public int getType() {
				return type;
			}
			public void setType(int type) {
				this.type = type;
			}
			public String getP_unit_id() {
				return p_unit_id;
			}
			public void setP_unit_id(String p_unit_id) {
				this.p_unit_id = p_unit_id;
			}
			public String getUnit_telphone() {
				return unit_telphone;
			}
			public void setUnit_telphone(String unit_telphone) {
				this.unit_telphone = unit_telphone;
			}
			public String getPp_type() {
				return pp_type;
			}
			public void setPp_type(String pp_type) {
				this.pp_type = pp_type;
			}
			public String getPp_name() {
				return pp_name;
			}
			public void setPp_name(String pp_name) {
				this.pp_name = pp_name;
			}
			public String getName() {
				return name;
			}
			public void setName(String name) {
				this.name = name;
			}
			public String getUser_id() {
				return user_id;
			}
			public void setUser_id(String user_id) {
				this.user_id = user_id;
			}
			public String getP_type() {
				return p_type;
			}
			public void setP_type(String p_type) {
				this.p_type = p_type;
			}
			/**
			 * Sets every field except website, which stays null until setWebsite is called.
			 * Parameters follow field declaration order, and many adjacent ones are Strings, so
			 * swapping, say, p_name and desc still compiles but stores the wrong values.
			 */
			public UnitsEntity(String scale,
					String responsible_person, String p_name, String desc,
					int auditing_status, String img, int unit_id,
					String pp_unit_id, int type, String p_unit_id,
					String unit_telphone, String pp_type, String pp_name,
					String name, String user_id, String p_type) {
				super();
				this.scale = scale;
				this.responsible_person = responsible_person;
				this.p_name = p_name;
				this.desc = desc;
				this.auditing_status = auditing_status;
				this.img = img;
				this.unit_id = unit_id;
				this.pp_unit_id = pp_unit_id;
				this.type = type;
				this.p_unit_id = p_unit_id;
				this.unit_telphone = unit_telphone;
				this.pp_type = pp_type;
				this.pp_name = pp_name;
				this.name = name;
				this.user_id = user_id;
				this.p_type = p_type;
			}
			public UnitsEntity() {
				super();
			}
			@Override
			public String toString() {
				// Omits website and has no class-name prefix, so for equal values it yields
				// exactly the same text as ComUnit.toString.
				return "scale=" + scale + ", responsible_person="
						+ responsible_person + ", p_name=" + p_name
						+ ", desc=" + desc + ", auditing_status="
						+ auditing_status + ", img=" + img + ", unit_id="
						+ unit_id + ", pp_unit_id=" + pp_unit_id + ", type="
						+ type + ", p_unit_id=" + p_unit_id
						+ ", unit_telphone=" + unit_telphone + ", pp_type="
						+ pp_type + ", pp_name=" + pp_name + ", name=" + name
						+ ", user_id=" + user_id + ", p_type=" + p_type;
			}
			
		}
	}
}
