/*
 * One controller entry in master and slave lists; every field except id is nullable.
 */
package com.fenvara.GroundStation.sdk

data class SDKRCMasterInformation(
    var id: Int,
    var name: String?,
    var password: String?,
    var signalQuality: Short?,
    var hasGimbalControlPermission: Boolean?
)
