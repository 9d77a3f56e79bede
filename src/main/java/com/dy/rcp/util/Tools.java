package com.dy.rcp.util;

import java.util.Collection;

/**
 * The SDK's toast and date helpers, shared with the exam SDK.
 */
public abstract class Tools extends com.dy.ebssdk.util.Tools {

	public static boolean isNotEmpty(Collection<?> c) {
		return c != null && !c.isEmpty();
	}
}
