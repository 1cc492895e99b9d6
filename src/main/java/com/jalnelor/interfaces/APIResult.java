/*
 * result holds the raw reply text, and each receiver parses it itself.
 */
package com.jalnelor.interfaces;

/**
 * Receives the reply of a backend call: isSuccess is false when the call itself failed.
 */
public interface APIResult {
    void getResult(boolean isSuccess, String result);
}
