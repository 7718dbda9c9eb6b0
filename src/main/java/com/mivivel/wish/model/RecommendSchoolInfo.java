/*
 * Holds a recommended-schools response as a tree of plain beans: an outer envelope with code and
 * status ints, a ResultBean carrying the page of entries, and each ListBean entry with its own
 * TagsBean list. Every field is private and reached only through its getter and setter, so those
 * method names set the bean property names, and renaming one changes which property a bean-based
 * mapper binds. No method computes or checks anything: values stay exactly as set, and object
 * fields stay null until assigned.
 */
package com.mivivel.wish.model;

import java.util.List;

public class RecommendSchoolInfo {

	private int code;
	/**
	 * Null until set, so callers reading getResult().getList() must guard both levels.
	 */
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

		private List<ListBean> list;
		/**
		 * Kept as set and independent of list.size(); nothing here keeps the two in step, so a
		 * page of 10 entries can carry a total of 250.
		 */
		private int total;
		// 是否显示预测分
		private boolean showPredictedScore;

		public List<ListBean> getList() {
			return list;
		}

		public boolean isShowPredictedScore() {
			return showPredictedScore;
		}

		public void setShowPredictedScore(boolean showPredictedScore) {
			this.showPredictedScore = showPredictedScore;
		}

		public int getTotal() {
			return total;
		}

		public void setList(List<ListBean> list) {
			this.list = list;
		}

		public void setTotal(int total) {
			this.total = total;
		}

		/**
		 * One recommended entry, pairing a school's identifiers and display fields with an
		 * optional recommended major in majorId and a list of tags.
		 */
		public static class ListBean {

			private int adviceType;
			private String code;
			private int enrollment;
			private int location;
			private String logo;
			private String name;
			private String pridictRange;
			private int probability;
			private String refUniversityId;
			private List<TagsBean> tags;
			/**
			 * universityId and refUniversityId are separate fields; neither is filled from the
			 * other.
			 */
			private String universityId;
			// 推荐的专业
			private String majorId;

			public String getMajorId() {
				return majorId;
			}

			public void setMajorId(String majorId) {
				this.majorId = majorId;
			}

			public int getAdviceType() {
				return adviceType;
			}

			public String getCode() {
				return code;
			}

			public int getEnrollment() {
				return enrollment;
			}

			public int getLocation() {
				return location;
			}

			public String getLogo() {
				return logo;
			}

			public String getName() {
				return name;
			}

			public String getPridictRange() {
				return pridictRange;
			}

			public int getProbability() {
				return probability;
			}

			public String getRefUniversityId() {
				return refUniversityId;
			}

			public List<TagsBean> getTags() {
				return tags;
			}

			public String getUniversityId() {
				return universityId;
			}

			public void setAdviceType(int adviceType) {
				this.adviceType = adviceType;
			}

			public void setCode(String code) {
				this.code = code;
			}

			public void setEnrollment(int enrollment) {
				this.enrollment = enrollment;
			}

			public void setLocation(int location) {
				this.location = location;
			}

			public void setLogo(String logo) {
				this.logo = logo;
			}

			public void setName(String name) {
				this.name = name;
			}

			public void setPridictRange(String pridictRange) {
				this.pridictRange = pridictRange;
			}

			public void setProbability(int probability) {
				this.probability = probability;
			}

			public void setRefUniversityId(String refUniversityId) {
				this.refUniversityId = refUniversityId;
			}

			public void setTags(List<TagsBean> tags) {
				this.tags = tags;
			}

			public void setUniversityId(String universityId) {
				this.universityId = universityId;
			}

			/**
			 * A tag with an int id and a display name, attached to a ListBean through tags.
			 */
			public static class TagsBean {

				private int id;
				private String name;

				public int getId() {
					return id;
				}

				public String getName() {
					return name;
				}

				public void setId(int id) {
					this.id = id;
				}

				public void setName(String name) {
					this.name = name;
				}
			}
		}
	}
}
