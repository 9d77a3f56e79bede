// Stand-in for the outside utility library: file helpers.
package org.cny.jwf.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class FUtil {
    /** Writes a file of size random bytes at path. */
    public static void create(String path, int size) throws IOException {
        byte[] b = new byte[size];
        new Random().nextBytes(b);
        try (FileOutputStream o = new FileOutputStream(path)) {
            o.write(b);
        }
    }
}
