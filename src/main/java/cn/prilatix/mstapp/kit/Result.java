/*
 * Pulls the resultStatus value out of a payment result string; a null input or a missing field
 * leaves resultStatus null.
 */
package cn.prilatix.mstapp.kit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class Result {

	/** 9000 成功，8000 确认中，其他 失败 */
	public String resultStatus;

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// Captures the text between the braces, so "resultStatus={9000};memo={}" gives "9000".
		Matcher matcher = Pattern.compile("resultStatus=\\{([^}]*)\\}").matcher(rawResult);
		if (matcher.find()) {
			resultStatus = matcher.group(1);
		}
	}
}
