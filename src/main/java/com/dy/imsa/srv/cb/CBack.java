package com.dy.imsa.srv.cb;

/**
 * One-shot result callback, called on the IM worker thread: data on success, err otherwise.
 */
public interface CBack<T> {
    void done(T data, Exception err);
}
