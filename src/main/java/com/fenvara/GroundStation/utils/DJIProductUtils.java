package com.fenvara.GroundStation.utils;

import android.content.Context;

import com.fenvara.GroundStation.sdk.RegistrationInterface;

import dji.common.error.DJIError;
import dji.common.product.Model;
import dji.sdk.airlink.AirLink;
import dji.sdk.airlink.LightbridgeLink;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;
import dji.sdk.camera.VideoFeeder;
import dji.sdk.codec.DJICodecManager;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.products.Aircraft;
import dji.sdk.remotecontroller.RemoteController;
import dji.sdk.sdkmanager.DJISDKManager;

import timber.log.Timber;

/**
 *
 * This is a utility class containing various static helper methods to play with DJI stuff.
 *
 */

public class DJIProductUtils {

    /**
     * Only static helpers live here, so no instances are created.
     */
    private DJIProductUtils(){}

    /**
     * Registers the app with the DJI SDK manager and forwards its events to the given callback.
     *
     * @param context  Application context.
     * @param callback Receives the registration and product events.
     */
    public static void attemptSDKRegistration(Context context, final RegistrationInterface<DJIError, BaseProduct, BaseProduct.ComponentKey, BaseComponent, BaseComponent> callback) {

        // Every SDK event is forwarded unchanged to the callback, which must not be null by the
        // time an event arrives.
        DJISDKManager.getInstance().registerApp(context, new DJISDKManager.SDKManagerCallback() {
            @Override
            public void onRegister(DJIError djiError) {
                callback.onRegister(djiError);
            }

            @Override
            public void onProductDisconnect() {
                callback.onProductDisconnect();
            }

            @Override
            public void onProductConnect(BaseProduct baseProduct) {
                callback.onProductConnect(baseProduct);
            }

            @Override
            public void onComponentChange(BaseProduct.ComponentKey componentKey, BaseComponent baseComponent, BaseComponent baseComponent2) {
                callback.onComponentChange(componentKey, baseComponent, baseComponent2);
            }
        });
    }

    /**
     * <p>
     * Fetches the <code>BaseProduct</code> instance from the DJI SDK.
     * </p>
     *
     * @return The instance of <code>BaseProduct</code>.
     */
    public static synchronized BaseProduct getProductInstance() {
        // Synchronized on the class object, the same lock used by both video feed getters.
        return DJISDKManager.getInstance().getProduct();
    }

    /**
     * Helper method for getting the model of the drone the SDK is linked too.
     * Careful as it may return null if it could not retrieve the instance.
     *
     * @return The drone model or null if it is not available.
     */
    public static Model getModel() {
        BaseProduct product = getProductInstance();
        // Null both when no product is linked and when the product has no model.
        return (product != null) ? product.getModel() : null;
    }

    /**
     * <p>Since we can use different APIs a product instance available should not be enough to know that it is safe to use it.
     * This method will return <code>true</code> only if the aircraft instance <code>isConnected()</code>.</p>
     *
     * @return <code>true</code> if the <code>BaseProduct</code> <code>isConnected()</code>.
     */
    public static boolean isProductConnected() {
        BaseProduct product = getProductInstance();
        // A product instance can exist while disconnected, so both conditions are required.
        return (product != null && product.isConnected());
    }

    /**
     * Logs some basic info about a <code>BaseProduct</code> instance.
     *
     * @param product BaseProduct instance.
     * @param TAG     Tag to use for logging.
     */
    public static void logProductInfo(BaseProduct product, String TAG) {

        if (product != null) {
            if (product.getModel() != null) {
                String pr = product.getModel().getDisplayName();
                Timber.tag(TAG).v("Product display name: " + pr);
            } else {
                Timber.tag(TAG).v("Product model is null");
            }
        } else {
            Timber.tag(TAG).v("Product is null");
        }
    }

    /**
     * Checks whether the remote controller component is available through the aircraft.
     *
     * @return <code>true</code> if the RC is available.
     */
    public static boolean isRemoteControllerAvailable() {

        BaseProduct product = getProductInstance();
        // Products that are not an Aircraft always report false here.
        return (product instanceof Aircraft && ((Aircraft) product).getRemoteController() != null);
    }

    /**
     * Checks whether the flight controller component is available through the aircraft.
     *
     * @return <code>true</code> if the FC is available.
     */
    public static boolean isFlightControllerAvailable() {

        BaseProduct product = getProductInstance();
        return (product instanceof Aircraft && ((Aircraft) product).getFlightController() != null);
    }

    /**
     * Provides access to the RC instance from the drone.
     * If it is not available. Null is returned.
     *
     * @return Reference to the RC or null.
     */
    public static RemoteController getRemoteController() {
        BaseProduct product = getProductInstance();
        // Null when no product is linked or the product is not an aircraft.
        return (product instanceof Aircraft) ? ((Aircraft) product).getRemoteController() : null;
    }

    /**
     * Returns <code>true</code> if the RC component is available on the connected aircraft
     * and reports itself as connected.
     *
     * @return <code>true</code> if the RC is available and connected.
     */
    public static boolean isRemoteControllerConnected() {
        RemoteController rc = getRemoteController();
        // An RC can be present on the aircraft without being connected.
        return rc != null && rc.isConnected();
    }

    /**
     * Whether the product is connected, the AirLink interface is available on the drone and a Lightbridge link is supported.
     *
     * @return <code>true</code> if the interface is available.
     */
    public static boolean isLightbridgeAirLinkAvailable() {
        BaseProduct product = getProductInstance();
        // A disconnected product yields false even if its AirLink object exists.
        if (product != null && product.isConnected()) {
            AirLink airlink = product.getAirLink();
            // An AirLink without Lightbridge support also yields false.
            return (airlink != null && airlink.isLightbridgeLinkSupported());
        } else {
            return false;
        }
    }

    /**
     * Retrieves the reference to the flight controller through the aircraft component.
     *
     * @return Get the reference to the flight controller or null.
     */
    public static FlightController getFlightController() {
        BaseProduct product = getProductInstance();
        return (product instanceof Aircraft) ? ((Aircraft) product).getFlightController() : null;
    }

    /**
     * Accesses the AirLink component from the aircraft instance.
     *
     * @return The AirLink interface of the aircraft if it is available, null otherwise.
     */
    public static AirLink getAirLink() {
        BaseProduct product = getProductInstance();
        return (product != null) ? product.getAirLink() : null;
    }

    /**
     * Accesses the LightbridgeLink from the aircraft.
     *
     * @return The LightbridgeLink interface of the drone if it is available, null otherwise.
     */
    public static LightbridgeLink getLightbridgeAirLink() {
        AirLink airLink = getAirLink();
        // A missing product or AirLink both lead to null.
        return (airLink != null) ? airLink.getLightbridgeLink() : null;
    }

    /**
     * Helper method to access the primary VideoFeed easily.
     *
     * @return The primary VideoFeed instance.
     */
    public static synchronized VideoFeeder.VideoFeed getHDMIVideoFeed() {
        // Synchronized on the class object, like getProductInstance.
        return VideoFeeder.getInstance().getPrimaryVideoFeed();
    }

    /**
     * Accesses the secondary video feed.
     *
     * @return The secondary VideoFeed instance.
     */
    public static synchronized VideoFeeder.VideoFeed getAVVideoFeed() {
        return VideoFeeder.getInstance().getSecondaryVideoFeed();
    }

    /**
     * Shared across the whole process; it stays null until setDJICodecManager is called.
     */
    private static DJICodecManager sCodecManager = null;

    /**
     * Retrieves the DJICodecManager.
     *
     * @return The stored codec manager, or null if none was set.
     */
    public static DJICodecManager getDJICodecManager() {
        return sCodecManager;
    }

    /**
     * Simply keeps a private reference to the codec manager.
     *
     * @param sCodecManager The <code>DJICodecManager</code> to keep.
     */
    public static void setDJICodecManager(DJICodecManager sCodecManager) {
        // The parameter shadows the static field, so the assignment must name the class.
        DJIProductUtils.sCodecManager = sCodecManager;
    }

}
