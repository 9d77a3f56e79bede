/*
 * Keeps the text between the braces after "resultStatus="; when nothing matches, the status stays
 * "".
 */
package com.talrolix.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付结果：解析 resultStatus={..};memo={..};result={..} 中的resultStatus（"9000"为支付成功）
 */
public class Result {
	private String resultStatus = "";

	public Result(String rawResult) {
		// For example, "resultStatus={9000};memo={}" yields "9000".
		Matcher m = Pattern.compile("resultStatus=\\{([^}]*)\\}").matcher(rawResult);
		if (m.find()) {
			resultStatus = m.group(1);
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
