/*
 * Checks text that a user types at login: it sorts a user name into phone number, email, custom
 * name or one-click name, and it checks passwords, SMS codes and spaces. It also masks a phone
 * number for display. validatUserNameType runs the single checks in a fixed order and returns the
 * constant of the first one that passes. The email and custom-name patterns are compiled once in
 * static fields and reused on every call.
 */
package com.soldevan.sdk.union.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import com.soldevan.sdk.union.common.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * @Description 用户输入框验证类
 *
 */
public class Validator {
	/**
	 * 用户名无效
	 */
	public static final int INVALID_NAME = -1;
	/**
	 * 输入手机号
	 */
	public static final int PHONE_NUMBER = 1;
	/**
	 * 输入邮箱
	 */
	public static final int EMAIL = 2;
	/**
	 * 输入自定义用户名
	 */
	public static final int CUSTOM_NAME = 3;
	/**
	 * 输入一键登录的用户名
	 */
	public static final int ONE_CLICK = 4;
	private static final String TAG = "SOLDEVAN";

	/**
	 * 判断用户名类型（手机号/邮箱/自定义用户名/一键登录用户名）
	 * 
	 * @param userName
	 * @return 见常量值
	 */
	public static int validatUserNameType(String userName) {
		// Order decides the result. An 11-digit number that starts with 1 is a phone number before
		// any other test runs. A 10-digit number fails the phone, email and custom-name tests,
		// because a custom name must start with a letter, so it reaches ONE_CLICK.
		if (validatePhoneNum(userName))
			return PHONE_NUMBER;
		if (validateEmail(userName))
			return EMAIL;
		if (validateCustomUserName(userName))
			return CUSTOM_NAME;
		if (validateOneClickName(userName))
			return ONE_CLICK;
		return INVALID_NAME;
	}

	/**
	 * 校验一键登录用户名（10位数字）
	 * 
	 * @param userName
	 * @return
	 */
	public static boolean validateOneClickName(String userName) {
		boolean flag = false;
		// Any 10-character text that Long.parseLong accepts counts as a one-click name, for
		// example "1234567890".
		if (userName.length() == 10) {
			try {
				Long.parseLong(userName);
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("validateOneClickName: " + userName + ", " + "is not a valid one_click_user name");
			}
		}
		return flag;
	}

	/**
	 * 校验用户名 6-16位字母或数字
	 * @param userName
	 * @param type true 支持用"."
	 * @return true - 校验成功，false - 校验失败
	 */
	public static boolean validateUserName(String userName, boolean type) {
		// Pattern.matches must match the whole string, so "abc.def" passes only when type is true,
		// and a 17-character name always fails.
		if (type)
			return Pattern.matches("[0-9a-zA-Z.]{6,16}", userName);
		return Pattern.matches("[0-9a-zA-Z]{6,16}", userName);
	}

	/**
	 * 校验密码 - 非null，不含中文及中文标点，不含空格
	 * 
	 * @param password
	 * @return
	 */
	public static boolean validatePassword(String password) {
		boolean flag = false;
		// Only the plain space character is rejected here, not tabs. An empty password skips the
		// loop and returns true.
		if (password != null && !password.contains(" ")) {
			for (int i = 0; i < password.length(); i++) {
				// The punctuation blocks include General Punctuation and Halfwidth and Fullwidth
				// Forms, so an em dash or a fullwidth letter also rejects the password.
				if (isChinesePunctuation(password.charAt(i))
						|| isChineseByBlock(password.charAt(i)))
					return false;
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * @param c
	 * @return 是否为中文字符
	 */
	@SuppressLint("NewApi")
	public static boolean isChineseByBlock(char c) {
		// This true is returned only if the block lookup throws.
		boolean flag = true;
		try {
			Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
			if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
					|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
					|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT) {
				return true;
			} else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	// 根据UnicodeBlock方法判断中文标点符号
	@SuppressLint("NewApi")
	public static boolean isChinesePunctuation(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		if (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS) {
			return true;
		}
		return false;
	}

	private static final String emailRegex = "^([a-zA-Z0-9]*[-_\\.]?[a-zA-Z0-9]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*(\\.[a-z]{2,4})$";
	/**
	 * Allows 6 to 12 ASCII letters or digits, and the two lookaheads reject names made only of
	 * digits or only of letters. So "abc123" passes and "abcdef" fails.
	 */
	private static final String regexCustomName = "^(?!\\d+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$";//自定义用户名
    private static final Pattern phoneNumPattern = Pattern.compile("^((13[0-9])|(15[^4, 0-9])|(18[0,5-9]))[0-9]{8}$");
	private static final Pattern emailPattern = Pattern.compile(emailRegex);
	private static final Pattern customPattern = Pattern.compile(regexCustomName);

	/**
	 * 邮箱格式校验
	 * 
	 * @param email
	 * @return
	 */
	public static boolean validateEmail(String email) {
		boolean flag = false;
		if (email != null)
			if(Pattern.matches(".*@.*", email)){
				Matcher m = emailPattern.matcher(email);
				flag = m.matches();
				Log.d("validateEmail: " + email + ", " + "is " + flag);
			}
		return flag;
	}

	/**
	 * 手机号格式校验
	 * 
	 * @param phoneNum
	 * @return
	 */
	public static boolean validatePhoneNum(String phoneNum) {
		boolean flag = false;
		// The text must have 11 characters and start with 1, and all of it must parse as a long.
		// So "13800001234" passes, while "23800001234" fails the begin check. A non-digit first
		// character makes Integer.valueOf throw, which gives false.
		if (phoneNum != null && phoneNum.length() == 11)
			try {
				int begin = Integer.valueOf(phoneNum.substring(0, 1));
				Log.d("begin: " + begin);
				if (begin == 1) {
					Long.parseLong(phoneNum);
					flag = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("validatePhoneNum: " + phoneNum + ", " + "is not number");
			}
		return flag;
	}

	public static boolean validateCustomUserName(String customName) {
		boolean flag = false;
		if (customName != null) {
			int l = customName.length();
			if (l < 6 || l > 12)
				return false;
			// The first character must be a letter, so "1abc23" fails here before the pattern
			// runs, while "a12345" goes on to customPattern.
			if (Pattern.matches("[a-zA-Z]", customName.substring(0, 1)))//首位须为字母
				flag = customPattern.matcher(customName).matches();
		}
		return flag;
	}
	/**
	 * 校验用户输入的字符串是否不含有空格
	 * 
	 * @param input
	 *            校验的源字符串
	 * @return true - 不含空格，false - 含有空格
	 */
	public static boolean isNotContainSpace(String input) {
		// The pattern is compiled on each call. \s also covers tabs and newlines, and + needs at
		// least one character, so an empty input returns false.
		Pattern p = java.util.regex.Pattern.compile("^[^\\s]+$");
		Matcher m = p.matcher(input);
		// 空格校验
		return m.matches();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@SuppressLint("NewApi")
	/**
	 *	校验短信验证码,规则为 6位数字 
	 * */
	public static boolean validateSMSCode(String smsCode) {
        boolean boll = false;
        // Null, empty or whitespace-only input returns false early. Anything else must be exactly
        // six ASCII digits, so "012345" passes and "12345" fails.
        if(smsCode == null || smsCode.isEmpty() || smsCode.trim().isEmpty()){
            return boll;
        }else{
            String onlyNum = "^([0-9]{6})$";
            Pattern pn = Pattern.compile(onlyNum);
            Matcher mn = pn.matcher(smsCode);
            boll = mn.matches();
            return boll;
        }
	}


	/**
	 *	对号码进行脱敏处理（保留前3位和后4位）
	 * */
    public static String ellipsesTel(String tel) {
        String newTel = "";
        // "13812345678" becomes "138****5678". Null, empty, or 7 characters or fewer gives an
        // empty string.
        if(!TextUtils.isEmpty(tel)&&(tel.length()>7)) {
            newTel = tel.substring(0, 3) + "****" + tel.substring(tel.length() - 4, tel.length());
        }
        return newTel;
    }
}
