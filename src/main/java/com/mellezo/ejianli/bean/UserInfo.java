/*
 * Holds the data of a logged-in user as plain objects: an error code plus a nested MsgEntity,
 * which in turn holds a UnitEntity, an AuthorityEntry, a token string and a UserEntity. None of
 * the classes contain logic. Values are stored and returned exactly as given, with no validation,
 * copying or conversion, so nulls, zeros and duplicates pass straight through. Code that reads a
 * UserInfo walks the chain getMsg() then getUser(), getUnit() or getAuthorization(), and must
 * handle a null at each step, because every reference field starts null until a constructor or
 * setter fills it.
 */
package com.mellezo.ejianli.bean;

/*
 * 登录的用户信息
 */
public class UserInfo {

	/**
	 * Root of the nested data; stays null after the no-argument constructor, so getMsg() can
	 * return null.
	 */
	private MsgEntity msg;
	/**
	 * Plain int that this class never inspects; it is 0 unless set, so a 0 cannot tell a real zero
	 * from a value that was never assigned.
	 */
	private int errcode;

	/**
	 * Leaves msg null and errcode 0; callers filling the object this way must call the setters
	 * before any reader calls getMsg().
	 */
	public UserInfo() {
		super();
	}

	/**
	 * Stores the given references directly, so later changes to the passed MsgEntity are visible
	 * through this UserInfo as well.
	 */
	public UserInfo(MsgEntity msg, int errcode) {
		super();
		this.msg = msg;
		this.errcode = errcode;
	}

	public void setMsg(MsgEntity msg) {
		this.msg = msg;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public MsgEntity getMsg() {
		return msg;
	}

	public int getErrcode() {
		return errcode;
	}

	/**
	 * Groups the four parts of a login result; each is independent, and nothing here checks that
	 * the unit, user and authorization belong together.
	 */
	public static class MsgEntity {

		private UnitEntity unit;// 单位信息


		/**
		 * Permission flags for the user; null until set, and the code gives no default object.
		 */
		private AuthorityEntry authorization;
		/**
		 * Token string kept verbatim; an empty or null value is accepted and returned unchanged.
		 */
		private String token;
		/**
		 * Details of the user; null until set through the constructor or setUser().
		 */
		private UserEntity user;

		public UnitEntity getUnit() {
			return unit;
		}

		public void setUnit(UnitEntity unit) {
			this.unit = unit;
		}

		/**
		 * All four fields stay null; readers must null-check getUser(), getUnit() and
		 * getAuthorization().
		 */
		public MsgEntity() {
			super();
		}

		/**
		 * This constructor sets authorization, token and user but not unit, so getUnit() returns
		 * null until setUnit() is called.
		 */
		public MsgEntity(AuthorityEntry authorization, String token,
				UserEntity user) {
			super();
			this.authorization = authorization;
			this.token = token;
			this.user = user;
		}

		public AuthorityEntry getAuthorization() {
			return authorization;
		}

		public void setAuthorization(AuthorityEntry authorization) {
			this.authorization = authorization;

		}

		public void setToken(String token) {
			this.token = token;
		}

		public void setUser(UserEntity user) {
			this.user = user;
		}

		public String getToken() {
			return token;
		}

		public UserEntity getUser() {
			return user;
		}

		// 用户信息
		public static class UserEntity {

			/**
			 * UserEntity fields are public and also have getters and setters, so a direct field
			 * write and a setter call change the same storage. admin, license2, phone and
			 * signature are declared here, while the rest sit after the methods.
			 */
			public String admin;
			public String license2;
			public String phone;
			public String signature;


			/**
			 * Every int field starts at 0 and every reference field at null; no field is given any
			 * other default.
			 */
			public UserEntity() {
				super();
			}

			/**
			 * Assigns each parameter to the field of the same name in a fixed positional order, so
			 * many adjacent String arguments can be swapped without any compile error. For
			 * example, user_license2 comes before user_license1, and license1 before license2.
			 * admin, phone, signature, unit_type_id and view_all are not parameters, so they keep
			 * their null defaults.
			 */
			public UserEntity(int user_type_id, String sex,
					String identity_code, String identity_card1,
					String identity_card2, int status, String user_license2,
					String user_license1, String identity_document1,
					int unit_id, String identity_document2, String loginid,
					String password, String emid, String title,
					Object update_time, String name, Object create_time,
					String birthdate, int user_id, String unit_name,
					String user_pic, int speciaty, int unit_type, int level,
					String diploma1, String diploma2,
					String title_certificate1, String title_certificate2,
					String punit_id, String punit_name, String gunit_id,
					String gunit_name, String organization_code,
					String responsible_person, String unit_telphone,
					String license1, String license2,
					String safety_production_license1,
					String safety_production_license2,
					String qualification_certificate1,
					String qualification_certificate2, String rejecte_reason) {
				super();
				this.user_type_id = user_type_id;
				this.sex = sex;
				this.identity_code = identity_code;
				this.identity_card1 = identity_card1;
				this.identity_card2 = identity_card2;
				this.status = status;
				this.user_license2 = user_license2;
				this.user_license1 = user_license1;
				this.identity_document1 = identity_document1;
				this.unit_id = unit_id;
				this.identity_document2 = identity_document2;
				this.loginid = loginid;
				this.password = password;
				this.emid = emid;
				this.title = title;
				this.update_time = update_time;
				this.name = name;
				this.create_time = create_time;
				this.birthdate = birthdate;
				this.user_id = user_id;
				this.unit_name = unit_name;
				this.user_pic = user_pic;
				this.speciaty = speciaty;
				this.unit_type = unit_type;
				this.level = level;
				this.diploma1 = diploma1;
				this.diploma2 = diploma2;
				this.title_certificate1 = title_certificate1;
				this.title_certificate2 = title_certificate2;
				this.punit_id = punit_id;
				this.punit_name = punit_name;
				this.gunit_id = gunit_id;
				this.gunit_name = gunit_name;
				this.organization_code = organization_code;
				this.responsible_person = responsible_person;
				this.unit_telphone = unit_telphone;
				this.license1 = license1;
				this.license2 = license2;
				this.safety_production_license1 = safety_production_license1;
				this.safety_production_license2 = safety_production_license2;
				this.qualification_certificate1 = qualification_certificate1;
				this.qualification_certificate2 = qualification_certificate2;
				this.rejecte_reason = rejecte_reason;

			}


			/**
			 * getRejecte_reason and getReject_reason, together with their setters, all read and
			 * write the single field rejecte_reason. Either spelling sees the other's writes:
			 * after setReject_reason("x"), getRejecte_reason() returns "x".
			 */
			public String getRejecte_reason() {
				return rejecte_reason;
			}

			public void setRejecte_reason(String rejecte_reason) {
				this.rejecte_reason = rejecte_reason;
			}





			/**
			 * signature is absent from the long constructor, so it is filled only through this
			 * setter or by a direct field write.
			 */
			public String getSignature() {
				return signature;
			}

			public void setSignature(String signature) {
				this.signature = signature;
			}

			/**
			 * Second accessor pair for rejecte_reason; see the note on getRejecte_reason.
			 */
			public String getReject_reason() {
				return rejecte_reason;
			}

			public void setReject_reason(String rejecte_reason) {
				this.rejecte_reason = rejecte_reason;
			}

			/**
			 * license1 and license2 are separate String fields with no link between them; setting
			 * one leaves the other unchanged.
			 */
			public String getLicense1() {
				return license1;
			}

			public void setLicense1(String license1) {
				this.license1 = license1;
			}



			public String getLicense2() {
				return license2;
			}

			public void setLicense2(String license2) {
				this.license2 = license2;
			}

			/**
			 * The production licence and qualification certificate fields also come in numbered
			 * pairs, stored as independent Strings.
			 */
			public String getSafety_production_license1() {
				return safety_production_license1;
			}

			public void setSafety_production_license1(
					String safety_production_license1) {
				this.safety_production_license1 = safety_production_license1;
			}

			public String getSafety_production_license2() {
				return safety_production_license2;
			}

			public void setSafety_production_license2(
					String safety_production_license2) {
				this.safety_production_license2 = safety_production_license2;
			}

			public String getQualification_certificate1() {
				return qualification_certificate1;
			}

			public void setQualification_certificate1(
					String qualification_certificate1) {
				this.qualification_certificate1 = qualification_certificate1;
			}

			public String getQualification_certificate2() {
				return qualification_certificate2;
			}

			public void setQualification_certificate2(
					String qualification_certificate2) {
				this.qualification_certificate2 = qualification_certificate2;
			}

			/**
			 * Holds whatever text it is given; nothing checks its format or length.
			 */
			public String getOrganization_code() {
				return organization_code;
			}

			public void setOrganization_code(String organization_code) {
				this.organization_code = organization_code;
			}

			public String getResponsible_person() {
				return responsible_person;
			}

			public void setResponsible_person(String responsible_person) {
				this.responsible_person = responsible_person;
			}

			public String getUnit_telphone() {
				return unit_telphone;
			}

			public void setUnit_telphone(String unit_telphone) {
				this.unit_telphone = unit_telphone;
			}

			/**
			 * level is an int and defaults to 0; AuthorityEntry also has its own separate int
			 * level, and the two are never synchronised.
			 */
			public int getLevel() {
				return level;
			}

			public void setLevel(int level) {
				this.level = level;
			}

			public String getDiploma1() {
				return diploma1;
			}

			public void setDiploma1(String diploma1) {
				this.diploma1 = diploma1;
			}

			public String getDiploma2() {
				return diploma2;
			}

			public void setDiploma2(String diploma2) {
				this.diploma2 = diploma2;
			}

			public String getTitle_certificate1() {
				return title_certificate1;
			}

			public void setTitle_certificate1(String title_certificate1) {
				this.title_certificate1 = title_certificate1;
			}

			public String getTitle_certificate2() {
				return title_certificate2;
			}

			public void setTitle_certificate2(String title_certificate2) {
				this.title_certificate2 = title_certificate2;
			}

			/**
			 * punit_id and gunit_id are Strings here, while unit_id is an int, so comparing them
			 * needs an explicit conversion by the caller.
			 */
			public String getPunit_id() {
				return punit_id;
			}

			public void setPunit_id(String punit_id) {
				this.punit_id = punit_id;
			}

			public String getPunit_name() {
				return punit_name;
			}

			public void setPunit_name(String punit_name) {
				this.punit_name = punit_name;
			}

			public String getGunit_id() {
				return gunit_id;
			}

			public void setGunit_id(String gunit_id) {
				this.gunit_id = gunit_id;
			}

			public String getGunit_name() {
				return gunit_name;
			}

			public void setGunit_name(String gunit_name) {
				this.gunit_name = gunit_name;
			}

			/**
			 * unit_type is an int with accessors, while the String field unit_type_id below has
			 * none and is reached only by direct field access.
			 */
			public int getUnit_type() {
				return unit_type;
			}

			public void setUnit_type(int unit_type) {
				this.unit_type = unit_type;
			}

			/**
			 * Setters from here on only assign; there is no range check, so negative ids or
			 * statuses are kept as given.
			 */
			public void setUser_type_id(int user_type_id) {
				this.user_type_id = user_type_id;
			}

			public void setSex(String sex) {
				this.sex = sex;
			}

			public void setIdentity_code(String identity_code) {
				this.identity_code = identity_code;
			}

			public void setIdentity_card1(String identity_card1) {
				this.identity_card1 = identity_card1;
			}

			public void setIdentity_card2(String identity_card2) {
				this.identity_card2 = identity_card2;
			}

			public void setStatus(int status) {
				this.status = status;
			}

			public void setUser_license2(String user_license2) {
				this.user_license2 = user_license2;
			}

			public void setUser_license1(String user_license1) {
				this.user_license1 = user_license1;
			}

			public void setIdentity_document1(String identity_document1) {
				this.identity_document1 = identity_document1;
			}

			/**
			 * unit_id is an int here but a String in UnitEntity, so matching a user to its unit
			 * means converting one side.
			 */
			public void setUnit_id(int unit_id) {
				this.unit_id = unit_id;
			}

			public void setIdentity_document2(String identity_document2) {
				this.identity_document2 = identity_document2;
			}

			public void setLoginid(String loginid) {
				this.loginid = loginid;
			}

			/**
			 * Stores the text as given; this class applies no encoding or transformation to it.
			 */
			public void setPassword(String password) {
				this.password = password;
			}

			public void setEmid(String emid) {
				this.emid = emid;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			/**
			 * update_time and create_time are typed Object, so any value type is accepted, and a
			 * reader must check the runtime type before casting.
			 */
			public void setUpdate_time(Object update_time) {
				this.update_time = update_time;
			}

			public void setName(String name) {
				this.name = name;
			}

			public void setCreate_time(Object create_time) {
				this.create_time = create_time;
			}

			public void setBirthdate(String birthdate) {
				this.birthdate = birthdate;
			}

			public void setUser_id(int user_id) {
				this.user_id = user_id;
			}

			public void setUnit_name(String unit_name) {
				this.unit_name = unit_name;
			}

			public void setUser_pic(String user_pic) {
				this.user_pic = user_pic;
			}

			public void setSpeciaty(int speciaty) {
				this.speciaty = speciaty;
			}

			/**
			 * Getters from here on return the stored value or reference directly; a reference
			 * field returns null if it was never set.
			 */
			public int getUser_type_id() {
				return user_type_id;
			}

			public String getSex() {
				return sex;
			}

			public String getIdentity_code() {
				return identity_code;
			}

			public String getIdentity_card1() {
				return identity_card1;
			}

			public String getIdentity_card2() {
				return identity_card2;
			}

			public int getStatus() {
				return status;
			}

			public String getUser_license2() {
				return user_license2;
			}

			public String getUser_license1() {
				return user_license1;
			}

			public String getIdentity_document1() {
				return identity_document1;
			}

			public int getUnit_id() {
				return unit_id;
			}

			public String getIdentity_document2() {
				return identity_document2;
			}

			public String getLoginid() {
				return loginid;
			}

			public String getPassword() {
				return password;
			}

			public String getEmid() {
				return emid;
			}

			public String getTitle() {
				return title;
			}

			/**
			 * Returns the stored Object as is; its concrete type depends entirely on whoever set
			 * it.
			 */
			public Object getUpdate_time() {
				return update_time;
			}

			public String getName() {
				return name;
			}

			public Object getCreate_time() {
				return create_time;
			}

			public String getBirthdate() {
				return birthdate;
			}

			/**
			 * user_id defaults to 0, so 0 also means that no id was assigned.
			 */
			public int getUser_id() {
				return user_id;
			}

			public String getUnit_name() {
				return unit_name;
			}

			public String getUser_pic() {
				return user_pic;
			}

			public int getSpeciaty() {
				return speciaty;
			}


			/**
			 * Public fields declared after the methods; they are the same storage the accessors
			 * above use.
			 */
			public int user_id;
			public String birthdate;
			public String name;
			public Object create_time;
			public int user_type_id;
			public String sex;
			public String identity_code;
			public String user_license2;

			public String identity_card1;
			public String identity_card2;
			/**
			 * unit_type_id is a String with no getter or setter, unlike the int unit_type_id in
			 * AuthorityEntry.
			 */
			public String unit_type_id;
			public int status;
			public int level;

			/**
			 * view_all has no accessors and is not set by either constructor, so it stays null
			 * unless assigned directly.
			 */
			public String view_all;
			public String user_license1;
			public String identity_document1;
			public int unit_id;
			public String identity_document2;
			public String loginid;
			public String password;
			public String emid;
			public String title;




			/**
			 * update_time is typed Object; see the note on setUpdate_time.
			 */
			public Object update_time;

			public String unit_name;
			public String user_pic;
			public int speciaty;
			public int unit_type;


			public String diploma1;
			public String diploma2;
			public String title_certificate1;
			public String title_certificate2;
			public String punit_id;
			public String punit_name;
			public String gunit_id;
			public String gunit_name;
			public String organization_code;
			public String responsible_person;
			public String unit_telphone;
			public String license1;

			public String safety_production_license1;
			public String safety_production_license2;
			public String qualification_certificate1;
			public String qualification_certificate2;
			/**
			 * rejecte_reason is backed by two accessor spellings; see the note on
			 * getRejecte_reason.
			 */
			public String rejecte_reason;



			/**
			 * Joins a fixed list of fields, from user_type_id through unit_type, as "name=value"
			 * pairs separated by ", ". The later fields (level, diplomas, certificates, licences,
			 * the unit ids and names, rejecte_reason, admin, phone, signature, view_all and
			 * unit_type_id) do not appear. A fresh instance gives "user_type_id=0, sex=null,
			 * identity_code=null, ..." ending with ", unit_type=0", and nulls print as the text
			 * "null".
			 */
			@Override
			public String toString() {
				return "user_type_id=" + user_type_id + ", sex=" + sex
						+ ", identity_code=" + identity_code
						+ ", identity_card1=" + identity_card1
						+ ", identity_card2=" + identity_card2 + ", status="
						+ status + ", user_license2=" + user_license2
						+ ", user_license1=" + user_license1
						+ ", identity_document1=" + identity_document1
						+ ", unit_id=" + unit_id + ", identity_document2="
						+ identity_document2 + ", loginid=" + loginid
						+ ", password=" + password + ", emid=" + emid
						+ ", title=" + title + ", update_time=" + update_time
						+ ", name=" + name + ", create_time=" + create_time
						+ ", birthdate=" + birthdate + ", user_id=" + user_id
						+ ", unit_name=" + unit_name + ", user_pic="
						+ user_pic + ", speciaty=" + speciaty + ", unit_type="
						+ unit_type;
			}

		}

		/**
		 * 权限的实体类
		 *
		 */
		public static class AuthorityEntry {

			/**
			 * Every field is an int with default 0, so an AuthorityEntry built with the
			 * no-argument constructor has all flags at 0. The shown code gives no meaning to any
			 * particular value.
			 */
			private int evaluate;
			private int unit_type_id;
			private int coordination;
			private int invitaion;
			private int log;
			private int project_group;
			private int project_groups;
			private int risk;
			private int select_competitive;
			private int history;
			private int level;
			private int group_units;
			private int design_document;
			private int look_invitation;
			private int general_situation;
			private int event;
			private int meeting;
			private int report;
			private int competitive;
			private int authorization_id;
			private int notice;
			private int task_assign;
			private int accident_treatment;
			private int schedule;
			private int measurement;
			private int add_extra_task;
			private int add_extra_notice;
			private int add_meeting;
			/**
			 * All int fields start at 0; nothing else is initialised.
			 */
			public AuthorityEntry( ) {
				super();
			}
			/**
			 * The last three parameters run add_extra_notice, add_meeting, add_extra_task, which
			 * differs from the field declaration order (add_extra_task, add_extra_notice,
			 * add_meeting). Callers must follow the parameter order. For example, passing ..., 1,
			 * 2, 3 at the end sets add_extra_notice=1, add_meeting=2 and add_extra_task=3.
			 */
			public AuthorityEntry(int evaluate, int unit_type_id,
								  int coordination, int invitaion, int log, int project_group,
								  int project_groups, int risk, int select_competitive,
								  int history, int level, int group_units, int design_document,
								  int look_invitation, int general_situation, int event,
								  int meeting, int report, int competitive, int authorization_id,
								  int notice, int task_assign, int accident_treatment, int schedule,
								  int measurement, int add_extra_notice, int add_meeting, int add_extra_task) {
				super();
				this.evaluate = evaluate;
				this.unit_type_id = unit_type_id;
				this.coordination = coordination;
				this.invitaion = invitaion;
				this.log = log;
				this.project_group = project_group;
				this.project_groups = project_groups;
				this.risk = risk;
				this.select_competitive = select_competitive;
				this.history = history;
				this.level = level;
				this.group_units = group_units;
				this.design_document = design_document;
				this.look_invitation = look_invitation;
				this.general_situation = general_situation;
				this.event = event;
				this.meeting = meeting;
				this.report = report;
				this.competitive = competitive;
				this.authorization_id = authorization_id;
				this.notice = notice;
				this.task_assign = task_assign;
				this.accident_treatment = accident_treatment;
				this.schedule = schedule;
				this.measurement = measurement;
				this.add_extra_task=add_extra_task;
				this.add_extra_notice=add_extra_notice;
				this.add_meeting=add_meeting;
			}
			/**
			 * add_extra_notice, add_meeting and add_extra_task are set through the constructor or
			 * these accessors; they are not included in toString().
			 */
			public int getAdd_extra_notice() {
				return add_extra_notice;
			}
			public void setAdd_extra_notice(int add_extra_notice) {
				this.add_extra_notice = add_extra_notice;
			}
			public int getAdd_meeting() {
				return add_meeting;
			}
			public void setAdd_meeting(int add_meeting) {
				this.add_meeting = add_meeting;
			}
			public int getAdd_extra_task() {
				return add_extra_task;
			}

			public void setAdd_extra_task(int add_extra_task) {
				this.add_extra_task = add_extra_task;
			}

			/**
			 * Plain int accessors with no range check; any int, including negatives, is stored and
			 * returned unchanged.
			 */
			public int getAccident_treatment() {
				return accident_treatment;
			}
			public void setAccident_treatment(int accident_treatment) {
				this.accident_treatment = accident_treatment;
			}
			public int getSchedule() {
				return schedule;
			}
			public void setSchedule(int schedule) {
				this.schedule = schedule;
			}
			public int getMeasurement() {
				return measurement;
			}
			public void setMeasurement(int measurement) {
				this.measurement = measurement;
			}
			public int getEvaluate() {
				return evaluate;
			}
			public void setEvaluate(int evaluate) {
				this.evaluate = evaluate;
			}
			public int getUnit_type_id() {
				return unit_type_id;
			}
			public void setUnit_type_id(int unit_type_id) {
				this.unit_type_id = unit_type_id;
			}
			public int getCoordination() {
				return coordination;
			}
			public void setCoordination(int coordination) {
				this.coordination = coordination;
			}
			public int getInvitaion() {
				return invitaion;
			}
			public void setInvitaion(int invitaion) {
				this.invitaion = invitaion;
			}
			public int getLog() {
				return log;
			}
			public void setLog(int log) {
				this.log = log;
			}
			public int getProject_group() {
				return project_group;
			}
			public void setProject_group(int project_group) {
				this.project_group = project_group;
			}
			public int getProject_groups() {
				return project_groups;
			}
			public void setProject_groups(int project_groups) {
				this.project_groups = project_groups;
			}
			public int getRisk() {
				return risk;
			}
			public void setRisk(int risk) {
				this.risk = risk;
			}
			public int getSelect_competitive() {
				return select_competitive;
			}
			public void setSelect_competitive(int select_competitive) {
				this.select_competitive = select_competitive;
			}
			public int getHistory() {
				return history;
			}
			public void setHistory(int history) {
				this.history = history;
			}
			/**
			 * This level is separate from UserEntity.level; updating one does not affect the
			 * other.
			 */
			public int getLevel() {
				return level;
			}
			public void setLevel(int level) {
				this.level = level;
			}
			public int getGroup_units() {
				return group_units;
			}
			public void setGroup_units(int group_units) {
				this.group_units = group_units;
			}
			public int getDesign_document() {
				return design_document;
			}
			public void setDesign_document(int design_document) {
				this.design_document = design_document;
			}
			public int getLook_invitation() {
				return look_invitation;
			}
			public void setLook_invitation(int look_invitation) {
				this.look_invitation = look_invitation;
			}
			public int getGeneral_situation() {
				return general_situation;
			}
			public void setGeneral_situation(int general_situation) {
				this.general_situation = general_situation;
			}
			public int getEvent() {
				return event;
			}
			public void setEvent(int event) {
				this.event = event;
			}
			public int getMeeting() {
				return meeting;
			}
			public void setMeeting(int meeting) {
				this.meeting = meeting;
			}
			public int getReport() {
				return report;
			}
			public void setReport(int report) {
				this.report = report;
			}
			public int getCompetitive() {
				return competitive;
			}
			public void setCompetitive(int competitive) {
				this.competitive = competitive;
			}
			/**
			 * authorization_id is set only through the constructor or this setter and defaults to
			 * 0.
			 */
			public int getAuthorization_id() {
				return authorization_id;
			}
			public void setAuthorization_id(int authorization_id) {
				this.authorization_id = authorization_id;
			}
			public int getNotice() {
				return notice;
			}
			public void setNotice(int notice) {
				this.notice = notice;
			}
			public int getTask_assign() {
				return task_assign;
			}
			public void setTask_assign(int task_assign) {
				this.task_assign = task_assign;
			}
			/**
			 * Prints every field from evaluate through measurement inside "AuthorityEntry [...]"
			 * but leaves out the three add_ fields. A fresh instance prints "AuthorityEntry
			 * [evaluate=0, unit_type_id=0, ... measurement=0]".
			 */
			@Override
			public String toString() {
				return "AuthorityEntry [evaluate=" + evaluate
						+ ", unit_type_id=" + unit_type_id + ", coordination="
						+ coordination + ", invitaion=" + invitaion + ", log="
						+ log + ", project_group=" + project_group
						+ ", project_groups=" + project_groups + ", risk="
						+ risk + ", select_competitive=" + select_competitive
						+ ", history=" + history + ", level=" + level
						+ ", group_units=" + group_units + ", design_document="
						+ design_document + ", look_invitation="
						+ look_invitation + ", general_situation="
						+ general_situation + ", event=" + event
						+ ", meeting=" + meeting + ", report=" + report
						+ ", competitive=" + competitive
						+ ", authorization_id=" + authorization_id
						+ ", notice=" + notice + ", task_assign=" + task_assign
						+ ", accident_treatment=" + accident_treatment
						+ ", schedule=" + schedule + ", measurement="
						+ measurement + "]";
			}


		}

		/**
		 * 单位信息
		 *
		 */
		public static class UnitEntity {
			/**
			 * Every UnitEntity field is a String, including ids, counts, scores and times, so
			 * numeric or date values stay as text and any arithmetic or comparison needs parsing
			 * by the caller. The class has only the implicit no-argument constructor, so all
			 * fields start null.
			 */
			private String is_root;
			private String scale;
			private String p_name;
			private String desc;// 单位描述
			private String organization_code;// 组织机构代码
			private String img;// 图片
			private String identity_document1;// 身份证正面照
			/**
			 * unit_id is a String here and an int in UserEntity, so the two types differ when
			 * matching a unit to a user.
			 */
			private String unit_id;// 单位id
			private String identity_document2;
			/**
			 * pp_unit_id, pp_type and pp_name are independent Strings with no link to p_unit_id,
			 * p_type or p_name.
			 */
			private String pp_unit_id;
			private String license2;
			private String type;// 类型

			private String rejecte_reason;// 拒绝理由
			private String license1;// 营业执照照片，可能不止一张
			/**
			 * p_unit_id and parent_unit_id carry the same existing description but are separate
			 * fields; setting one leaves the other null or unchanged.
			 */
			private String p_unit_id; // 上级单位id
			private String qualification_certificate1;// 资质证明,可能不止一张
			private String qualification_certificate2;// 资质证明,可能不止一张
			private String unit_telphone;// 单位联系电话
			private String pp_type;
			private String pp_name;
			private String name;// 单位名称
			/**
			 * A String id, while UserEntity.user_id is an int.
			 */
			private String user_id;// 法人用户id

			private String responsible_person;
			/**
			 * appraise_count and appraise_score are kept as text; a null or empty value is not
			 * turned into 0.
			 */
			private String appraise_count;
			private String user_telphone;
			private String website;// 单位网址
			private String auditing_status;// 审核状态
			private String safety_production_license2;
			private String audited_by;

			private String safety_production_license1;
			private String create_time;
			private String appraise_score;
			/**
			 * Separate from p_unit_id; see the note there.
			 */
			private String parent_unit_id;// 上级单位id


			private String audited_time;// 审核时间
			private String p_type;

			/**
			 * UnitEntity setters only assign the given String, so null, empty and duplicate values
			 * are all stored without checks.
			 */
			public void setIs_root(String is_root) {
				this.is_root = is_root;
			}

			public void setScale(String scale) {
				this.scale = scale;
			}

			public void setP_name(String p_name) {
				this.p_name = p_name;
			}

			public void setDesc(String desc) {
				this.desc = desc;
			}

			public void setOrganization_code(String organization_code) {
				this.organization_code = organization_code;
			}

			public void setImg(String img) {
				this.img = img;
			}

			public void setIdentity_document1(String identity_document1) {
				this.identity_document1 = identity_document1;
			}

			public void setUnit_id(String unit_id) {
				this.unit_id = unit_id;
			}

			public void setIdentity_document2(String identity_document2) {
				this.identity_document2 = identity_document2;
			}

			public void setPp_unit_id(String pp_unit_id) {
				this.pp_unit_id = pp_unit_id;
			}

			public void setLicense2(String license2) {
				this.license2 = license2;
			}

			public void setType(String type) {
				this.type = type;
			}

			public void setRejecte_reason(String rejecte_reason) {
				this.rejecte_reason = rejecte_reason;
			}

			public void setLicense1(String license1) {
				this.license1 = license1;
			}

			public void setP_unit_id(String p_unit_id) {
				this.p_unit_id = p_unit_id;
			}

			public void setQualification_certificate1(String qualification_certificate1) {
				this.qualification_certificate1 = qualification_certificate1;
			}

			/**
			 * Stored as raw text; no date parsing or format check happens here.
			 */
			public void setAudited_time(String audited_time) {
				this.audited_time = audited_time;
			}

			public void setQualification_certificate2(String qualification_certificate2) {
				this.qualification_certificate2 = qualification_certificate2;
			}

			public void setUnit_telphone(String unit_telphone) {
				this.unit_telphone = unit_telphone;
			}

			public void setPp_type(String pp_type) {
				this.pp_type = pp_type;
			}

			public void setPp_name(String pp_name) {
				this.pp_name = pp_name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public void setUser_id(String user_id) {
				this.user_id = user_id;
			}

			public void setResponsible_person(String responsible_person) {
				this.responsible_person = responsible_person;
			}

			public void setAppraise_count(String appraise_count) {
				this.appraise_count = appraise_count;
			}

			public void setUser_telphone(String user_telphone) {
				this.user_telphone = user_telphone;
			}

			public void setWebsite(String website) {
				this.website = website;
			}

			/**
			 * auditing_status is free text; this class does not restrict it to any set of values.
			 */
			public void setAuditing_status(String auditing_status) {
				this.auditing_status = auditing_status;
			}

			public void setSafety_production_license2(String safety_production_license2) {
				this.safety_production_license2 = safety_production_license2;
			}

			public void setAudited_by(String audited_by) {
				this.audited_by = audited_by;
			}

			public void setSafety_production_license1(String safety_production_license1) {
				this.safety_production_license1 = safety_production_license1;
			}

			public void setCreate_time(String create_time) {
				this.create_time = create_time;
			}

			public void setAppraise_score(String appraise_score) {
				this.appraise_score = appraise_score;
			}

			public void setParent_unit_id(String parent_unit_id) {
				this.parent_unit_id = parent_unit_id;
			}

			public void setP_type(String p_type) {
				this.p_type = p_type;
			}

			/**
			 * UnitEntity getters return the stored String directly, or null for any field never
			 * set.
			 */
			public String getIs_root() {
				return is_root;
			}

			public String getScale() {
				return scale;
			}

			public String getP_name() {
				return p_name;
			}

			public String getDesc() {
				return desc;
			}

			public String getOrganization_code() {
				return organization_code;
			}

			public String getImg() {
				return img;
			}

			public String getIdentity_document1() {
				return identity_document1;
			}

			public String getUnit_id() {
				return unit_id;
			}

			public String getIdentity_document2() {
				return identity_document2;
			}

			public String getPp_unit_id() {
				return pp_unit_id;
			}

			public String getLicense2() {
				return license2;
			}

			public String getType() {
				return type;
			}

			public String getRejecte_reason() {
				return rejecte_reason;
			}

			public String getLicense1() {
				return license1;
			}

			/**
			 * Reads only p_unit_id; a value stored via setParent_unit_id is not returned here.
			 */
			public String getP_unit_id() {
				return p_unit_id;
			}

			public String getQualification_certificate1() {
				return qualification_certificate1;
			}

			public String getAudited_time() {
				return audited_time;
			}

			public String getQualification_certificate2() {
				return qualification_certificate2;
			}

			public String getUnit_telphone() {
				return unit_telphone;
			}

			public String getPp_type() {
				return pp_type;
			}

			public String getPp_name() {
				return pp_name;
			}

			public String getName() {
				return name;
			}

			public String getUser_id() {
				return user_id;
			}

			public String getResponsible_person() {
				return responsible_person;
			}

			public String getAppraise_count() {
				return appraise_count;
			}

			public String getUser_telphone() {
				return user_telphone;
			}

			public String getWebsite() {
				return website;
			}

			public String getAuditing_status() {
				return auditing_status;
			}

			public String getSafety_production_license2() {
				return safety_production_license2;
			}

			public String getAudited_by() {
				return audited_by;
			}

			public String getSafety_production_license1() {
				return safety_production_license1;
			}

			public String getCreate_time() {
				return create_time;
			}

			public String getAppraise_score() {
				return appraise_score;
			}

			/**
			 * Reads only parent_unit_id; it is independent of getP_unit_id().
			 */
			public String getParent_unit_id() {
				return parent_unit_id;
			}

			/**
			 * Last accessor; p_type is independent of type and pp_type.
			 */
			public String getP_type() {
				return p_type;
			}
		}

	}
}
