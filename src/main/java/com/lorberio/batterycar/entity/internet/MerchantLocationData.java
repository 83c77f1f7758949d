/*
 * Holds a list of merchant positions. An outer object with string fields res and rsp wraps a List
 * of DataEntity, and each entry pairs member_id and member_code with longitude and latitude kept
 * as Strings. Values pass through setters and getters unchanged, and unlike MerchantInfoMapData
 * nothing here is Serializable.
 */
package com.lorberio.batterycar.entity.internet;

import java.util.List;

public class MerchantLocationData {

	private String res;
	private String rsp;

	private List<DataEntity> data;

	public void setRes(String res) {
		this.res = res;
	}

	public void setRsp(String rsp) {
		this.rsp = rsp;
	}

	public void setData(List<DataEntity> data) {
		this.data = data;
	}

	public String getRes() {
		return res;
	}

	public String getRsp() {
		return rsp;
	}

	public List<DataEntity> getData() {
		return data;
	}

	public static class DataEntity {
		private String member_id;
		/**
		 * Coordinates stay text, so any numeric use must parse them and handle null or malformed
		 * values at the call site.
		 */
		private String longitude;
		private String latitude;
		private String member_code;

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public void setMember_code(String member_code) {
			this.member_code = member_code;
		}

		public void setMember_id(String member_id) {
			this.member_id = member_id;
		}

		public String getLongitude() {
			return longitude;
		}

		public String getLatitude() {
			return latitude;
		}

		public String getMember_code() {
			return member_code;
		}

		public String getMember_id() {
			return member_id;
		}
	}
}
