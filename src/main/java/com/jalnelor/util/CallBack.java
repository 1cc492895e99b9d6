/*
 * Generic over the parsed reply type T. When the call itself fails, connectionFailure gets the
 * Throwable instead of a reply.
 */
package com.jalnelor.util;

/**
 * Receives a parsed web service reply: success for a usable reply, responseFailure for a reply
 * that says no, connectionFailure when the call failed.
 */
public interface CallBack<T> {
    void success(T response);

    void responseFailure(T response);

    void connectionFailure(Throwable t);
}
