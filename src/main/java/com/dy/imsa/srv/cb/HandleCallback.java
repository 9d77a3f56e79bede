package com.dy.imsa.srv.cb;

/**
 * Called on the IM worker thread: code 0 with the conversation (ImDbI.MsgG), 1 with a String or
 * Exception, any other code is the server's code with its response.
 */
public interface HandleCallback {
    void done(int code, Object data);
}
