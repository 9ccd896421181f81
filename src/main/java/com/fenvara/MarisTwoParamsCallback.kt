/*
 * Generic callback with a success method taking the first type parameter and an error method
 * taking E.
 */
package com.fenvara

interface MarisTwoParamsCallback<Any, E> {
    fun onSuccess(value: Any)
    fun onError(error: E)
}
