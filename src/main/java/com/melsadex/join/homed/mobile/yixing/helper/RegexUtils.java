package com.melsadex.join.homed.mobile.yixing.helper;

import java.util.regex.Pattern;

public final class RegexUtils {
	/**
	 * 对正则表达式的支持
	 * 
	 * @param regex
	 *            正则
	 * @param input
	 *            要匹配的字符串
	 * @return 如果input 符合 regex的正则表达式格式,返回true, 否则返回 false;
	 */
	public static boolean matches(String regex, CharSequence input) {
		// A null or empty input always fails, even when the regex would match an empty string.
		// Pattern.matches must match the whole input, not a part of it.
		return input != null && input.length() > 0 && Pattern.matches(regex, input);
	}
}
