/*
 * A callback that ignores both success and error, for calls whose string result is not used.
 */
package com.fenvara.GroundStation.settings

import com.fenvara.MarisTwoParamsCallback
import com.fenvara.TypeWrapper

internal class NoOpStringResultCallback : MarisTwoParamsCallback<TypeWrapper<String>, String> {
    override fun onSuccess(value: TypeWrapper<String>) {}
    override fun onError(error: String) {}
}
