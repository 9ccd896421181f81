/*
 * Receives a single boolean result of a video output operation.
 */
package com.fenvara.GroundStation.transmission.controller;

public interface RemoteControllerVideoOutputListener {
    void onResult(boolean successOrNot);
}
