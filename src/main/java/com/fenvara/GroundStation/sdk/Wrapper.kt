/*
 * Holds a single mutable, nullable value of any type, with no other behavior.
 */
package com.fenvara.GroundStation.sdk

class Wrapper<T>(var returnType:T?) {

}
