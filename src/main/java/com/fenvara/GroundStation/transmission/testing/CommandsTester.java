/*
 * Static-only holder for a command test entry point; the private constructor prevents instances.
 */
package com.fenvara.GroundStation.transmission.testing;

public class CommandsTester {

    private CommandsTester() {
    }

    public static void testGetCommand(int commandID) {
    }

}
