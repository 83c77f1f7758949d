/*
 * Holds a message listing. An outer object with string fields res and rsp wraps one DataEntity,
 * which pairs an int item_total with a List of ListEntity records. Each ListEntity is a flat set
 * of string fields plus one boolean, addon, filled and read only through setters and getters. No
 * method computes, checks or converts anything. item_total is stored independently of the list, so
 * this code does not keep the two in step.
 */
package com.lorberio.batterycar.entity.internet;

import java.util.List;

public class MessageData {

	private String res;
	private String rsp;
	private DataEntity data;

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

	public static class DataEntity {
		/**
		 * Defaults to 0 when unset. setList does not update it, so item_total and list.size() may
		 * differ, for example item_total 25 with a list of 10 entries.
		 */
		private int item_total;

		/**
		 * getList returns this same reference, so adding to or clearing the returned list changes
		 * this object; it is null until setList is called.
		 */
		private List<ListEntity> list;

		public void setItem_total(int item_total) {
			this.item_total = item_total;
		}

		public void setList(List<ListEntity> list) {
			this.list = list;
		}

		public int getItem_total() {
			return item_total;
		}

		public List<ListEntity> getList() {
			return list;
		}

		/**
		 * Nested statically inside DataEntity, so entries can be built without an outer instance;
		 * setter order does not matter, since no setter reads another field.
		 */
		public static class ListEntity {
			/**
			 * The only primitive among the entry fields: it reads false when never set, whereas
			 * every String field reads null.
			 */
			private boolean addon;
			/**
			 * Read-status, display, disabled and has_sent values are held as Strings rather than
			 * booleans, so callers compare text, and nothing here limits which strings are
			 * accepted.
			 */
			private String adm_read_status;
			private String comment_id;
			private String for_comment_id;
			private String to_id;
			private String object_type;
			private String author_id;
			private String author;
			private String contact;
			private String mem_read_status;
			/**
			 * time and lastreply are kept as raw strings with no parsing or ordering here, so
			 * sorting by them needs conversion at the caller.
			 */
			private String time;
			private String lastreply;
			private String display;
			private String gask_type;
			private String title;
			private String comment;
			private String type_id;
			private String p_index;
			private String order_id;
			private String disabled;
			private String inbox;
			private String reply_name;
			private String track;
			private String has_sent;
			private String member_lv_name;
			private String to_uname;
			private String product_id;
			private String member_lv_logo;
			private String ip;

			/**
			 * comment_id and for_comment_id are plain Strings; nothing here links one entry to
			 * another by these ids.
			 */
			public void setComment_id(String comment_id) {
				this.comment_id = comment_id;
			}

			public void setFor_comment_id(String for_comment_id) {
				this.for_comment_id = for_comment_id;
			}

			public void setType_id(String type_id) {
				this.type_id = type_id;
			}

			public void setProduct_id(String product_id) {
				this.product_id = product_id;
			}

			public void setOrder_id(String order_id) {
				this.order_id = order_id;
			}

			public void setObject_type(String object_type) {
				this.object_type = object_type;
			}

			public void setAuthor_id(String author_id) {
				this.author_id = author_id;
			}

			public void setAuthor(String author) {
				this.author = author;
			}

			public void setContact(String contact) {
				this.contact = contact;
			}

			public void setMem_read_status(String mem_read_status) {
				this.mem_read_status = mem_read_status;
			}

			public void setAdm_read_status(String adm_read_status) {
				this.adm_read_status = adm_read_status;
			}

			public void setTime(String time) {
				this.time = time;
			}

			public void setLastreply(String lastreply) {
				this.lastreply = lastreply;
			}

			public void setReply_name(String reply_name) {
				this.reply_name = reply_name;
			}

			public void setInbox(String inbox) {
				this.inbox = inbox;
			}

			public void setTrack(String track) {
				this.track = track;
			}

			public void setHas_sent(String has_sent) {
				this.has_sent = has_sent;
			}

			public void setTo_id(String to_id) {
				this.to_id = to_id;
			}

			public void setTo_uname(String to_uname) {
				this.to_uname = to_uname;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public void setComment(String comment) {
				this.comment = comment;
			}

			public void setIp(String ip) {
				this.ip = ip;
			}

			public void setDisplay(String display) {
				this.display = display;
			}

			public void setGask_type(String gask_type) {
				this.gask_type = gask_type;
			}

			public void setAddon(boolean addon) {
				this.addon = addon;
			}

			public void setP_index(String p_index) {
				this.p_index = p_index;
			}

			public void setDisabled(String disabled) {
				this.disabled = disabled;
			}

			public void setMember_lv_name(String member_lv_name) {
				this.member_lv_name = member_lv_name;
			}

			public void setMember_lv_logo(String member_lv_logo) {
				this.member_lv_logo = member_lv_logo;
			}

			public String getComment_id() {
				return comment_id;
			}

			public String getFor_comment_id() {
				return for_comment_id;
			}

			public String getType_id() {
				return type_id;
			}

			public String getProduct_id() {
				return product_id;
			}

			public String getOrder_id() {
				return order_id;
			}

			public String getObject_type() {
				return object_type;
			}

			public String getAuthor_id() {
				return author_id;
			}

			public String getAuthor() {
				return author;
			}

			public String getContact() {
				return contact;
			}

			public String getMem_read_status() {
				return mem_read_status;
			}

			public String getAdm_read_status() {
				return adm_read_status;
			}

			public String getTime() {
				return time;
			}

			public String getLastreply() {
				return lastreply;
			}

			public String getReply_name() {
				return reply_name;
			}

			public String getInbox() {
				return inbox;
			}

			public String getTrack() {
				return track;
			}

			public String getHas_sent() {
				return has_sent;
			}

			public String getTo_id() {
				return to_id;
			}

			public String getTo_uname() {
				return to_uname;
			}

			public String getTitle() {
				return title;
			}

			public String getComment() {
				return comment;
			}

			public String getIp() {
				return ip;
			}

			public String getDisplay() {
				return display;
			}

			public String getGask_type() {
				return gask_type;
			}

			public boolean getAddon() {
				return addon;
			}

			public String getP_index() {
				return p_index;
			}

			public String getDisabled() {
				return disabled;
			}

			public String getMember_lv_name() {
				return member_lv_name;
			}

			public String getMember_lv_logo() {
				return member_lv_logo;
			}
		}
	}
}
