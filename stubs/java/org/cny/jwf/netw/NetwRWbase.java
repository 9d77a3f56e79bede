// Stand-in for the outside network library: reads and writes one JSON object per line and counts what it wrote.
package org.cny.jwf.netw;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class NetwRWbase {
    protected final BufferedReader in;
    protected final Writer out;
    protected long wc;

    public NetwRWbase(InputStream in, OutputStream out) {
        this.in = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        this.out = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    }

    /** The next frame, or null at end of stream. */
    public JsonObject readM() throws IOException {
        String l = in.readLine();
        return l == null ? null : JsonParser.parseString(l).getAsJsonObject();
    }

    public synchronized void writeM(JsonObject m) throws IOException {
        out.write(m.toString());
        out.write('\n');
        out.flush();
        wc++;
    }

    public long getWc() {
        return wc;
    }
}
