package com.jaltalor.ding.model;

/**
 * 一个分组（Friend 的分组形式：groupName 与成员 users）。
 */
public class GroupName extends Friend {
}
