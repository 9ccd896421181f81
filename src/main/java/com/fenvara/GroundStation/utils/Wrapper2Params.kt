/*
 * A mutable pair of two values whose types R and S are independent.
 */
package com.fenvara.GroundStation.utils

class Wrapper2Params<R, S>(var param1: R, var param2: S)
