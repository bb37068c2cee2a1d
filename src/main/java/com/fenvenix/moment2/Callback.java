/*
 * Single-method listener that receives one result value of type T.
 */
package com.fenvenix.moment2;

public interface Callback<T> {
    void onResult(T result);
}
