/*
 * Acts as the Android Application and as a static registry that builds and wires the ground
 * station's shared components. initTransmissionChain builds two pipelines. The local Flink
 * pipeline is fed by DJI custom packets. The network pipeline is fed by Wiflink packets that pass
 * through client, codec and dispatcher. Their aircraft data, connection states and video meet in
 * switchers at index 0 (local/DJI) or 1 (network/Wiflink), which SourceSelector toggles. Many
 * getters run the null-guarded chain builder before returning a shared instance. onCreate installs
 * logging, SDK callbacks and a crash hook; startEngine then builds the chain and registers with
 * the SDK.
 */
package com.fenvara.GroundStation;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.crashlytics.android.Crashlytics;
import com.fenvara.GroundStation.data.stats.AircraftStatsRecorder;
import com.fenvara.GroundStation.data.stats.AircraftStatsStorage;
import com.fenvara.GroundStation.data.stats.AircraftStatsSyncService;
import com.fenvara.GroundStation.data.stats.AircraftStatsSynchronizer;
import com.fenvara.GroundStation.flight.FlightDataFetcher;
import com.fenvara.GroundStation.flight.FlightParamsUpdater;
import com.fenvara.GroundStation.internet.AircraftStatsUploader;
import com.fenvara.GroundStation.internet.NetworkStateChangeReceiver;
import com.fenvara.GroundStation.internet.UpdateAvailabilityCheckReminder;
import com.fenvara.GroundStation.pairing.PairingManager;
import com.fenvara.GroundStation.recording.FlightNamingRecorder;
import com.fenvara.GroundStation.recording.FlightRecorder;
import com.fenvara.GroundStation.recording.StorageSpaceChecker;
import com.fenvara.GroundStation.sensing.TemperatureReader;
import com.fenvara.GroundStation.sound.SoundSignalsManager;
import com.fenvara.GroundStation.transmission.BroadcastDispatchersManager;
import com.fenvara.GroundStation.transmission.CompositeDJICallbacksManager;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.transmission.FlinkPacketEncodingTransmitter;
import com.fenvara.GroundStation.transmission.FlinkRequestTransmitter;
import com.fenvara.GroundStation.transmission.WiflinkClientHandshaker;
import com.fenvara.GroundStation.transmission.WiflinkCodec;
import com.fenvara.GroundStation.transmission.WiflinkPacketDispatcher;
import com.fenvara.GroundStation.transmission.aircraft.AircraftDataFeedBundler;
import com.fenvara.GroundStation.transmission.aircraft.AircraftDataFeedSwitcher;
import com.fenvara.GroundStation.transmission.aircraft.LocalAircraftStateManager;
import com.fenvara.GroundStation.transmission.aircraft.NetworkAircraftStateManager;
import com.fenvara.GroundStation.transmission.connection.AndroidWifip2pManager;
import com.fenvara.GroundStation.transmission.connection.DJIConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.NetworkExplorer;
import com.fenvara.GroundStation.transmission.connection.SwitchingConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.WiflinkClient;
import com.fenvara.GroundStation.transmission.connection.WiflinkConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.WiflinkFlinkProtocolVersionTransmitter;
import com.fenvara.GroundStation.transmission.connection.WiflinkRobotModelTransmitter;
import com.fenvara.GroundStation.transmission.connection.WiflinkServer;
import com.fenvara.GroundStation.transmission.controller.RemoteControllerVideoOutputSettings;
import com.fenvara.GroundStation.transmission.filetransfer.AircraftFirmwareFileSender;
import com.fenvara.GroundStation.transmission.flink.DJICustomPacketTransmitter;
import com.fenvara.GroundStation.transmission.flink.WiflinkFlinkDataTransmitter;
import com.fenvara.GroundStation.transmission.registration.DJIRegistrationManager;
import com.fenvara.GroundStation.transmission.sources.SourceSelector;
import com.fenvara.GroundStation.transmission.telemetry.FlinkTelemetryFeeder;
import com.fenvara.GroundStation.transmission.video.DJIDeviceVideoFeeder;
import com.fenvara.GroundStation.transmission.video.VideoFeedSwitcher;
import com.fenvara.GroundStation.transmission.video.WifiVideoFeeder;
import com.fenvara.GroundStation.utils.SimpleTimer;
import com.fenvara.GroundStation.utils.log.CrashlyticsTree;
import com.fenvara.GroundStation.utils.log.FileLoggingTree;

import dji.common.error.DJIError;
import dji.common.error.DJISDKError;
import dji.sdk.airlink.LightbridgeLink;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;
import dji.sdk.camera.Camera;
import dji.sdk.camera.VideoFeeder;
import dji.sdk.codec.DJICodecManager;
import dji.sdk.products.Aircraft;
import dji.sdk.products.HandHeld;
import dji.sdk.remotecontroller.RemoteController;
import dji.sdk.sdkmanager.DJISDKManager;

import io.fabric.sdk.android.Fabric;

import timber.log.Timber;

public class GroundStationApplication extends Application {

    /**
     * Only setContext assigns this field. getAppContext, getApplicationContext and every
     * constructor here that takes a context read it, so it must be set before onCreate reaches
     * initOnAppStart and before anything builds the chain.
     */
    private static Application mInstance;
    /**
     * Intent action that updateRunnable broadcasts once per debounced product or component change.
     */
    public static final String FLAG_CONNECTION_CHANGE = "fpv_tutorial_connection_change";
    /**
     * Main-looper handler created in onCreate. notifyStatusChange uses it to delay and collapse
     * repeated runs of updateRunnable.
     */
    private Handler mHandler;
    /**
     * Cached connected product. onProductConnect sets it, onProductDisconnect clears it, and
     * getProductInstance fills it from the SDK when it is null.
     */
    private static BaseProduct mProduct;
    /**
     * The default uncaught-exception handler that was in place before onCreate installed
     * unCaughtExceptionHandler, kept so the new handler can pass crashes on to it.
     */
    private Thread.UncaughtExceptionHandler mUEHandler;
    /**
     * Set on each new component reported by onComponentChange, so that component's own
     * connectivity changes also go through notifyStatusChange.
     */
    private BaseComponent.ComponentListener mDJIComponentListener;

    private static DJIDeviceVideoFeeder mDJIDeviceVideoFeeder;
    /**
     * Only stored and returned here; nothing in this class creates or uses the codec manager.
     */
    private static DJICodecManager mCodecManager;

    private static WiflinkClient mWiflinkClient;
    private static WiflinkServer mWiflinkServer;
    private static WiflinkCodec mWiflinkCodec;
    private static CompositeDJICallbacksManager mDJICallbacksManager;
    private static WiflinkPacketDispatcher mWiflinkPacketDispatcher;
    private static WiflinkClientHandshaker mWiflinkClientHandshaker;
    private static PreferencesAccessor mPreferencesAccessor;

    private static DJIRegistrationManager mDJIRegistrationManager;
    private static SourceSelector mSourceSelector;
    /**
     * The local pipeline layers below run over DJI custom packets. Each layer sends downward and
     * listens upward; initTransmissionChain does the wiring.
     */
    private static FlinkPacketEncodingTransmitter mLocalPipelineFlinkPacketEncodingTransmitter;
    private static WiflinkFlinkDataTransmitter mWiflinkFlinkDataTransmitter;

    private static FlinkCommandTransmitter mLocalPipelineFlinkCommandTransmitter;
    private static FlinkRequestTransmitter mLocalPipelineFlinkRequestTransmitter;
    private static BroadcastDispatchersManager mLocalPipelineDispatchersManager;
    private static FlinkTelemetryFeeder mLocalPipelineTelemetryFeeder;
    private static LocalAircraftStateManager mLocalPipelineAircraftStateManager;
    private static AircraftDataFeedBundler mLocalPipelineAircraftDataBundler;

    /**
     * The network pipeline repeats the local layering, but its bottom transmitter is
     * WiflinkFlinkDataTransmitter instead of the DJI custom packet transmitter.
     */
    private static FlinkPacketEncodingTransmitter mNetworkPipelineFlinkPacketEncodingTransmitter;
    private static FlinkCommandTransmitter mNetworkPipelineFlinkCommandTransmitter;
    private static FlinkRequestTransmitter mNetworkPipelineFlinkRequestTransmitter;
    private static BroadcastDispatchersManager mNetworkPipelineDispatchersManager;
    private static FlinkTelemetryFeeder mNetworkPipelineTelemetryFeeder;
    private static NetworkAircraftStateManager mNetworkPipelineAircraftStateManager;
    private static AircraftDataFeedBundler mNetworkPipelineAircraftDataBundler;

    /**
     * Receives bundled aircraft data from both pipelines: index 0 is local, index 1 is network.
     */
    private static AircraftDataFeedSwitcher mAircraftDataFeedSwitcher;

    private static DJIConnectionStateManager mDJIConnectionStateManager;
    private static WiflinkConnectionStateManager mWiflinkConnectionStateManager;
    /**
     * Holds the DJI connection state manager at index 0 and the Wiflink one at index 1, and
     * follows SourceSelector.
     */
    private static SwitchingConnectionStateManager mSwitchingConnectionStateManager;

    /**
     * Holds the DJI device video at index 0 and the Wi-Fi video at index 1, and follows
     * SourceSelector like the other switchers.
     */
    private static VideoFeedSwitcher mVideoFeedSwitcher;
    private static WifiVideoFeeder mWifiVideoFeeder;

    private static AndroidWifip2pManager mAndroidWifip2PManager;
    private static NetworkExplorer mNetworkExplorer;

    private static FlightDataFetcher mFlightDataFetcher;
    private static AircraftStatsStorage mAircraftStatsStorage;
    private static AircraftStatsRecorder mAircraftStatsRecorder;
    private static AircraftStatsSynchronizer mAircraftStatsSynchronizer;
    private static AircraftStatsUploader mAircraftStatsUploader;
    private static FlightParamsUpdater mFlightParamsUpdater;
    private static WiflinkFlinkProtocolVersionTransmitter mWiflinkFlinkProtocolVersionTransmitter;
    private static WiflinkRobotModelTransmitter mWiflinkRobotModelTransmitter;
    private static AircraftFirmwareFileSender mAircraftFirmwareFileSender;

    private static TemperatureReader mTemperatureReader;

    private static SimpleTimer mTimer;

    private static SoundSignalsManager mSoundManager;

    private static DJICustomPacketTransmitter mDJICustomPacketTransmitter;

    private static StorageSpaceChecker mStorageSpaceChecker;

    private static FlightRecorder mFlightRecorder;
    private static PairingManager mPairingManager;
    private static FlightNamingRecorder mFlightNamingRecorder;

    private static RemoteControllerVideoOutputSettings mRemoteControllerVideoOutputSettings;

    private static UpdateAvailabilityCheckReminder mUpdateAvailabilityCheckReminder;

    /**
     * Plain static holder with no synchronization. The getter returns null until some caller has
     * set a codec manager.
     */
    public static void setDJICodecManager(DJICodecManager codecManager) {
        mCodecManager = codecManager;
    }

    public static DJICodecManager getDJICodecManager() {
        return mCodecManager;
    }

    /**
     * Caches the SDK product on the first call. onProductDisconnect clears the cache, so the next
     * call after a disconnect asks DJISDKManager again and can still get null when nothing is
     * attached.
     */
    public static synchronized BaseProduct getProductInstance() {
        if (null == mProduct) {
            mProduct = DJISDKManager.getInstance().getProduct();
        }
        return mProduct;
    }

    /**
     * Only getCompositeDJICallbacksManagerInstance reaches this; initTransmissionChain does not
     * build this manager.
     */
    private static void initCompositeDJICallbacksManager() {
        mDJICallbacksManager = new CompositeDJICallbacksManager();
    }

    /**
     * Builds and wires the shared components. Each guarded block creates its object only while the
     * field is null, so repeated calls from the getters reuse the existing instances. Blocks
     * depend on earlier ones: the local encoding transmitter needs mDJICustomPacketTransmitter,
     * the feeder needs the dispatchers manager, and the switchers need both bundlers and
     * mSourceSelector. Moving a block earlier can therefore dereference a null field. Callers that
     * enter through synchronized getters hold the class lock.
     */
    private static void initTransmissionChain() {

        if (null == mDJIRegistrationManager) {
            mDJIRegistrationManager = new DJIRegistrationManager();
        }

        if (null == mSourceSelector) {
            mSourceSelector = new SourceSelector();
        }

        // Taken from the class's own getInstance instead of being constructed like the other
        // members.
        if (null == mDJICustomPacketTransmitter) {
            mDJICustomPacketTransmitter = DJICustomPacketTransmitter.getInstance();
        }

        if (null == mWiflinkFlinkDataTransmitter) {
            mWiflinkFlinkDataTransmitter = new WiflinkFlinkDataTransmitter();
        }

        // Bottom of the local pipeline. The encoder sends through the DJI custom packet
        // transmitter and is also registered as its raw-packet listener, so outgoing and incoming
        // traffic use the same pair.
        if (null == mLocalPipelineFlinkPacketEncodingTransmitter) {
            mLocalPipelineFlinkPacketEncodingTransmitter = new FlinkPacketEncodingTransmitter();
            mLocalPipelineFlinkPacketEncodingTransmitter.setUpstreamTransmitter(mDJICustomPacketTransmitter);
            mDJICustomPacketTransmitter.addOnRawPacketReceivedListener(mLocalPipelineFlinkPacketEncodingTransmitter);
        }

        // The request layer sits on the encoding layer in both directions: requests go down
        // through setPacketTransmitter, and received packets come back as listener callbacks.
        if (null == mLocalPipelineFlinkRequestTransmitter) {
            mLocalPipelineFlinkRequestTransmitter = new FlinkRequestTransmitter();
            mLocalPipelineFlinkRequestTransmitter.setPacketTransmitter(mLocalPipelineFlinkPacketEncodingTransmitter);
            mLocalPipelineFlinkPacketEncodingTransmitter.addOnPacketReceivedListener(mLocalPipelineFlinkRequestTransmitter);
        }

        // The command layer sends through the request transmitter and takes the request layer's
        // broadcast packets as its listener.
        if (null == mLocalPipelineFlinkCommandTransmitter) {
            mLocalPipelineFlinkCommandTransmitter = new FlinkCommandTransmitter();
            mLocalPipelineFlinkCommandTransmitter.setRequestTransmitter(mLocalPipelineFlinkRequestTransmitter);
            mLocalPipelineFlinkRequestTransmitter.setBroadcastPacketListener(mLocalPipelineFlinkCommandTransmitter);
        }

        // Only the command transmitter is set here. Its full-telemetry dispatcher is linked to the
        // feeder in the next block, which needs this manager to exist.
        if (null == mLocalPipelineDispatchersManager) {
            mLocalPipelineDispatchersManager = new BroadcastDispatchersManager();
            mLocalPipelineDispatchersManager.setCommandTransmitter(mLocalPipelineFlinkCommandTransmitter);
        }

        // Unlike the network feeder, the local feeder gets telemetry from the dispatchers
        // manager's full-telemetry dispatcher, and it also keeps that dispatcher through
        // setDispatcher.
        if (null == mLocalPipelineTelemetryFeeder) {
            mLocalPipelineTelemetryFeeder = new FlinkTelemetryFeeder();
            mLocalPipelineDispatchersManager.getFullTelemetryDispatcher().addListener(mLocalPipelineTelemetryFeeder); //Dispatcher to feeder
            mLocalPipelineTelemetryFeeder.setDispatcher(mLocalPipelineDispatchersManager.getFullTelemetryDispatcher()); //Dispatcher to feeder
        }

        if (null == mLocalPipelineAircraftStateManager) {
            mLocalPipelineAircraftStateManager = new LocalAircraftStateManager();
        }

        // The bundler listens to both the telemetry feeder and the aircraft state manager of the
        // local pipeline. Its combined output is connected to the aircraft data switcher further
        // down.
        if (null == mLocalPipelineAircraftDataBundler) {
            mLocalPipelineAircraftDataBundler = new AircraftDataFeedBundler();
            mLocalPipelineTelemetryFeeder.addTelemetryListener(mLocalPipelineAircraftDataBundler); //Feeders to bundler
            mLocalPipelineAircraftStateManager.addAircraftStateListener(mLocalPipelineAircraftDataBundler); //Feeders to bundler
        }

        // WiflinkFlinkDataTransmitter, the bottom of this pipeline, itself receives packets from
        // WiflinkPacketDispatcher, which is set up later in this method.
        if (null == mNetworkPipelineFlinkPacketEncodingTransmitter) {
            mNetworkPipelineFlinkPacketEncodingTransmitter = new FlinkPacketEncodingTransmitter();
            mNetworkPipelineFlinkPacketEncodingTransmitter.setUpstreamTransmitter(mWiflinkFlinkDataTransmitter);
            mWiflinkFlinkDataTransmitter.addOnRawPacketReceivedListener(mNetworkPipelineFlinkPacketEncodingTransmitter);
        }

        if (null == mNetworkPipelineFlinkRequestTransmitter) {
            mNetworkPipelineFlinkRequestTransmitter = new FlinkRequestTransmitter();
            mNetworkPipelineFlinkRequestTransmitter.setPacketTransmitter(mNetworkPipelineFlinkPacketEncodingTransmitter);
            mNetworkPipelineFlinkPacketEncodingTransmitter.addOnPacketReceivedListener(mNetworkPipelineFlinkRequestTransmitter);
        }


        if (null == mNetworkPipelineFlinkCommandTransmitter) {
            mNetworkPipelineFlinkCommandTransmitter = new FlinkCommandTransmitter();
            mNetworkPipelineFlinkCommandTransmitter.setRequestTransmitter(mNetworkPipelineFlinkRequestTransmitter);
            mNetworkPipelineFlinkRequestTransmitter.setBroadcastPacketListener(mNetworkPipelineFlinkCommandTransmitter);
        }

        // Network telemetry reaches the feeder directly through the command transmitter's
        // full-telemetry response callback, not through a dispatchers manager.
        if (null == mNetworkPipelineTelemetryFeeder) {
            mNetworkPipelineTelemetryFeeder = new FlinkTelemetryFeeder();
            mNetworkPipelineFlinkCommandTransmitter.setBroadcastFullTelemetryResponseListener(mNetworkPipelineTelemetryFeeder);  //Command to feeder
        }

        if (null == mNetworkPipelineAircraftStateManager) {
            mNetworkPipelineAircraftStateManager = new NetworkAircraftStateManager();
        }

        if (null == mNetworkPipelineAircraftDataBundler) {
            mNetworkPipelineAircraftDataBundler = new AircraftDataFeedBundler();
            mNetworkPipelineTelemetryFeeder.addTelemetryListener(mNetworkPipelineAircraftDataBundler); //Feeders to bundler
            mNetworkPipelineAircraftStateManager.addAircraftStateListener(mNetworkPipelineAircraftDataBundler); //Feeders to bundler
        }

        // Source 0 is the local pipeline, source 1 the network pipeline
        if (null == mAircraftDataFeedSwitcher) {
            mAircraftDataFeedSwitcher = new AircraftDataFeedSwitcher();
            mAircraftDataFeedSwitcher.setSpecificAircraftDataFeederForSource(0, mLocalPipelineAircraftDataBundler);
            mAircraftDataFeedSwitcher.setSpecificAircraftDataFeederForSource(1, mNetworkPipelineAircraftDataBundler);

            // Each bundler feeds the listener that the switcher hands out for its index, so every
            // update arrives at the switcher already tagged with its source.
            mLocalPipelineAircraftDataBundler.addAircraftDataListener(mAircraftDataFeedSwitcher.getSpecificAircraftDataListener(0)); //Bundler to switcher
            mNetworkPipelineAircraftDataBundler.addAircraftDataListener(mAircraftDataFeedSwitcher.getSpecificAircraftDataListener(1)); //Bundler to switcher

            // SourceSelector notifies this switcher. The connection-state and video switchers
            // below subscribe the same way, so one source change moves all three together.
            mSourceSelector.addOnSourceChangeListener(mAircraftDataFeedSwitcher);
        }

        if (null == mDJIConnectionStateManager) {
            // Built with mInstance, so setContext must already have run.
            mDJIConnectionStateManager = new DJIConnectionStateManager(mInstance);
        }

        // Sends through the network command transmitter. Later blocks register it for Wi-Fi
        // connection events and for dispatched Wiflink packets.
        if (null == mWiflinkFlinkProtocolVersionTransmitter) {
            mWiflinkFlinkProtocolVersionTransmitter = new WiflinkFlinkProtocolVersionTransmitter();
            mWiflinkFlinkProtocolVersionTransmitter.setNetworkPipelineFlinkCommandTransmitter(mNetworkPipelineFlinkCommandTransmitter);
        }

        if (null == mWiflinkRobotModelTransmitter) {
            mWiflinkRobotModelTransmitter = new WiflinkRobotModelTransmitter();
        }

        if (null == mWiflinkConnectionStateManager) {
            mWiflinkConnectionStateManager = new WiflinkConnectionStateManager();
            // The network telemetry feeder follows the Wiflink connection state, just as the local
            // feeder follows the DJI state further down.
            mWiflinkConnectionStateManager.addOnConnectionStateChangeListener(mNetworkPipelineTelemetryFeeder); //WiflinkStateManager to feeder
        }

        if (null == mSwitchingConnectionStateManager) {
            mSwitchingConnectionStateManager = new SwitchingConnectionStateManager();
            // Uses the same index order as the data switcher: 0 is DJI, 1 is Wiflink.
            mSwitchingConnectionStateManager.setSpecificConnectionStateManagerForSource(0, mDJIConnectionStateManager);
            mSwitchingConnectionStateManager.setSpecificConnectionStateManagerForSource(1, mWiflinkConnectionStateManager);

            mDJIConnectionStateManager.addOnConnectionStateChangeListener(mSwitchingConnectionStateManager.getSpecificConnectionStateListener(0)); //DJI State manager to switcher
            mWiflinkConnectionStateManager.addOnConnectionStateChangeListener(mSwitchingConnectionStateManager.getSpecificConnectionStateListener(1)); //Wiflink State manager to switcher

            mSourceSelector.addOnSourceChangeListener(mSwitchingConnectionStateManager);
        }


        if (null == mWifiVideoFeeder) {
            mWifiVideoFeeder = new WifiVideoFeeder();
        }

        if (null == mDJIDeviceVideoFeeder) {
            mDJIDeviceVideoFeeder = new DJIDeviceVideoFeeder();
        }

        if (null == mVideoFeedSwitcher) {
            mVideoFeedSwitcher = new VideoFeedSwitcher();
            // Video uses the same index order: 0 is the DJI device feed, 1 is the Wi-Fi feed.
            mDJIDeviceVideoFeeder.addVideoFrameListener(mVideoFeedSwitcher.getFeedListener(0)); //Feeders to switcher
            mWifiVideoFeeder.addVideoFrameListener(mVideoFeedSwitcher.getFeedListener(1)); //Feeders to switcher

            mSourceSelector.addOnSourceChangeListener(mVideoFeedSwitcher);
        }

        // Local pipeline consumers follow the DJI connection state. The local aircraft state
        // manager also keeps a reference to that manager.
        mDJIConnectionStateManager.addOnConnectionStateChangeListener(mLocalPipelineTelemetryFeeder); //DJI State manager to feeder
        mDJIConnectionStateManager.addOnConnectionStateChangeListener(mLocalPipelineAircraftStateManager); //DJI State manager to Local Aircraft state manager
        mLocalPipelineAircraftStateManager.setConnectionStateManager(mDJIConnectionStateManager);

        // The network aircraft state manager mirrors the local one, listening to and holding the
        // Wiflink connection state manager.
        mWiflinkConnectionStateManager.addOnConnectionStateChangeListener(mNetworkPipelineAircraftStateManager); //Wiflink State manager to Network Aircraft state manager
        mNetworkPipelineAircraftStateManager.setConnectionStateManager(mWiflinkConnectionStateManager);

        // The client gets the Wi-Fi video feeder and follows Wiflink connection changes. The codec
        // block below depends on this client existing.
        if (null == mWiflinkClient) {
            mWiflinkClient = new WiflinkClient();
            mWiflinkClient.setWifiVideoFeeder(mWifiVideoFeeder);
            mWiflinkConnectionStateManager.addOnConnectionStateChangeListener(mWiflinkClient); //Wiflink state manager to client
        }


        // The server side is given the DJI connection state manager, DJI video feeder and DJI
        // custom packet transmitter, and it follows DJI connection changes.
        if (null == mWiflinkServer) {
            mWiflinkServer = new WiflinkServer();
            mWiflinkServer.setDJIConnectionStateManagerInstance(mDJIConnectionStateManager);
            mWiflinkServer.setDJIDeviceVideoFeeder(mDJIDeviceVideoFeeder);
            mWiflinkServer.setDJICustomPacketTransmitter(mDJICustomPacketTransmitter);

            mDJIConnectionStateManager.addOnConnectionStateChangeListener(mWiflinkServer); //DJI Connection state manager to WiflinkServer
        }

        // The codec sits between client and dispatcher. Raw client packets come in, Wiflink
        // packets go out to the dispatcher, and outgoing traffic goes back through the client.
        // Wi-Fi connected events from the client reach the state manager and both Wiflink
        // transmitters.
        if (null == mWiflinkCodec) {
            mWiflinkCodec = new WiflinkCodec();

            mWiflinkCodec.setServerUpstreamTransmitter(mWiflinkClient);

            mWiflinkClient.addOnRawWiflinkPacketReceivedListener(mWiflinkCodec); //Client to codec

            mWiflinkClient.addOnWifiConnectedListener(mWiflinkConnectionStateManager); //Notify subscribed components of an incoming connection
            mWiflinkClient.addOnWifiConnectedListener(mWiflinkFlinkProtocolVersionTransmitter); //Notify subscribed components of an incoming connection
            mWiflinkClient.addOnWifiConnectedListener(mWiflinkRobotModelTransmitter); //Notify subscribed components of an incoming connection
        }

        // The dispatcher fans each processed Wiflink packet out to five listeners: four here plus
        // the handshaker. Outgoing packets go dispatcher, then codec, then client.
        if (null == mWiflinkPacketDispatcher) {
            mWiflinkPacketDispatcher = new WiflinkPacketDispatcher();

            mWiflinkPacketDispatcher.setUpstreamTransmitter(mWiflinkCodec);

            mWiflinkCodec.addOnWiflinkPacketReceivedListener(mWiflinkPacketDispatcher); //Codec to dispatcher

            mWiflinkPacketDispatcher.addOnProcessedWiflinkPacketReceivedListener(mWiflinkFlinkDataTransmitter); //Dispatcher to Data
            mWiflinkPacketDispatcher.addOnProcessedWiflinkPacketReceivedListener(mWiflinkConnectionStateManager); //Dispatcher to wiflink connection state manager
            mWiflinkPacketDispatcher.addOnProcessedWiflinkPacketReceivedListener(mWiflinkFlinkProtocolVersionTransmitter);  //Dispatcher to Wiflink Flink Protocol version transmitter
            mWiflinkPacketDispatcher.addOnProcessedWiflinkPacketReceivedListener(mWiflinkRobotModelTransmitter);  //Dispatcher to Wiflink robot model transmitter
        }

        // The handshaker both receives dispatched packets and sends back through the dispatcher.
        if (null == mWiflinkClientHandshaker) {
            mWiflinkClientHandshaker = new WiflinkClientHandshaker();
            mWiflinkPacketDispatcher.addOnProcessedWiflinkPacketReceivedListener(mWiflinkClientHandshaker); //Dispatcher to Handshaker
            mWiflinkClientHandshaker.setUpstreamTransmitter(mWiflinkPacketDispatcher); //Handshaker to Dispatcher
        }

        // Must exist before the network explorer, which is given this manager.
        if (null == mAndroidWifip2PManager) {
            mAndroidWifip2PManager = new AndroidWifip2pManager(mInstance);
        }

        if (null == mNetworkExplorer) {
            mNetworkExplorer = new NetworkExplorer();
            mNetworkExplorer.setAndroidWifip2pState(mAndroidWifip2PManager);
        }

        // Built with mInstance. The recorder below writes through this storage.
        if (null == mAircraftStatsStorage) {
            mAircraftStatsStorage = new AircraftStatsStorage(mInstance);
        }

        // The recorder gets the storage and listens only to the local pipeline's aircraft state.
        if (null == mAircraftStatsRecorder) {
            mAircraftStatsRecorder = new AircraftStatsRecorder();
            mAircraftStatsRecorder.setStorage(mAircraftStatsStorage);
            mLocalPipelineAircraftStateManager.addAircraftStateListener(mAircraftStatsRecorder);
        }

        if (null == mAircraftStatsSynchronizer) {
            mAircraftStatsSynchronizer = new AircraftStatsSynchronizer();
        }

        // Works against the local pipeline only: it gets the local aircraft state manager and the
        // local command transmitter.
        if (null == mFlightParamsUpdater) {
            mFlightParamsUpdater = new FlightParamsUpdater();
            mFlightParamsUpdater.setAircraftStateManager(mLocalPipelineAircraftStateManager);
            mFlightParamsUpdater.setCommandTransmitter(mLocalPipelineFlinkCommandTransmitter);
        }

        // Tied to the DJI connection state. reloadFirmwareTransmitter repeats this block to swap
        // in a fresh instance.
        if (null == mAircraftFirmwareFileSender) {
            mAircraftFirmwareFileSender = new AircraftFirmwareFileSender();
            mAircraftFirmwareFileSender.setConnectionStateManager(mDJIConnectionStateManager);
            mDJIConnectionStateManager.addOnConnectionStateChangeListener(mAircraftFirmwareFileSender);
        }

        // Registered on the application context for battery-changed broadcasts.
        // getTemperatureReader returns null until this block has run.
        if (null == mTemperatureReader) {
            mTemperatureReader = new TemperatureReader();
            mInstance.registerReceiver(mTemperatureReader, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        if (null == mStorageSpaceChecker) {
            mStorageSpaceChecker = new StorageSpaceChecker(mInstance);
        }

        if (null == mPairingManager) {
            mPairingManager = new PairingManager();
        }

        if (null == mRemoteControllerVideoOutputSettings) {
            mRemoteControllerVideoOutputSettings = new RemoteControllerVideoOutputSettings();
        }

        // Tied to the local pipeline on three sides: DJI connection changes, local telemetry and
        // local commands.
        if (null == mFlightNamingRecorder) {
            mFlightNamingRecorder = new FlightNamingRecorder();
            mDJIConnectionStateManager.addOnConnectionStateChangeListener(mFlightNamingRecorder);
            mFlightNamingRecorder.setConnectionStateManager(mDJIConnectionStateManager);
            mLocalPipelineTelemetryFeeder.addTelemetryListener(mFlightNamingRecorder);
            mFlightNamingRecorder.setTelemetryFeeder(mLocalPipelineTelemetryFeeder);
            mFlightNamingRecorder.setCommandTransmitter(mLocalPipelineFlinkCommandTransmitter);
        }

        if (null == mUpdateAvailabilityCheckReminder) {
            mUpdateAvailabilityCheckReminder = new UpdateAvailabilityCheckReminder();
        }
    }

    /**
     * Drops the current firmware sender by clearing its state-manager reference and detaching it
     * from DJI connection events, then installs a new wired sender. Needs initTransmissionChain to
     * have created mDJIConnectionStateManager first.
     */
    public static void reloadFirmwareTransmitter()
    {
        if(null != mAircraftFirmwareFileSender) {
            mAircraftFirmwareFileSender.setConnectionStateManager(null);
            mDJIConnectionStateManager.removeConnectionStateChangeListener(mAircraftFirmwareFileSender);
            mAircraftFirmwareFileSender = null;
        }

        // The first block leaves the field null, so this block runs on every call.
        if (null == mAircraftFirmwareFileSender) {
            mAircraftFirmwareFileSender = new AircraftFirmwareFileSender();
            mAircraftFirmwareFileSender.setConnectionStateManager(mDJIConnectionStateManager);
            mDJIConnectionStateManager.addOnConnectionStateChangeListener(mAircraftFirmwareFileSender);
        }
    }

    /**
     * Builds the chain first. onRegister posts status changes to this manager, so it has to exist
     * before registration.
     */
    public static synchronized DJIRegistrationManager getDJIRegistrationManager() {
        initTransmissionChain();
        return mDJIRegistrationManager;
    }

    /**
     * Does not build the chain, so it returns null until initTransmissionChain has run.
     */
    public static synchronized TemperatureReader getTemperatureReader() {
        return mTemperatureReader;
    }

    public static synchronized DJICustomPacketTransmitter getDJICustomPacketTransmitterInstance() {
        initTransmissionChain();
        return mDJICustomPacketTransmitter;
    }

    public static synchronized WiflinkFlinkDataTransmitter getWiflinkFlinkDataTransmitterInstance() {
        initTransmissionChain();
        return mWiflinkFlinkDataTransmitter;
    }

    public static synchronized FlinkCommandTransmitter getLocalPipelineCommandTransmitterInstance() {
        initTransmissionChain();
        return mLocalPipelineFlinkCommandTransmitter;
    }

    public static synchronized FlinkRequestTransmitter getLocalPipelineRequestTransmitterInstance() {
        initTransmissionChain();
        return mLocalPipelineFlinkRequestTransmitter;
    }

    public static synchronized BroadcastDispatchersManager getLocalPipelineBroadcastDispatchersManagerInstance() {
        initTransmissionChain();
        return mLocalPipelineDispatchersManager;
    }

    public static synchronized LocalAircraftStateManager getLocalPipelineAircraftStateManagerInstance() {
        initTransmissionChain();
        return mLocalPipelineAircraftStateManager;
    }

    public static synchronized FlinkCommandTransmitter getNetworkPipelineCommandTransmitterInstance() {
        initTransmissionChain();
        return mNetworkPipelineFlinkCommandTransmitter;
    }

    public static synchronized FlinkRequestTransmitter getNetworkPipelineRequestTransmitterInstance() {
        initTransmissionChain();
        return mNetworkPipelineFlinkRequestTransmitter;
    }

    public static synchronized BroadcastDispatchersManager getNetworkPipelineBroadcastDispatchersManagerInstance() {
        initTransmissionChain();
        return mNetworkPipelineDispatchersManager;
    }

    public static synchronized NetworkAircraftStateManager getNetworkPipelineAircraftStateManagerInstance() {
        initTransmissionChain();
        return mNetworkPipelineAircraftStateManager;
    }

    public static synchronized AircraftDataFeedSwitcher getAircraftDataFeedSwitcherInstance() {
        initTransmissionChain();
        return mAircraftDataFeedSwitcher;
    }

    public static synchronized DJIConnectionStateManager getDJIConnectionStateManagerInstance() {
        initTransmissionChain();
        return mDJIConnectionStateManager;
    }

    public static synchronized WiflinkConnectionStateManager getWiflinkConnectionStateManagerInstance() {
        initTransmissionChain();
        return mWiflinkConnectionStateManager;
    }

    public static synchronized SwitchingConnectionStateManager getSwitchingConnectionStateManagerInstance() {
        initTransmissionChain();
        return mSwitchingConnectionStateManager;
    }

    /**
     * Builds the chain, then creates the callbacks manager lazily, because the chain builder never
     * creates it.
     */
    public static synchronized CompositeDJICallbacksManager getCompositeDJICallbacksManagerInstance() {
        initTransmissionChain();

        if (null == mDJICallbacksManager) {
            initCompositeDJICallbacksManager();
        }

        return mDJICallbacksManager;
    }


    /**
     * Created lazily from mInstance and independent of the transmission chain.
     */
    public static synchronized PreferencesAccessor getPreferencesAccessor() {
        if (null == mPreferencesAccessor) {
            mPreferencesAccessor = new PreferencesAccessor(mInstance);
        }
        return mPreferencesAccessor;
    }

    /**
     * Does not build the chain; returns null before the first initTransmissionChain.
     */
    public static synchronized NetworkExplorer getNetworkExplorer() {
        return mNetworkExplorer;
    }

    public static synchronized SourceSelector getSourceSelector() {
        initTransmissionChain();
        return mSourceSelector;
    }

    /**
     * Also skips the chain builder; returns null until initTransmissionChain has created the Wi-Fi
     * P2P manager.
     */
    public static synchronized AndroidWifip2pManager getAndroidWifip2pState() {
        return mAndroidWifip2PManager;
    }

    public static synchronized WiflinkClient getWiflinkClient() {
        initTransmissionChain();
        return mWiflinkClient;
    }

    /**
     * Unlike most getters, this creates a bare server itself when none exists instead of running
     * initTransmissionChain. The server gets its DJI wiring only when initTransmissionChain is the
     * one that creates it.
     */
    public static synchronized WiflinkServer getWiflinkServer() {
        if (null == mWiflinkServer) {
            mWiflinkServer = new WiflinkServer();
        }

        return mWiflinkServer;
    }

    public static synchronized VideoFeedSwitcher getVideoFeedSwitcher() {
        initTransmissionChain();
        return mVideoFeedSwitcher;
    }

    public static synchronized DJIDeviceVideoFeeder getDJIDeviceVideoFeeder() {
        initTransmissionChain();
        return mDJIDeviceVideoFeeder;
    }

    /**
     * Builds the chain and returns the Wi-Fi video feeder used as video source 1.
     */
    public static synchronized WifiVideoFeeder WifiDeviceVideoFeeder() {
        initTransmissionChain();
        return mWifiVideoFeeder;
    }

    /**
     * Builds the chain so the storage, which needs mInstance, exists before it is returned.
     */
    public static synchronized AircraftStatsStorage getAircraftStatsStorage() {
        initTransmissionChain();
        return mAircraftStatsStorage;
    }

    public static synchronized AircraftStatsSynchronizer getAircraftStatsSynchronizer() {
        initTransmissionChain();
        return mAircraftStatsSynchronizer;
    }

    public static synchronized FlightParamsUpdater getFlightParamsUpdater() {
        initTransmissionChain();
        return mFlightParamsUpdater;
    }

    /**
     * True only when the cached product is an Aircraft. The product's isConnected state is not
     * checked here.
     */
    public static boolean isAircraftConnected() {
        return getProductInstance() != null && getProductInstance() instanceof Aircraft;
    }

    /**
     * Same check as isAircraftConnected, but for a HandHeld product.
     */
    public static boolean isHandHeldConnected() {
        return getProductInstance() != null && getProductInstance() instanceof HandHeld;
    }

    /**
     * Not synchronized. Creates the sound manager lazily from mInstance on the first call.
     */
    public static SoundSignalsManager getSoundManager() {
        if (null == mSoundManager) {
            mSoundManager = new SoundSignalsManager(mInstance);
        }

        return mSoundManager;
    }

    /**
     * Returns null when no product is cached, otherwise whatever camera the product reports, which
     * can itself be null.
     */
    public static synchronized Camera getCameraInstance() {
        if (getProductInstance() == null) return null;
        return getProductInstance().getCamera();
    }

    /**
     * Asks the SDK for its primary feed on every call; nothing is cached.
     */
    public static synchronized VideoFeeder.VideoFeed getHDMIVideoFeed() {
        return VideoFeeder.getInstance().getPrimaryVideoFeed();
    }

    /**
     * Asks the SDK for its secondary feed on every call; nothing is cached.
     */
    public static synchronized VideoFeeder.VideoFeed getAVVideoFeed() {
        return VideoFeeder.getInstance().getSecondaryVideoFeed();
    }

    /**
     * Each call replaces the recorder. A previous recorder is detached from the local telemetry
     * feeder and the local aircraft state manager and has setRecordersToNull called. A new
     * recorder is then built and attached to both. Needs initTransmissionChain to have run, since
     * it uses the local feeder, the local state manager and mStorageSpaceChecker.
     */
    public static FlightRecorder getAndResetFlightRecorder(MainActivity mainActivity) {

        if (null == mFlightRecorder) {
            mFlightRecorder = new FlightRecorder(mainActivity, mInstance, mStorageSpaceChecker);

            mLocalPipelineTelemetryFeeder.addTelemetryListener(mFlightRecorder.getTelemetryRecorder());
            mLocalPipelineAircraftStateManager.addAircraftStateListener(mFlightRecorder.getTelemetryRecorder());
        } else {
            // Detaching before dropping the reference stops the old telemetry recorder from
            // getting updates from either source.
            mLocalPipelineTelemetryFeeder.removeTelemetryListener(mFlightRecorder.getTelemetryRecorder());
            mLocalPipelineAircraftStateManager.removeAircraftStateListener(mFlightRecorder.getTelemetryRecorder());

            mFlightRecorder.setRecordersToNull();

            mFlightRecorder = null;

            mFlightRecorder = new FlightRecorder(mainActivity, mInstance, mStorageSpaceChecker);

            mLocalPipelineTelemetryFeeder.addTelemetryListener(mFlightRecorder.getTelemetryRecorder());
            mLocalPipelineAircraftStateManager.addAircraftStateListener(mFlightRecorder.getTelemetryRecorder());
        }


        return mFlightRecorder;
    }

    /**
     * Returns the field as it is, which is null until initTransmissionChain has run.
     */
    public static StorageSpaceChecker getInternalStorageReader() {
        if (mStorageSpaceChecker != null) {
            return mStorageSpaceChecker;
        } else {
            return null;
        }
    }

    /**
     * Creates the pairing manager lazily if the chain has not already done so.
     */
    public static PairingManager getPairingManager() {
        if (mPairingManager == null) {
            mPairingManager = new PairingManager();
        }

        return mPairingManager;
    }

    /**
     * Builds the chain, then returns whichever sender is current, including one installed by
     * reloadFirmwareTransmitter.
     */
    public static AircraftFirmwareFileSender getAircraftFirmwareFileSender() {
        initTransmissionChain();
        return mAircraftFirmwareFileSender;
    }

    /**
     * Returns the field as it is, which is null until initTransmissionChain has run.
     */
    public static RemoteControllerVideoOutputSettings getRemoteControllerHDSettings() {
        if (null != mRemoteControllerVideoOutputSettings) {
            return mRemoteControllerVideoOutputSettings;
        } else {
            return null;
        }
    }

    public static FlightNamingRecorder getFlightNamingRecorder() {
        initTransmissionChain();
        return mFlightNamingRecorder;
    }

    /**
     * Returns the field as it is, which is null until initTransmissionChain has run.
     */
    public static UpdateAvailabilityCheckReminder getUpdateAvailabilityCheckReminder() {
        if (null != mUpdateAvailabilityCheckReminder) {
            return mUpdateAvailabilityCheckReminder;
        } else {
            return null;
        }
    }

    /**
     * The same object getApplicationContext returns; null until setContext is called.
     */
    public static Context getAppContext() {
        return mInstance;
    }

    /**
     * The only writer of mInstance. It must run before onCreate reaches initOnAppStart and before
     * the chain is built.
     */
    public static void setContext(Application application) {
        mInstance = application;
    }

    /**
     * True only when a product is cached, reports isConnected, has an air link, and that link
     * supports Lightbridge. Any missing piece gives false.
     */
    public static boolean isLightbridgeAirLinkAvailable() {
        boolean isAvailable = false;
        BaseProduct product = getProductInstance();
        if (product != null && product.isConnected()) {
            if (null != product.getAirLink()) {
                if (product.getAirLink().isLightbridgeLinkSupported()) {
                    isAvailable = true;
                }
            }
        }
        return isAvailable;
    }

    /**
     * Has no null checks. Call it only after isLightbridgeAirLinkAvailable returns true; otherwise
     * a missing product or air link throws NullPointerException.
     */
    public static LightbridgeLink getLightbridgeAirLink() {
        return getProductInstance().getAirLink().getLightbridgeLink();
    }

    /**
     * True only for an Aircraft whose remote controller is non-null.
     */
    public static boolean isRemoteControllerAvailable() {
        return (
                getProductInstance() != null
                        && (getProductInstance() instanceof Aircraft)
                        && ((Aircraft) getProductInstance()).getRemoteController() != null
        );
    }

    /**
     * Casts without checking. Call it only when isRemoteControllerAvailable is true; otherwise a
     * null or non-Aircraft product throws.
     */
    public static RemoteController getRemoteController() {
        return ((Aircraft) getProductInstance()).getRemoteController();
    }

    /**
     * Returns the static mInstance instead of the framework value. Every getApplicationContext
     * call in this class, including registerReceiver, sendBroadcast and SDK registration,
     * therefore depends on setContext.
     */
    @Override
    public Context getApplicationContext() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
        initLoggers();

        // The handler must exist before any SDK callback can reach notifyStatusChange.
        mHandler = new Handler(Looper.getMainLooper());

        /**
         * When starting SDK services, an instance of interface DJISDKManager.DJISDKManagerCallback will be used to listen to
         * the SDK Registration result and the product changing.
         */
        mDJIComponentListener = new BaseComponent.ComponentListener() {
            @Override
            public void onConnectivityChange(boolean isConnected) {
                Timber.tag("GSApplication").v("Component connectivity change: " + (isConnected ? "connected" : "not connected"));
                notifyStatusChange();
            }
        };

        // Assigned before startEngine can call attemptSDKRegistration, which hands this callback
        // to the SDK.
        mDJISDKManagerCallback = new DJISDKManager.SDKManagerCallback() {

            //Listens to the SDK registration result
            @Override
            public void onRegister(DJIError error) {
                // On success, connects to the product first and then posts the status. Either
                // branch needs mDJIRegistrationManager, which startEngine guarantees by building
                // the chain before it registers.
                if (error == DJISDKError.REGISTRATION_SUCCESS) {
                    DJISDKManager.getInstance().startConnectionToProduct();

                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    // Posting moves the status notification and the log onto the main thread,
                    // whatever thread the SDK called back on.
                    mainHandler.post(() -> {
                        // 1 = registration success
                        mDJIRegistrationManager.notifyRegistrationStatusChanged(1);
                        Timber.tag("Registration").d("DJI SDK registration success");
                    });

                } else {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> {
                        // 2 = registration failure
                        mDJIRegistrationManager.notifyRegistrationStatusChanged(2);
                        Timber.tag("Registration").w("DJI SDK registration failure - needs Internet access");
                    });
                }

            }

            //Listens to the connected product changing, including two parts, component changing or product connection changing.
            @Override
            public void onProductDisconnect() {
                // Clearing the cache makes the next getProductInstance ask the SDK again.
                mProduct = null;
                notifyStatusChange();
            }

            @Override
            public void onProductConnect(BaseProduct basePproduct) {
                // The product is cached before notifying, so updateRunnable passes it on when it
                // runs.
                mProduct = basePproduct;
                notifyStatusChange();
            }

            @Override
            public void onComponentChange(BaseProduct.ComponentKey componentKey, BaseComponent oldComponent,
                                          BaseComponent newComponent) {

                // Each new component gets the listener, so its own connectivity changes also
                // trigger notifyStatusChange. A null component is only logged.
                if (newComponent != null) {
                    newComponent.setComponentListener(mDJIComponentListener);
                    Timber.tag("GSApplication").d("Base Component change: " + componentKey.name());
                } else {
                    Timber.tag("GSApplication").d("Base Component change: Nothing present");
                }
                notifyStatusChange();
            }
        };

        // Registers the connectivity receiver and starts the stats sync service through
        // getApplicationContext, so mInstance must already be set.
        initOnAppStart();

        // Saves the previous default handler before replacing it, so the crash hook can still
        // delegate to it.
        mUEHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(unCaughtExceptionHandler);
    }

    /**
     * Builds the chain before registering, so mDJIRegistrationManager exists when onRegister posts
     * its status.
     */
    public void startEngine() {
        initTransmissionChain();

        attemptSDKRegistration();
    }

    private void initLoggers() {
        Timber.plant(new CrashlyticsTree());
        Timber.plant(new FileLoggingTree());
    }

    private void initOnAppStart() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.getApplicationContext().registerReceiver(new NetworkStateChangeReceiver(), filter);

        // Starts AircraftStatsSyncService on every application start.
        Intent uploadServiceIntent = new Intent(this, AircraftStatsSyncService.class);
        this.getApplicationContext().startService(uploadServiceIntent);
    }

    private DJISDKManager.SDKManagerCallback mDJISDKManagerCallback;


    /**
     * The SDK reports the outcome asynchronously through mDJISDKManagerCallback.onRegister, which
     * onCreate sets up.
     */
    public void attemptSDKRegistration() {
        Timber.tag("Registration").d("Attempting registration");
        DJISDKManager.getInstance().registerApp(getApplicationContext(), mDJISDKManagerCallback);
    }

    /**
     * Logs one of three cases: no product, a product without a model, or the model's display name.
     */
    private void logProductInfo() {
        if (mProduct != null) {
            if (mProduct.getModel() != null) {
                String productDisplayName = mProduct.getModel().getDisplayName();
                Timber.tag("GSApplication").v("Product display name: " + productDisplayName);
            } else {
                Timber.tag("GSApplication").v("Product model is null");
            }
        } else {
            Timber.tag("GSApplication").v("Product is null");
        }
    }

    /**
     * Logs the current product and notifies listeners of the product change after a short delay.
     */
    private void notifyStatusChange() {
        Timber.tag("GSApplication").v("-------Will notify status change as product is now:");
        logProductInfo();

        // Removing the pending runnable before posting again collapses bursts. For example, a
        // connect at 0 ms and a component change at 200 ms give one run at 700 ms, not two.
        mHandler.removeCallbacks(updateRunnable);
        mHandler.postDelayed(updateRunnable, 500);
    }

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads mProduct when it runs, not when the change happened, so listeners see the
            // latest product after a burst.
            Timber.tag("GSApplication").v("-------Notifying change (after delay):");
            Intent intent = new Intent(FLAG_CONNECTION_CHANGE);
            getApplicationContext().sendBroadcast(intent);

            //notify all subscribed components of the product change
            getDJIConnectionStateManagerInstance().notifyProductChanged(mProduct);
            // Like the line above, this getter runs initTransmissionChain first, so the chain
            // exists before it is notified.
            getDJICustomPacketTransmitterInstance().notifyProductChanged(mProduct);
        }
    };

    /**
     * Does nothing when getAndResetFlightRecorder has never created a recorder.
     */
    public void stopFlightRecording() {
        if (null != mFlightRecorder) {
            mFlightRecorder.stopRecording();
        }
    }

    /**
     * Prints the trace, stops any flight recording, then hands off to the previous default handler
     * if there was one.
     */
    private Thread.UncaughtExceptionHandler unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            ex.printStackTrace();

            // Recording is stopped before delegating, because the previous handler may end the
            // process.
            stopFlightRecording();

            if (mUEHandler != null) {
                mUEHandler.uncaughtException(thread, ex);
            }
        }
    };

    /**
     * Public request codes with distinct values (0 and 1), so a result carrying one can be told
     * apart from the other.
     */
    public final static int REQUEST_CODE_START_RECORDING = 0;
    public final static int REQUEST_CODE_UNINSTALL_APP = 1;
}
