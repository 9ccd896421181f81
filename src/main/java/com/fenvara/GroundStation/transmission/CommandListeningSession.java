package com.fenvara.GroundStation.transmission;

/**
 * Token handed out by CommandBroadcastDispatcher.startListening and given back to stopListening.
 */
public class CommandListeningSession {
}
