/*
 * Holds a school's yearly enrollment response as nested beans: an envelope with code and status, a
 * ResultBean naming the universityId and holding a datas list, and one DatasBean per entry with a
 * year and two int figures. Fields are private and reached only through getter and setter pairs,
 * which define the bean property names.
 */
package com.mivivel.wish.model;

import java.util.List;

public class SchoolEnrollInfo {

	private int code;
	private ResultBean result;
	private int status;

	public int getCode() {
		return code;
	}

	public ResultBean getResult() {
		return result;
	}

	public int getStatus() {
		return status;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setResult(ResultBean result) {
		this.result = result;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public static class ResultBean {

		private List<DatasBean> datas;
		private String universityId;

		public List<DatasBean> getDatas() {
			return datas;
		}

		public String getUniversityId() {
			return universityId;
		}

		public void setDatas(List<DatasBean> datas) {
			this.datas = datas;
		}

		public void setUniversityId(String universityId) {
			this.universityId = universityId;
		}

		/**
		 * One entry of datas; its ints default to 0 when unset, so a missing figure cannot be told
		 * apart from a real zero.
		 */
		public static class DatasBean {

			private int luqushu;
			private int year;
			private int zuidixiancha;

			public int getLuqushu() {
				return luqushu;
			}

			public int getYear() {
				return year;
			}

			public int getZuidixiancha() {
				return zuidixiancha;
			}

			public void setLuqushu(int luqushu) {
				this.luqushu = luqushu;
			}

			public void setYear(int year) {
				this.year = year;
			}

			public void setZuidixiancha(int zuidixiancha) {
				this.zuidixiancha = zuidixiancha;
			}
		}
	}
}
