/*
 * Single-method callback that receives an Exception and a typed result once work completes.
 */
package com.os.future.utility;

public interface FutureCallback<T> {
    void onCompleted(Exception e, T result);
}
