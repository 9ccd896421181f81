/*
 * Static helpers around the DJI SDK singleton. attemptSDKRegistration registers the app and turns
 * SDK callbacks into calls on a RegistrationInterface. The other lookups fetch the current product
 * from DJISDKManager on every call and return its model, controllers, air link or video feeds,
 * yielding null or false when there is no product, no Aircraft or no component. A codec manager
 * set by one caller is held in a static field and returned to any other.
 */
package com.fenvara.GroundStation.sdk;

import android.content.Context;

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

public class DJIProductUtils {

    /**
     * Shared across the process; null until setDJICodecManager is called.
     */
    private static DJICodecManager sCodecManager = null;

    /**
     * Private so the class is used only through its static methods.
     */
    private DJIProductUtils () { }

    /**
     * The registration outcome, including failure, reaches callback.onRegister as the DJIError;
     * product and component events follow through the same callback.
     */
    public static void attemptSDKRegistration (Context context, final RegistrationInterface<DJIError, BaseProduct,
            BaseProduct.ComponentKey, BaseComponent, BaseComponent> callback) {
        DJISDKManager.getInstance().registerApp(context, new DJISDKManager.SDKManagerCallback() {
            @Override
            public void onRegister (DJIError djiError) {
                callback.onRegister(djiError);
            }

            // dji-sdk 4.3.2 reports a connect or disconnect as one product change, and component
            // changes through the product's own listener.
            @Override
            public void onProductChange (BaseProduct oldProduct, BaseProduct baseProduct) {
                // A null new product means the product went away, so disconnect is reported and no
                // listener is attached.
                if (baseProduct == null) {
                    callback.onProductDisconnect();
                    return;
                }
                callback.onProductConnect(baseProduct);
                // A new listener is attached on each connect, forwarding the component key with
                // the old and new component.
                baseProduct.setBaseProductListener(new BaseProduct.BaseProductListener() {
                    @Override
                    public void onComponentChange (BaseProduct.ComponentKey componentKey,
                                                   BaseComponent baseComponent,
                                                   BaseComponent baseComponent1) {
                        callback.onComponentChange(componentKey, baseComponent, baseComponent1);
                    }

                    // Connectivity changes are ignored here; isProductConnected reads the state on
                    // demand instead.
                    @Override
                    public void onConnectivityChange (boolean isConnected) { }
                });
            }
        });
    }

    /**
     * Static synchronized, so it shares the class lock with getHDMIVideoFeed and getAVVideoFeed
     * and these calls never run at the same time.
     */
    public static synchronized BaseProduct getProductInstance() {
        return DJISDKManager.getInstance().getProduct();
    }

    public static Model getModel() {
        BaseProduct product = getProductInstance();
        // Null when no product is attached; the model itself may also be null, as logProductInfo
        // allows for.
        return (product != null) ? product.getModel() : null;
    }

    public static boolean isProductConnected() {
        BaseProduct product = getProductInstance();
        return (product != null) && (product.isConnected());
    }

    /**
     * Logs the model's display name under the given tag, or which of product and model is null.
     */
    public static void logProductInfo (BaseProduct product, String logTag) {
        if (product != null) {
            if (product.getModel() != null) {
                Timber.tag(logTag).v("Product display name: " + product.getModel().getDisplayName());
            }
            else {
                Timber.tag(logTag).v("Product model is null");
            }
        }
        else {
            Timber.tag(logTag).v("Product is null");
        }
    }

    public static boolean isRemoteControllerAvailable () {
        BaseProduct product = getProductInstance();
        // The type is checked before the cast, as in getRemoteController and
        // getFlightController.
        return ((product instanceof Aircraft) && (((Aircraft)product).getRemoteController() != null));
    }

    public static boolean isFlightControllerAvailable() {
        BaseProduct product = getProductInstance();
        return ((product instanceof Aircraft) && (((Aircraft)product).getFlightController() != null));
    }

    public static RemoteController getRemoteController () {
        BaseProduct product = getProductInstance();
        return (product instanceof Aircraft) ? ((Aircraft)product).getRemoteController() : null;
    }

    public static boolean isRemoteControllerConnected () {
        RemoteController remoteController = getRemoteController();
        // A missing controller, or no Aircraft at all, counts as not connected.
        return (remoteController != null) ? remoteController.isConnected() : false;
    }

    /**
     * True only for a connected product whose air link exists and supports Lightbridge.
     */
    public static boolean isLightbridgeAirLinkAvailable () {
        BaseProduct product = getProductInstance();
        if (product != null && product.isConnected()) {
            AirLink airLink = product.getAirLink();

            return airLink != null && airLink.isLightbridgeLinkSupported();
        }
        else {
            return false;
        }
    }

    /**
     * Null for any product other than an Aircraft, including no product, since instanceof is false
     * for null.
     */
    public static FlightController getFlightController() {
        BaseProduct product = getProductInstance();

        if (!(product instanceof Aircraft)) return null;

        return ((Aircraft) product).getFlightController();
    }

    public static AirLink getAirLink () {
        BaseProduct product = getProductInstance();
        return (product != null) ? product.getAirLink() : null;
    }

    /**
     * Null when there is no product or no air link.
     */
    public static LightbridgeLink getLightbridgeAirLink () {
        AirLink airLink = getAirLink();
        return (airLink != null) ? airLink.getLightbridgeLink() : null;
    }

    /**
     * Returns the SDK's primary video feed.
     */
    public static synchronized VideoFeeder.VideoFeed getHDMIVideoFeed() {
        return VideoFeeder.getInstance().getPrimaryVideoFeed();
    }

    /**
     * Returns the SDK's secondary video feed.
     */
    public static synchronized VideoFeeder.VideoFeed getAVVideoFeed() {
        return VideoFeeder.getInstance().getSecondaryVideoFeed();
    }

    public static DJICodecManager getDJICodecManager () {
        return sCodecManager;
    }

    /**
     * Replaces the shared manager; passing null clears it.
     */
    public static void setDJICodecManager (DJICodecManager codecManager) {
        sCodecManager = codecManager;
    }
}
