package com.jaltalor.ding.model;

/**
 * 新建分组的返回，只有 status 和 message。
 */
public class NewGroupInfo extends BasicResult {
}
