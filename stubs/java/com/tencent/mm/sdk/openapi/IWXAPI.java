/*
 * Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi): the app's link to the WeChat client.
 */
package com.tencent.mm.sdk.openapi;

/**
 * The SDK's IWXAPI also has handleIntent, openWXApp and sendResp.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);
}
