/*
 * Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.openapi): a request to WeChat.
 */
package com.tencent.mm.sdk.openapi;

/**
 * The SDK's BaseReq also declares getType, checkArgs and Bundle conversion.
 */
public abstract class BaseReq {

	public String transaction;
}
