/*
 * Answers prefix lookups from a metadata Bundle, returning the string stored under the key.
 */
package com.dy.imsa.util;

import android.os.Bundle;

public class DefaultUrlPrefix implements CustomUrlPrefix {

    Bundle metaData;

    public DefaultUrlPrefix(Bundle metaData) {
        this.metaData = metaData;
    }

    /**
     * Bundle.getString gives null when the key is absent or holds a non-String value.
     */
    @Override
    public String getUrlPrefix(String key) {
        return metaData.getString(key);
    }
}
