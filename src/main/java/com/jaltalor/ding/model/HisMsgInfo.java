/*
 * A page of past push messages with their paging data. Each message nests its push content as an
 * inner ContentInfo.
 */
package com.jaltalor.ding.model;

import java.util.List;

/**
 * 按页取到的历史推送消息，最新的在前。内部类不是 static（DingDbUtils 用 info.new HisMsgInfoSub()）。
 */
public class HisMsgInfo extends BasicResult {

	/**
	 * Paging data for this batch, returned next to the message list.
	 */
	private Page page;
	private List<HisMsgInfoSub> msgList;

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public List<HisMsgInfoSub> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<HisMsgInfoSub> msgList) {
		this.msgList = msgList;
	}

	/**
	 * Being non-static, each HisMsgInfoSub needs an enclosing HisMsgInfo to be created.
	 */
	public class HisMsgInfoSub {

		private String id;
		private String uid;
		/**
		 * The message time is kept as the string received.
		 */
		private String msgtime;
		private ContentInfo content;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getMsgtime() {
			return msgtime;
		}

		public void setMsgtime(String msgtime) {
			this.msgtime = msgtime;
		}

		public ContentInfo getContent() {
			return content;
		}

		public void setContent(ContentInfo content) {
			this.content = content;
		}

		/**
		 * 推送内容。msgType "0" 为任务消息（tid 为任务 id），其它为好友请求。
		 */
		public class ContentInfo {

			private String title;
			private String content;
			private String msgType;
			private String msg_id;
			private String ring;
			private String sendno;
			/**
			 * Meaningful only when msgType is "0"; friend requests leave it unused.
			 */
			private String tid;

			public ContentInfo() {
			}

			/**
			 * Sets only the title and content; the other fields stay null.
			 */
			public ContentInfo(String title, String content) {
				this.title = title;
				this.content = content;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public String getMsgType() {
				return msgType;
			}

			public void setMsgType(String msgType) {
				this.msgType = msgType;
			}

			public String getMsg_id() {
				return msg_id;
			}

			public void setMsg_id(String msg_id) {
				this.msg_id = msg_id;
			}

			public String getRing() {
				return ring;
			}

			public void setRing(String ring) {
				this.ring = ring;
			}

			public String getSendno() {
				return sendno;
			}

			public void setSendno(String sendno) {
				this.sendno = sendno;
			}

			public String getTid() {
				return tid;
			}

			public void setTid(String tid) {
				this.tid = tid;
			}
		}
	}
}
