/*
 * A single-method callback that hands one value of type T to onResult.
 */
package com.fenvara;

public interface MarisOneParamCallback<T> {
    void onResult(T value);
}
