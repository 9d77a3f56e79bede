// Stand-in for the outside network library: one open TCP connection.
package org.cny.jwf.netw.r;

import org.cny.jwf.netw.NetwRWbase;

import java.io.IOException;
import java.net.Socket;

public class Netw extends NetwRWbase {
    protected final Socket s;

    public Netw(Socket s) throws IOException {
        super(s.getInputStream(), s.getOutputStream());
        this.s = s;
    }

    public void close() {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
