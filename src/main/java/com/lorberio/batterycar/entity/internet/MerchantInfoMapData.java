/*
 * Holds one merchant record as a plain mutable bean. A top-level object with two string fields,
 * rsp and res, wraps a single DataEntity. That DataEntity carries the merchant's details as
 * strings, plus an int is_fav and a list of SliderEntity image entries. Data moves only by setters
 * in and getters out, and no method validates, converts or copies anything. All three classes
 * implement Serializable, so the whole tree, slider list included, is written as one object graph.
 */
package com.lorberio.batterycar.entity.internet;

import java.io.Serializable;
import java.util.List;

/**
 * With no explicit serialVersionUID, the runtime computes one from the class structure, so adding,
 * removing or retyping a field makes earlier serialized forms fail to read back.
 */
public class MerchantInfoMapData implements Serializable {

	private String rsp;
	/**
	 * Null until setData is called; getData hands back this same instance, so changes made through
	 * it are seen by every holder of this object.
	 */
	private DataEntity data;
	private String res;

	public void setRsp(String rsp) {
		this.rsp = rsp;
	}

	public void setData(DataEntity data) {
		this.data = data;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public String getRsp() {
		return rsp;
	}

	public DataEntity getData() {
		return data;
	}

	public String getRes() {
		return res;
	}

	/**
	 * Nested statically, so it can be created and serialized without an enclosing
	 * MerchantInfoMapData instance.
	 */
	public static class DataEntity implements Serializable{

        /**
         * The only numeric field here: it reads 0 when never set, while the String fields read
         * null.
         */
        private int is_fav;
		private String member_id;

		private String identity_card;
		private String name;
		private String area;
		private String address;
		private String mobile;
		private String pic;
		private String member_code;
		private String rank;
		private String service_start_time;
		private String service_end_time;
		/**
		 * These is_ fields are Strings, not booleans, so callers must compare text, and nothing
		 * here restricts which strings are stored.
		 */
		private String is_electricity;
		private String is_store;
		private String is_repair;
		private String is_rescue;
		private String longitude;

		private String summy;

		private String title;
		private String variety;
		private String is_opening;
		/**
		 * For serialization to succeed, the List implementation stored here must itself be
		 * Serializable, as SliderEntity is; setSlider keeps the caller's list reference rather
		 * than copying it.
		 */
		private List<SliderEntity> slider;

		/**
		 * Accessor names keep the fields' underscores, so bean property names match field names
		 * exactly; renaming either side breaks that match for any code that looks properties up by
		 * name.
		 */
		public int getIs_fav() {
			return is_fav;
		}

		public void setIs_fav(int is_fav) {
			this.is_fav = is_fav;
		}

		public void setMember_id(String member_id) {
			this.member_id = member_id;
		}

		public void setIdentity_card(String identity_card) {
			this.identity_card = identity_card;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setArea(String area) {
			this.area = area;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public void setMember_code(String member_code) {
			this.member_code = member_code;
		}

		public void setRank(String rank) {
			this.rank = rank;
		}

		public void setService_start_time(String service_start_time) {
			this.service_start_time = service_start_time;
		}

		public void setService_end_time(String service_end_time) {
			this.service_end_time = service_end_time;
		}

		public void setIs_electricity(String is_electricity) {
			this.is_electricity = is_electricity;
		}

		public void setIs_repair(String is_repair) {
			this.is_repair = is_repair;
		}

		public void setIs_store(String is_store) {
			this.is_store = is_store;
		}

		public void setIs_rescue(String is_rescue) {
			this.is_rescue = is_rescue;
		}

		public void setSummy(String summy) {
			this.summy = summy;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setVariety(String variety) {
			this.variety = variety;
		}

		public void setIs_opening(String is_opening) {
			this.is_opening = is_opening;
		}

		public String getMember_id() {
			return member_id;
		}

		public String getIdentity_card() {
			return identity_card;
		}

		public String getName() {
			return name;
		}

		public String getArea() {
			return area;
		}

		public String getAddress() {
			return address;
		}

		public String getMobile() {
			return mobile;
		}

		public String getPic() {
			return pic;
		}

		public String getMember_code() {
			return member_code;
		}

		public String getRank() {
			return rank;
		}

		public String getService_start_time() {
			return service_start_time;
		}

		public String getService_end_time() {
			return service_end_time;
		}

		public String getIs_electricity() {
			return is_electricity;
		}

		public String getIs_repair() {
			return is_repair;
		}

		public String getIs_store() {
			return is_store;
		}

		public String getIs_rescue() {
			return is_rescue;
		}

		public String getSummy() {
			return summy;
		}

		public String getLongitude() {
			return longitude;
		}

		public String getTitle() {
			return title;
		}

		public String getVariety() {
			return variety;
		}

		public String getIs_opening() {
			return is_opening;
		}

		public void setSlider(List<SliderEntity> slider) {
			this.slider = slider;
		}

		public List<SliderEntity> getSlider() {
			return slider;
		}

		/**
		 * Each entry holds an image_id and three URL strings, s_url, m_url and l_url; no method
		 * picks between them, so choosing one is left to the caller.
		 */
		public static class SliderEntity implements Serializable{

            private String image_id;
            private String s_url;
            private String m_url;
            private String l_url;

            public void setImage_id(String image_id) {
                this.image_id = image_id;
            }

            public void setS_url(String s_url) {
                this.s_url = s_url;
            }

            public void setM_url(String m_url) {
                this.m_url = m_url;
            }

            public void setL_url(String l_url) {
                this.l_url = l_url;
            }

            public String getImage_id() {
                return image_id;
            }

            public String getS_url() {
                return s_url;
            }

            public String getM_url() {
                return m_url;
            }

            public String getL_url() {
                return l_url;
            }
        }
	}
}
