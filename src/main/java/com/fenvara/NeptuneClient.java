/*
 * Holds two MarisAPI handles, one for ground and one for air, fixed at construction and exposed
 * only through getters.
 */
package com.fenvara;

public class NeptuneClient {

    private MarisAPI mGround;
    private MarisAPI mAir;

    public NeptuneClient(MarisAPI ground, MarisAPI air) {
        this.mGround = ground;
        this.mAir = air;
    }

    public MarisAPI getGround() {
        return mGround;
    }

    public MarisAPI getAir() {
        return mAir;
    }
}
