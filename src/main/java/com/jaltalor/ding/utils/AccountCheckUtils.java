package com.jaltalor.ding.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则表达式检验
 *
 */
public class AccountCheckUtils {

    /**
     * 检验手机号码。
     * 由13，15，17，18开头的号码段。
     *
     * @param phoneNum
     * @return true 正确 false 错误。
     */
    public static boolean phoneNumberCheck(String phoneNum) {
        // With ^ and $, find() must match the whole string: 11 characters starting with 1. A null
        // argument throws in every check here.
        Pattern patternPhone = Pattern.compile("^1[3578]\\d{9}$");
        Matcher matPhone = patternPhone.matcher(phoneNum);
        return matPhone.find();
    }

    /**
     * 检验盯账号
     * 5到9位的数字
     *
     * @param account
     * @return true 正确 false 错误。
     */
    public static boolean dingAccountCheck(String account) {
        // Digits only, 5 to 9 of them.
        Pattern pattern = Pattern.compile("^\\d{5,9}$");
        Matcher matcher = pattern.matcher(account);
        return matcher.find();
    }

    /**
     * 检验验证码。
     * 4到8位
     * @param code
     * @return
     */
    public static boolean identCodeCheck(String code) {
        Pattern pattern = Pattern.compile("^\\d{4,8}$");
        Matcher matcher = pattern.matcher(code);
        return matcher.find();
    }

    /**
     * 检验密码格式是否正确。
     *
     * @param password
     * @return true 正确， false 错误。
     */
    public static boolean passwordCheck(String password) { // 密码：6-14
        // ASCII letters and digits only, 6 to 14 characters.
        Pattern pattern = Pattern.compile("^[0-9A-Za-z]{6,14}$");
        Matcher matcher = pattern.matcher(password);
        return matcher.find();
    }

    /**
     * 检验昵称格式是否正确。
     *
     * @param name
     * @return true 正确， false 错误。
     */
    public static boolean nameCheck(String name) { // 昵称：2-10
        // Counts UTF-16 units, so a character outside the BMP counts as two toward the 2–10 limit.
        return name.length() > 1 && name.length() < 11;

    }

    public static boolean passwordLenght(String parrword) {//密码：6-14
        // A length-only check from 6 to 14; any characters are accepted, unlike passwordCheck.
        return parrword.length() > 5 && parrword.length() < 15;
    }

}
