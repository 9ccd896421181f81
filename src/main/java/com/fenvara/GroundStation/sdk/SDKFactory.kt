/*
 * Chooses which SDK manager the app uses and publishes that choice through the shared SDKManager
 * field. Startup runs Maris discovery first: if it succeeds, a remote status query follows, and if
 * it fails, DJI registration is tried below API level 29. DJI product and component callbacks then
 * update SDKManager and product. Status codes are posted to the main looper, while the optional
 * action runs directly on the delivering thread after SDKManager is updated.
 */
package com.fenvara.GroundStation.sdk

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper

import com.fenvara.GroundStation.GroundStationManager
import com.fenvara.GroundStation.warnings.Command
import com.fenvara.MarisSDK
import com.fenvara.MarisTwoParamsCallback
import com.fenvara.RemoteStatus
import com.fenvara.TypeWrapper

import dji.common.error.DJIError
import dji.common.error.DJISDKError
import dji.sdk.base.BaseComponent
import dji.sdk.base.BaseProduct
import dji.sdk.sdkmanager.DJISDKManager

import timber.log.Timber

/**
 * Factory to set up an SDK (Maris or DJI). The factory follows
 * this logic:
 *
 * At startup: Try to set up Maris SDK first, if it fails, try DJI
 *
 * If the DJI is connected and Maris is not on: use DJI
 * If both DJI and Maris are connected: use Maris
 *
 * @property SDKManager
 * @property product
 *
 * @function instantiateAndStartSDKManager()
 *
 * @name SDKFactory
 * @category SDK
 *
 */
object SDKFactory {
    /**
     * Null until a callback selects a manager, and reset to null on several failure and disconnect
     * paths, so callers must expect null at any time.
     */
    var SDKManager: SDKManager? = null
    /**
     * Last product from onProductConnect, cleared on disconnect; the Maris paths never touch it.
     */
    var product: BaseProduct? = null

    /**
     * Function: instantiateAndStartSDKManager
     *
     * Sets up the SDK Manager. Tries to set up Maris SDK at first - if available.
     * If failed, it tries to set up DJI.
     *
     * @param context
     * @param tag
     * @param action - command to be run when the SDK or product state changes
     */
    fun instantiateAndStartSDKManager(context: Context, tag: String, action: Command?){
        Timber.tag("$tag SDK Registration").d("Attempting registration")
        val sdk = MarisSDK.getInstance()

        // Blocks the calling thread for two seconds; the function then returns once discovery is
        // started, before any callback has run.
        Thread.sleep(2000)

        sdk.setMicrohardDiscoverMe(1, object : MarisTwoParamsCallback<TypeWrapper<String>, String>{
            override fun onSuccess(value: TypeWrapper<String>) {

                sdk.getRemoteStatusNoTimer(object : MarisTwoParamsCallback<TypeWrapper<RemoteStatus>, String> {

                    override fun onSuccess(value: TypeWrapper<RemoteStatus>) {
                        val status = value.returnType

                        // A null status or any other connection value still selects Maris; the
                        // value only changes the log message.
                        if(status != null && status.connectionStatus.toInt() == 1) {
                            Timber.tag("$tag SDK Registration").d("Neptune air is connected.")
                        } else {
                            Timber.tag("$tag SDK Registration").d("Only Neptune ground is connected.")
                        }

                        // Set before the action runs, so the command sees the Maris manager.
                        SDKManager = MarisSDKManagerImpl
                        // Posting runs the notification on the main thread whatever thread
                        // delivered this callback, so it may run after the action below.
                        Handler(Looper.getMainLooper()).post {
                            GroundStationManager.getSDKRegistrationManager().notifyRegistrationStatusChanged(3)
                        }
                        action?.runCommand()
                    }

                    override fun onError(error: String) {
                        Timber.tag("$tag SDK Registration").d("Neptune is not connected. Trying DJI now.")
                        // Clears the manager, then reports the same status 3 and runs the action,
                        // as the success branch does.
                        SDKManager = null
                        Handler(Looper.getMainLooper()).post {
                            GroundStationManager.getSDKRegistrationManager().notifyRegistrationStatusChanged(3)
                        }
                        action?.runCommand()
                    }
                })
            }

            /**
             * Tries to start the DJI SDK, which is not supported from API level 29 on
             *
             * @param error
             */
            override fun onError(error: String) {
                // On this path the function ends with status 3 and a null manager, and the action
                // is not run.
                if (Build.VERSION.SDK_INT >= 29) {
                    Handler(Looper.getMainLooper()).post {
                        GroundStationManager.getSDKRegistrationManager().notifyRegistrationStatusChanged(3)
                        Timber.tag("$tag SDK Registration").w("DJI not supported.")
                    }
                    SDKManager = null
                } else {
                    DJIProductUtils.attemptSDKRegistration(context,
                        object : RegistrationInterface<DJIError?, BaseProduct?, BaseProduct.ComponentKey?, BaseComponent?, BaseComponent?> {
                            override fun onRegister(value: DJIError?) {
                                // Identity comparison with the success constant; any other value,
                                // null included, takes the failure branch with status 2.
                                if (value === DJISDKError.REGISTRATION_SUCCESS) {
                                    // SDKManager stays unset here until onProductConnect supplies
                                    // a non-null product.
                                    DJISDKManager.getInstance().startConnectionToProduct()
                                    Handler(Looper.getMainLooper()).post {
                                        GroundStationManager.getSDKRegistrationManager().notifyRegistrationStatusChanged(1)
                                        Timber.tag("$tag SDK Registration").d("DJI SDK registration success")
                                    }
                                } else {
                                    Handler(Looper.getMainLooper()).post {
                                        GroundStationManager.getSDKRegistrationManager().notifyRegistrationStatusChanged(2)
                                        Timber.tag("$tag SDK Registration").w("DJI SDK registration failure - needs Internet access")
                                    }
                                    SDKManager = null
                                }
                            }

                            // Product and manager are cleared before the action so the command
                            // sees no SDK; the product log receives null.
                            override fun onProductDisconnect() {
                                product = null
                                SDKManager = null
                                DJIProductUtils.logProductInfo(product, tag)
                                action?.runCommand()
                            }

                            override fun onProductConnect(value: BaseProduct?) {
                                product = value
                                // A null product clears the manager without running the action,
                                // unlike disconnect.
                                if (product == null) {
                                    SDKManager = null
                                } else {
                                    DJIProductUtils.logProductInfo(product, tag)
                                    SDKManager = DjiSDKManagerImpl
                                    action?.runCommand()
                                }
                            }

                            override fun onComponentChange(
                                key: BaseProduct.ComponentKey?,
                                oldComponent: BaseComponent?,
                                newComponent: BaseComponent?
                            ) {
                                if (newComponent != null) {
                                    // Each new component gets a listener that reruns the action on
                                    // every connectivity change, besides the single run at the end
                                    // of this method.
                                    newComponent.setComponentListener(object : BaseComponent.ComponentListener {
                                        override fun onConnectivityChange(isConnected: Boolean) {
                                            Timber.tag(tag)
                                                .v("Component connectivity change: " + if (isConnected) "connected" else "not connected")
                                            action?.runCommand()
                                        }
                                    })
                                    Timber.tag(tag).d("Base Component change: " + key?.name)
                                } else {
                                    Timber.tag(tag).d("Base Component change: Nothing present")
                                }
                                // Runs for every component change, including a removal where
                                // newComponent is null.
                                action?.runCommand()
                            }
                        })
                }
            }
        })
    }
}
