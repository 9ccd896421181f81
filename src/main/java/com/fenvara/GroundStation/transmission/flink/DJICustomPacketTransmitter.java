/*
 * Passes raw byte packets between the app and a device on the aircraft's onboard SDK link through
 * the DJI flight controller. A lazily created single instance holds the current product.
 * notifyProductChanged detaches the data callback from the previous product's flight controller,
 * attaches it to the new one when available, caches that availability and informs listeners.
 * sendRawPacket sends only when the cached flag is set and logs any returned error.
 */
package com.fenvara.GroundStation.transmission.flink;

import android.util.Log;

import com.fenvara.GroundStation.utils.DisplayUtils;

import dji.sdk.base.BaseProduct;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.products.Aircraft;

import timber.log.Timber;

public class DJICustomPacketTransmitter extends FlinkDataTransmitter {

    private static final String TAG = "CustPacketMng";
    private static DJICustomPacketTransmitter mInstance;
    private boolean mFlightControllerAvailable;
    private BaseProduct mProduct;

    public static DJICustomPacketTransmitter getInstance() {
        if (mInstance == null) {
            mInstance = new DJICustomPacketTransmitter();
        }
        return mInstance;
    }

    //User callbacks
    public void notifyProductChanged(BaseProduct newProduct) {

        Timber.tag(TAG).i("Product changed / status changed");
        // Clearing the old callback stops the previous product from still delivering packets to
        // listeners.
        if (mProduct != null) {
            if (isFlightControllerAvailable()) {
                Timber.tag(TAG).i("Invalidating OnboardSDKDeviceDataCallback for previous product");
                getFlightController().setOnboardSDKDeviceDataCallback(null);
            }
        }
        mProduct = newProduct;

        if (isFlightControllerAvailable()) {
            Timber.tag(TAG).i("Flight controller available");
            Timber.tag(TAG).v("Set packet callback : Packet Manager");
            mFlightControllerAvailable = true;
            // Every incoming onboard data packet is handed to triggerListenersPacketReceived.
            getFlightController().setOnboardSDKDeviceDataCallback(this::triggerListenersPacketReceived);
        } else {
            Timber.tag(TAG).i("Flight controller not available");
            mFlightControllerAvailable = false;
        }
        triggerListenersAircraftChanged(mFlightControllerAvailable);
    }

    @Override
    public void sendRawPacket(final byte[] payload) {
        // The flag reflects the last product change, while the null check below covers the
        // controller disappearing since then.
        if (mFlightControllerAvailable) {
            Timber.tag(TAG).v("Sending custom packet " + payload.length + "b : " + DisplayUtils.bytesToHex(payload));
            FlightController controller = getFlightController();
            if (controller != null) {
                controller.sendDataToOnboardSDKDevice(payload, djiError -> {
                    if (djiError != null) {
                        Timber.tag(TAG).i("DJI error: " + djiError.getDescription());
                    }
                });
            } else {
                Timber.tag(TAG).d("Flight controller not available!");
            }
        } else {
            Log.e(TAG, "Cannot send packet, flight controller not available");
        }
    }

    @Override
    public boolean isAircraftAvailable() {
        return isFlightControllerAvailable();
    }

    //Utility
    private boolean isFlightControllerAvailable() {
        return mProduct instanceof Aircraft &&
                        ((Aircraft) mProduct).getFlightController() != null;
    }

    /**
     * Callers must check isFlightControllerAvailable first; a non-Aircraft product fails the cast
     * and a null product throws on the call.
     */
    private FlightController getFlightController() {
        return ((Aircraft) (mProduct)).getFlightController();
    }

}
