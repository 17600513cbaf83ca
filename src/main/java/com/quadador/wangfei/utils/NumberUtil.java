package com.quadador.wangfei.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The input checks and the hiding of numbers the screens use.
 */
public class NumberUtil {

	/** 1 when date1 is after date2, -1 when before, 0 when the same day or not a date ("yyyy-M-d"). */
	public static int compareDate(String date1, String date2) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		try {
			Date d1 = format.parse(date1);
			Date d2 = format.parse(date2);
			if (d1.getTime() > d2.getTime()) {
				return 1;
			} else if (d1.getTime() < d2.getTime()) {
				return -1;
			}
			return 0;
		} catch (ParseException e) {
			return 0;
		}
	}

	/** A mobile number with its middle four digits hidden: 138****5678. */
	public static String phoneHidden(String phone) {
		if (phone == null || phone.length() < 7) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	/** An id-card number with all but its first four and last four characters hidden. */
	public static String IDHidden(String id) {
		if (id == null || id.length() <= 8) {
			return id;
		}
		StringBuilder sb = new StringBuilder(id.substring(0, 4));
		for (int i = 4; i < id.length() - 4; i++) {
			sb.append('*');
		}
		return sb.append(id.substring(id.length() - 4)).toString();
	}

	/** A mainland mobile number: 11 digits, 1 then 3 to 9. */
	public static boolean checkCellPhone(String phone) {
		return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone.trim());
	}

	/** At least length characters. */
	public static boolean checklength(String text, int length) {
		return text != null && text.length() >= length;
	}

	/** Digits and letters only, at least one. */
	public static boolean checkNumANDletters(String text) {
		return text != null && Pattern.matches("^[A-Za-z0-9]+$", text);
	}

	/**
	 * A Beijing transit card (市政交通一卡通) number: 17 or 20 digits beginning 10007510 or 10007511,
	 * the rule the older version's passenger screens check.
	 */
	public static boolean checkPic(String card) {
		if (card == null) {
			return false;
		}
		String s = card.trim();
		return (s.length() == 17 || s.length() == 20) && Pattern.matches("^\\d+$", s)
				&& (s.startsWith("10007510") || s.startsWith("10007511"));
	}

	/** A passenger name: Chinese characters only, from minLength to 4 of them. */
	public static boolean checkUsername(String name, int minLength) {
		if (name == null) {
			return false;
		}
		String s = name.trim();
		return s.length() >= minLength && s.length() <= 4 && Pattern.matches("^[\\u4e00-\\u9fa5]+$", s);
	}

	private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

	/** A resident id-card number: 15 digits, or 18 with the right check character (0-9 or X). */
	public static boolean checkIdCard(String id) {
		if (id == null) {
			return false;
		}
		String s = id.trim();
		if (Pattern.matches("^\\d{15}$", s)) {
			return true;
		}
		if (!Pattern.matches("^\\d{17}[0-9Xx]$", s)) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (s.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return Character.toUpperCase(s.charAt(17)) == ID_CHECK[sum % 11];
	}

	public static boolean checkEmail(String email) {
		return email != null
				&& Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", email.trim());
	}

	/** The text's UTF-8 bytes in Base64, on one line. */
	public static String getBase64(String text) {
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
