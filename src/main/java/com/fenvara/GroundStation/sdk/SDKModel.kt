/*
 * Names the recognised hardware models, with NONE for no model.
 */
package com.fenvara.GroundStation.sdk

enum class SDKModel {
    MARIS_MODEL,
    NONE
}
