// Stand-in for the outside hook registry: hooks added under a key class are called in order by the code that owns the key.
package org.cny.jwf.hook;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Hooks {
    public interface Hookable {
        int onCall(Object[] args);
    }

    private static final Map<Class<?>, List<Hookable>> HS = new ConcurrentHashMap<Class<?>, List<Hookable>>();

    public static void add(Class<?> key, Hookable h) {
        List<Hookable> l = HS.get(key);
        if (l == null) {
            HS.putIfAbsent(key, new CopyOnWriteArrayList<Hookable>());
            l = HS.get(key);
        }
        l.add(h);
    }

    public static void remove(Class<?> key, Hookable h) {
        List<Hookable> l = HS.get(key);
        if (l != null) {
            l.remove(h);
        }
    }

    /** Calls the hooks of key in order; the first non-zero result stops the chain and is returned. */
    public static int call(Class<?> key, Object... args) {
        List<Hookable> l = HS.get(key);
        if (l != null) {
            for (Hookable h : l) {
                int r = h.onCall(args);
                if (r != 0) {
                    return r;
                }
            }
        }
        return 0;
    }
}
