/*
 * Holds one video entry (ids, title, summary, price, links, picture, a pv count, category,
 * collection status and a bought flag) behind private fields with getter and setter pairs. Nothing
 * is computed or validated: each getter returns exactly what its setter last stored, or null, 0 or
 * false if it was never set.
 */
package com.mivivel.wish.model;

public class VideoInfo {
	private String id;
	private String summary;
	private String title;
	private int provinceId;
	private int price;
	private String cutUrl;
	private String srcUrl;
	/**
	 * Typed as Object, so it holds whatever structure was assigned, and callers must check its
	 * runtime type before casting.
	 */
	private Object category;
	private int pv;
	private String listPic;
	private int collectionStatus;
	/**
	 * Its getter uses the is prefix, so the bean property name is bought.
	 */
	private boolean bought;

	public Object getCategory() {
		return category;
	}

	public int getCollectionStatus() {
		return collectionStatus;
	}

	public String getCutUrl() {
		return cutUrl;
	}

	public String getId() {
		return id;
	}

	public String getListPic() {
		return listPic;
	}

	public int getPrice() {
		return price;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public int getPv() {
		return pv;
	}

	public String getSrcUrl() {
		return srcUrl;
	}

	public String getSummary() {
		return summary;
	}

	public String getTitle() {
		return title;
	}

	public boolean isBought() {
		return bought;
	}

	public void setBought(boolean bought) {
		this.bought = bought;
	}

	public void setCategory(Object category) {
		this.category = category;
	}

	public void setCollectionStatus(int collectionStatus) {
		this.collectionStatus = collectionStatus;
	}

	public void setCutUrl(String cutUrl) {
		this.cutUrl = cutUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setListPic(String listPic) {
		this.listPic = listPic;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public void setPv(int pv) {
		this.pv = pv;
	}

	public void setSrcUrl(String srcUrl) {
		this.srcUrl = srcUrl;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
