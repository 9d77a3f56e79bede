/*
 * Creates threads for an executor, naming each with the given name, a colon and a counter that
 * starts at 1 for each factory instance, and optionally logs each creation.
 */
package com.talrolix.net;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工程
 *
 */
public final class CJThreadFactory implements ThreadFactory {
    private static final String TAG = "CJThreadFactory";

    private final AtomicInteger cPoolSize = new AtomicInteger(1);
    private final String cName;

    public CJThreadFactory(String name) {
        cName = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        // getAndIncrement hands out numbers like name:1, name:2 without duplicates, even when two
        // pool threads request threads at once.
        int size = cPoolSize.getAndIncrement();
        if (CJhunccLog.isPrintLog) {
            CJhunccLog.d(TAG, "newThread--" + cName + ":" + size);
        }
        return new Thread(r, cName + ":" + size);
    }
}
