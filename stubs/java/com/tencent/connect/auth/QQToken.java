/*
 * Stand-in for the QQ SDK's QQToken (com.tencent.connect.auth): the app's QQ identity, handed from
 * QQAuth to the share objects.
 */
package com.tencent.connect.auth;

/**
 * Empty here; the SDK's QQToken holds the appId, openId and access token.
 */
public class QQToken {
}
