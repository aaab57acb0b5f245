/*
 * Reply of a latest-version query: inherited status and message, plus one nested ClientInfo whose
 * fields are all strings.
 */
package com.jaltalor.ding.model;

/**
 * 最新客户端版本。
 */
public class VersionResult extends BasicResult {

	private ClientInfo clientInfo;

	public ClientInfo getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(ClientInfo clientInfo) {
		this.clientInfo = clientInfo;
	}

	/**
	 * Static nested, so it can be created on its own without an enclosing VersionResult.
	 * versionCode is a string, so comparing it with an installed integer code needs parsing by the
	 * caller.
	 */
	public static class ClientInfo {

		private String versionName;
		private String versionCode;
		private String description;
		private String downloadUrl;

		public String getVersionName() {
			return versionName;
		}

		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}

		public String getVersionCode() {
			return versionCode;
		}

		public void setVersionCode(String versionCode) {
			this.versionCode = versionCode;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}

		public void setDownloadUrl(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}
	}
}
