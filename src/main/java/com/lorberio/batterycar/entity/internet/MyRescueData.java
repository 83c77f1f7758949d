/*
 * Holds a list of rescue records. An outer object with string fields rsp and res wraps a List of
 * DataEntity. Each entry carries rescue, member and location fields, a status and a state, two
 * timestamps, a source, a boolean comment_status, and a parallel set of business_ fields. Every
 * value goes in through a setter and comes out unchanged through a getter; nothing is computed or
 * checked.
 */
package com.lorberio.batterycar.entity.internet;

import java.util.List;

public class MyRescueData {

	private String rsp;
	private String res;

	/**
	 * Null until setData is called; getData returns the same list, so callers that modify it
	 * change this object's contents.
	 */
	private List<DataEntity> data;

	public void setRsp(String rsp) {
		this.rsp = rsp;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public void setData(List<DataEntity> data) {
		this.data = data;
	}

	public String getRsp() {
		return rsp;
	}

	public String getRes() {
		return res;
	}

	public List<DataEntity> getData() {
		return data;
	}

	public static class DataEntity {
		private String rescue_id;
		private String member_id;
		private String mobile;
		private String name;
		private String address;
		private String member_code;
		private String business_id;
		/**
		 * distance is a String, so any numeric comparison or sort by distance needs parsing at the
		 * caller, which must also handle null.
		 */
		private String distance;
		/**
		 * create_date and last_modified are raw strings; no date parsing happens here.
		 */
		private String create_date;
		/**
		 * Two coordinate pairs are held, all as Strings: longitude and latitude here, and
		 * business_longitude and business_latitude below. Nothing catches a pair set in swapped
		 * order.
		 */
		private String longitude;
		private String latitude;
		/**
		 * status and state are separate fields with separate accessors; setting one leaves the
		 * other untouched.
		 */
		private String status;
		private String state;
		private String last_modified;
		private String source;
		/**
		 * Reads false when never set; the String fields read null instead.
		 */
		private boolean comment_status;
		private String business_name;
		private String business_latitude;
		private String business_longitude;
		private String business_mobile;
		private String business_addr;
		private String business_pic;

		public void setRescue_id(String rescue_id) {
			this.rescue_id = rescue_id;
		}

		public void setMember_id(String member_id) {
			this.member_id = member_id;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public void setMember_code(String member_code) {
			this.member_code = member_code;
		}

		public void setBusiness_id(String business_id) {
			this.business_id = business_id;
		}

		public void setDistance(String distance) {
			this.distance = distance;
		}

		public void setCreate_date(String create_date) {
			this.create_date = create_date;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setState(String state) {
			this.state = state;
		}

		public void setLast_modified(String last_modified) {
			this.last_modified = last_modified;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public void setComment_status(boolean comment_status) {
			this.comment_status = comment_status;
		}

		public void setBusiness_name(String business_name) {
			this.business_name = business_name;
		}

		public void setBusiness_latitude(String business_latitude) {
			this.business_latitude = business_latitude;
		}

		public void setBusiness_longitude(String business_longitude) {
			this.business_longitude = business_longitude;
		}

		public void setBusiness_mobile(String business_mobile) {
			this.business_mobile = business_mobile;
		}

		public void setBusiness_addr(String business_addr) {
			this.business_addr = business_addr;
		}

		public void setBusiness_pic(String business_pic) {
			this.business_pic = business_pic;
		}

		public String getRescue_id() {
			return rescue_id;
		}

		public String getMember_id() {
			return member_id;
		}

		public String getMobile() {
			return mobile;
		}

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}

		public String getMember_code() {
			return member_code;
		}

		public String getBusiness_id() {
			return business_id;
		}

		public String getDistance() {
			return distance;
		}

		public String getCreate_date() {
			return create_date;
		}

		public String getLongitude() {
			return longitude;
		}

		public String getLatitude() {
			return latitude;
		}

		public String getStatus() {
			return status;
		}

		public String getState() {
			return state;
		}

		public String getLast_modified() {
			return last_modified;
		}

		public String getSource() {
			return source;
		}

		public boolean getComment_status() {
			return comment_status;
		}

		public String getBusiness_name() {
			return business_name;
		}

		public String getBusiness_latitude() {
			return business_latitude;
		}

		public String getBusiness_longitude() {
			return business_longitude;
		}

		public String getBusiness_mobile() {
			return business_mobile;
		}

		public String getBusiness_addr() {
			return business_addr;
		}

		public String getBusiness_pic() {
			return business_pic;
		}
	}
}
