/*
 * Declares an empty class with no members or base type.
 */
package com.fenvara.GroundStation.sdk

class MarisCompositeCallbacksManager
