/*
 * Maps a paged search for units: errcode plus a MsgEntity holding totalRecorder, curPage,
 * totalPage and a List of UnitsEntity rows that carry only a name and a unit_id. No class declares
 * a constructor, so instances start empty and are filled through setters.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

public class FindUnits {
	private int errcode;
	private MsgEntity msg;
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

	public static class MsgEntity {
		private int totalRecorder;
		private int curPage;
		private int totalPage;
		private List<UnitsEntity> units;
		public void setTotalRecorder(int totalRecorder) {
			this.totalRecorder = totalRecorder;
		}
		public void setCurPage(int curPage) {
			this.curPage = curPage;
		}
		public void setTotalPage(int totalPage) {
			this.totalPage = totalPage;
		}
		public void setUnits(List<UnitsEntity> units) {
			this.units = units;
		}
		public int getTotalRecorder() {
			return totalRecorder;
		}
		public int getCurPage() {
			return curPage;
		}
		public int getTotalPage() {
			return totalPage;
		}
		/**
		 * Returns the stored list itself, or null if setUnits was never called.
		 */
		public List<UnitsEntity> getUnits() {
			return units;
		}
		/**
		 * This is a separate class from ComInfo.ComMsg.UnitsEntity despite the same simple name;
		 * code that uses both must qualify one of them.
		 */
		public static class UnitsEntity {
			private String name;
			private int unit_id;
			public void setName(String name) {
				this.name = name;
			}
			public void setUnit_id(int unit_id) {
				this.unit_id = unit_id;
			}
			public String getName() {
				return name;
			}
			public int getUnit_id() {
				return unit_id;
			}
			
		}
	}
}
