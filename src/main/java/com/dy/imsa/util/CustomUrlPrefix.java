/*
 * Looks up a URL prefix by key, so the source of prefixes can be swapped.
 */
package com.dy.imsa.util;

public interface CustomUrlPrefix {
    String getUrlPrefix(String key);
}
