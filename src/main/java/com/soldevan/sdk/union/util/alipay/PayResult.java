/*
 * Parses a raw result of the form key={value};key={value} into three fields, each left empty when
 * its key is missing or the input is null. getValue accepts a key only at the start of the string
 * or right after ';', then reads up to the brace that closes the opening one. Values that hold
 * nested braces and semicolons therefore come through whole.
 */
package com.soldevan.sdk.union.util.alipay;

/**
 * 支付宝同步返回结果: resultStatus={...};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
		result = getValue(rawResult, "result");
	}

	/**
	 * 取 key={...} 花括号中的内容; 内容中可有成对的花括号 (如 json) 和分号.
	 */
	private static String getValue(String raw, String key) {
		String prefix = key + "={";
		int from = 0;
		while (true) {
			int start = raw.indexOf(prefix, from);
			if (start < 0) {
				return "";
			}
			// key 须在开头或紧跟在分隔符 ';' 之后
			if (start == 0 || raw.charAt(start - 1) == ';') {
				int begin = start + prefix.length();
				// depth counts the open braces. For result={{"a":1}}, depth goes 1, 2, 1, 0, and
				// the value is {"a":1}.
				int depth = 1;
				for (int i = begin; i < raw.length(); i++) {
					char c = raw.charAt(i);
					if (c == '{') {
						depth++;
					} else if (c == '}') {
						depth--;
						if (depth == 0) {
							return raw.substring(begin, i);
						}
					}
				}
				// With no closing brace, the rest of the string is the value.
				return raw.substring(begin);
			}
			// A match inside another text, such as "xmemo={" while looking for memo, is skipped,
			// and the search goes on past it.
			from = start + prefix.length();
		}
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	/** 结果状态码 */
	public String getResultStatus() {
		return resultStatus;
	}

	/** 结果描述 */
	public String getMemo() {
		return memo;
	}

	/** 支付结果内容 */
	public String getResult() {
		return result;
	}
}
