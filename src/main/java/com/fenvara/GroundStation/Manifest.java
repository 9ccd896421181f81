/*
 * Holds one permission name constant whose string value equals its field name.
 */
package com.fenvara.GroundStation;

public final class Manifest {
	public static final class permission {
		public static final String RECEIVE_BROADCAST_FPV_TUTORIAL_CONNECTION_CHANGE="RECEIVE_BROADCAST_FPV_TUTORIAL_CONNECTION_CHANGE";

	}
}
