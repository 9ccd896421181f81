package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError

/**
 * This class wraps possible errors from the
 * two SDKs into one single type.
 *
 * @param djiError
 * @param marisError
 *
 * @name SDKError
 * @category Error
 */

class SDKError {
    var djiError: DJIError? = null
    var marisError: String? = null

    /**
     * A null djiError leaves both fields null, so description is null.
     */
    constructor(djiError: DJIError?){
        this.djiError = djiError
    }

    constructor(marisError: String){
        this.marisError = marisError
    }

    /**
     * The DJI description wins whenever djiError is set; otherwise marisError is returned.
     */
    val description: String? get() {
        val error = djiError
        return if (error != null) error.description else marisError
    }
}
