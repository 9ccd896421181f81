/*
 * Callback contract for registration results, product connect and disconnect, and component swaps.
 */
package com.fenvara.GroundStation.sdk

interface RegistrationInterface<K, S, T, U, V> {

    fun onRegister(value: K?)
    fun onProductConnect(value: S?)
    fun onProductDisconnect()
    fun onComponentChange(key: T?, oldComponent: V?, newComponent: V?)
}
