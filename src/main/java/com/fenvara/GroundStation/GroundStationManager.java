package com.fenvara.GroundStation;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvara.GroundStation.contracts.MainContract;
import com.fenvara.GroundStation.data.stats.AircraftStatsRecorder;
import com.fenvara.GroundStation.data.stats.AircraftStatsStorage;
import com.fenvara.GroundStation.data.stats.AircraftStatsSyncService;
import com.fenvara.GroundStation.data.stats.AircraftStatsSynchronizer;
import com.fenvara.GroundStation.flight.FlightParamsUpdater;
import com.fenvara.GroundStation.internet.NetworkStateChangeReceiver;
import com.fenvara.GroundStation.internet.UpdateAvailabilityCheckReminder;
import com.fenvara.GroundStation.pairing.PairingManager;
import com.fenvara.GroundStation.recording.FlightNamingRecorder;
import com.fenvara.GroundStation.recording.FlightRecorder;
import com.fenvara.GroundStation.recording.StorageSpaceChecker;
import com.fenvara.GroundStation.sensing.TemperatureReader;
import com.fenvara.GroundStation.sound.SoundSignalsManager;
import com.fenvara.GroundStation.transmission.BroadcastDispatchersManager;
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
import com.fenvara.GroundStation.transmission.connection.NetworkExplorer;
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.SwitchingConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.WiflinkClient;
import com.fenvara.GroundStation.transmission.connection.WiflinkConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.WiflinkFlinkProtocolVersionTransmitter;
import com.fenvara.GroundStation.transmission.connection.WiflinkRobotModelTransmitter;
import com.fenvara.GroundStation.transmission.connection.WiflinkServer;
import com.fenvara.GroundStation.transmission.controller.RemoteControllerVideoOutputSettings;
import com.fenvara.GroundStation.transmission.filetransfer.AircraftFirmwareFileSender;
import com.fenvara.GroundStation.transmission.flink.SDKCustomPacketTransmitter;
import com.fenvara.GroundStation.transmission.flink.WiflinkFlinkDataTransmitter;
import com.fenvara.GroundStation.transmission.registration.SDKRegistrationManager;
import com.fenvara.GroundStation.transmission.sources.SourceSelector;
import com.fenvara.GroundStation.transmission.telemetry.FlinkTelemetryFeeder;
import com.fenvara.GroundStation.transmission.video.SDKDeviceVideoFeeder;
import com.fenvara.GroundStation.transmission.video.VideoFeedSwitcher;
import com.fenvara.GroundStation.transmission.video.WifiVideoFeeder;
import com.fenvara.GroundStation.utils.log.FileLoggingTree;

import timber.log.Timber;

/**
 * Class in charge of hosting manager classes to be used as
 * singletons in the entire application.
 */
public class GroundStationManager {

    private static final String TAG = "GroundStationManager";

    /**
     * The two request codes must stay distinct so their results can be told apart.
     */
    public static final String FLAG_CONNECTION_CHANGE = "fpv_tutorial_connection_change";

    public static final int REQUEST_CODE_START_RECORDING = 0;

    public static final int REQUEST_CODE_UNINSTALL_APP = 1;

    public static final String AZURE_BASE_URL = "https://softwarebuilds.example/";

    /**
     * Application context shared by every manager built here. It stays null until setContext() is
     * called.
     */
    private static Application sInstance; // Holds the singleton reference to the app
    private static PreferencesAccessor sPreferencesAccessor;

    private static AndroidWifip2pManager sAndroidWifip2PManager;
    private static WiflinkClient sWiflinkClient;
    private static WiflinkServer sWiflinkServer;

    private static WifiVideoFeeder sWifiVideoFeeder;

    private static SwitchingConnectionStateManager sSwitchingConnectionStateManager;

    private static LocalAircraftStateManager sLocalPipelineAircraftStateManager;
    private static NetworkAircraftStateManager sNetworkPipelineAircraftStateManager;

    private static AircraftDataFeedSwitcher sAircraftDataFeedSwitcher;
    private static AircraftDataFeedBundler sLocalPipelineAircraftDataBundler;
    private static AircraftDataFeedBundler sNetworkPipelineAircraftDataBundler;

    private static FlinkTelemetryFeeder sLocalPipelineTelemetryFeeder;
    private static FlinkTelemetryFeeder sNetworkPipelineTelemetryFeeder;

    private static FlinkCommandTransmitter sLocalPipelineFlinkCommandTransmitter;

    private static WiflinkCodec sWiflinkCodec;
    private static WiflinkPacketDispatcher sWiflinkPacketDispatcher;

    private static WiflinkClientHandshaker sWiflinkClientHandshaker;
    private static WiflinkFlinkProtocolVersionTransmitter sWiflinkFlinkProtocolVersionTransmitter;
    private static WiflinkRobotModelTransmitter sWiflinkRobotModelTransmitter;

    private static FlinkCommandTransmitter sNetworkPipelineFlinkCommandTransmitter;

    private static VideoFeedSwitcher sVideoFeedSwitcher;
    private static SDKDeviceVideoFeeder sSDKDeviceVideoFeeder;

    private static FlinkRequestTransmitter sLocalPipelineFlinkRequestTransmitter;
    private static FlinkPacketEncodingTransmitter sLocalPipelineFlinkPacketEncodingTransmitter;
    private static WiflinkConnectionStateManager sWiflinkConnectionStateManager;
    private static WiflinkFlinkDataTransmitter sWiflinkFlinkDataTransmitter;
    private static FlinkRequestTransmitter sNetworkPipelineFlinkRequestTransmitter;
    private static FlinkPacketEncodingTransmitter sNetworkPipelineFlinkPacketEncodingTransmitter;
    private static NetworkExplorer sNetworkExplorer;
    private static AircraftStatsRecorder sAircraftStatsRecorder;
    private static AircraftStatsStorage sAircraftStatsStorage;
    private static AircraftStatsSynchronizer sAircraftStatsSynchronizer;
    private static FlightParamsUpdater sFlightParamsUpdater;
    private static SourceSelector sSourceSelector;
    private static TemperatureReader sTemperatureReader;
    private static StorageSpaceChecker sStorageSpaceChecker;
    private static FlightRecorder sFlightRecorder;
    private static PairingManager sPairingManager;
    private static AircraftFirmwareFileSender sAircraftFirmwareFileSender;
    private static SDKRegistrationManager sSDKRegistrationManager;
    private static FlightNamingRecorder sFlightNamingRecorder;
    private static SoundSignalsManager sSoundManager;

    private static BroadcastDispatchersManager sLocalPipelineDispatchersManager;
    private static UpdateAvailabilityCheckReminder sUpdateAvailabilityCheckReminder;
    private static RemoteControllerVideoOutputSettings sRemoteControllerVideoOutputSettings;

    // Use an instance variable to keep a reference to the default exception handler
    private Thread.UncaughtExceptionHandler mDefaultUEH;

    /**
     * The saved default handler is called last so the recording is stopped before that handler
     * ends the process. mDefaultUEH is captured in initialize() just before this lambda is
     * installed, so it holds whatever handler was in place before.
     */
    private Thread.UncaughtExceptionHandler unCaughtExceptionHandler = (thread, e) -> {

        // getMessage() may be null. The concatenation then logs the text "null".
        Timber.tag(TAG + " - UncaughtExceptionHandler")
                .e("Global Crash Handler unCaughtExceptionHandler -> Catching a crash: " + e.getMessage());

        // Stop any ongoing flight recording before the app crashes
        stopFlightRecording();

        // Calls the default uncaughtException handler
        mDefaultUEH.uncaughtException(thread, e);
    };

    /**
     * Initializes the transmission chain for the Ground Station Manager.
     * Source 0 is the local (SDK) pipeline, source 1 the network (Wiflink) pipeline.
     */
    static void initTransmissionChain(){

        if (sSDKRegistrationManager == null) {
            sSDKRegistrationManager = new SDKRegistrationManager();
        }

        if (sSourceSelector == null){
            // Create a new instance of the SourceSelector
            sSourceSelector = new SourceSelector();
        }

        if (sWiflinkFlinkDataTransmitter == null)
        {
            // Create a new instance of the WiflinkFlinkDataTransmitter
            sWiflinkFlinkDataTransmitter = new WiflinkFlinkDataTransmitter();
        }

        if (sLocalPipelineFlinkPacketEncodingTransmitter == null)
        {
            // Create a new instance of the FlinkPacketEncodingTransmitter
            sLocalPipelineFlinkPacketEncodingTransmitter = new FlinkPacketEncodingTransmitter();
            // Outbound local packets go encoding, then SDKCustomPacketTransmitter. Inbound raw
            // packets come back through the listener on the next line. Each layer below is linked
            // both ways, with a setter for outbound data and a listener for inbound data.
            sLocalPipelineFlinkPacketEncodingTransmitter.setUpstreamTransmitter(SDKCustomPacketTransmitter.getInstance());
            SDKCustomPacketTransmitter.getInstance().addOnRawPacketReceivedListener(sLocalPipelineFlinkPacketEncodingTransmitter);
        }

        // Needs the encoding transmitter from the previous block, both as the packet sink and as
        // the source of decoded packets.
        if (sLocalPipelineFlinkRequestTransmitter ==null)
        {
            // Create a new instance of the FlinkRequestTransmitter
            sLocalPipelineFlinkRequestTransmitter = new FlinkRequestTransmitter();
            sLocalPipelineFlinkRequestTransmitter.setPacketTransmitter(sLocalPipelineFlinkPacketEncodingTransmitter);
            sLocalPipelineFlinkPacketEncodingTransmitter.addOnPacketReceivedListener(sLocalPipelineFlinkRequestTransmitter);
        }

        // The request transmitter passes broadcast packets up to this command transmitter. The
        // dispatchers manager and the flight parameter and naming recorders send commands through
        // it.
        if (sLocalPipelineFlinkCommandTransmitter ==null){
            // Create a new instance of the FlinkCommandTransmitter
            sLocalPipelineFlinkCommandTransmitter = new FlinkCommandTransmitter();
            sLocalPipelineFlinkCommandTransmitter.setRequestTransmitter(sLocalPipelineFlinkRequestTransmitter);
            sLocalPipelineFlinkRequestTransmitter.setBroadcastPacketListener(sLocalPipelineFlinkCommandTransmitter);
        }

        if (sLocalPipelineDispatchersManager == null) {
            sLocalPipelineDispatchersManager = new BroadcastDispatchersManager();
            sLocalPipelineDispatchersManager.setCommandTransmitter(sLocalPipelineFlinkCommandTransmitter);
        }

        if (sLocalPipelineTelemetryFeeder==null){
            // Create a new instance of the FlinkTelemetryFeeder
            sLocalPipelineTelemetryFeeder = new FlinkTelemetryFeeder();
            // The feeder listens to the full telemetry dispatcher and also keeps a reference to
            // it. The dispatchers manager must be created first.
            sLocalPipelineDispatchersManager.getFullTelemetryDispatcher().addListener(sLocalPipelineTelemetryFeeder);
            sLocalPipelineTelemetryFeeder.setDispatcher(sLocalPipelineDispatchersManager.getFullTelemetryDispatcher());
        }

        if (sLocalPipelineAircraftStateManager ==null){
            // Create a new instance of the LocalAircraftStateManager
            sLocalPipelineAircraftStateManager = new LocalAircraftStateManager();
        }

        if (sLocalPipelineAircraftDataBundler ==null){
            // Create a new instance of the AircraftDataFeedBundler
            sLocalPipelineAircraftDataBundler = new AircraftDataFeedBundler();

            // The bundler merges telemetry from the feeder with state from the aircraft state
            // manager. Both must exist before this block.
            sLocalPipelineTelemetryFeeder.addTelemetryListener(sLocalPipelineAircraftDataBundler);
            sLocalPipelineAircraftStateManager.addAircraftStateListener(sLocalPipelineAircraftDataBundler);
        }

        if (sNetworkPipelineFlinkPacketEncodingTransmitter==null){
            // Create a new instance of the FlinkPacketEncodingTransmitter
            sNetworkPipelineFlinkPacketEncodingTransmitter = new FlinkPacketEncodingTransmitter();
            // Set the upstream transmitter
            sNetworkPipelineFlinkPacketEncodingTransmitter.setUpstreamTransmitter(sWiflinkFlinkDataTransmitter);
            // Add the FlinkPacketEncodingTransmitter as listener for the sWiflinkFlinkDataTransmitter
            sWiflinkFlinkDataTransmitter.addOnRawPacketReceivedListener(sNetworkPipelineFlinkPacketEncodingTransmitter);
        }

        if (sNetworkPipelineFlinkRequestTransmitter==null){
            // Create a new instance of the FlinkRequestTransmitter
            sNetworkPipelineFlinkRequestTransmitter = new FlinkRequestTransmitter();
            // Set the packet transmitter
            sNetworkPipelineFlinkRequestTransmitter.setPacketTransmitter(sNetworkPipelineFlinkPacketEncodingTransmitter);
            // Add the FlinkRequestTransmitter as listener for the sNetworkPipelineFlinkPacketEncodingTransmitter
            sNetworkPipelineFlinkPacketEncodingTransmitter.addOnPacketReceivedListener(sNetworkPipelineFlinkRequestTransmitter);
        }

        if (sNetworkPipelineFlinkCommandTransmitter==null){
            // Create a new instance of the FlinkCommandTransmitter
            sNetworkPipelineFlinkCommandTransmitter = new FlinkCommandTransmitter();
            // Set the request transmitter
            sNetworkPipelineFlinkCommandTransmitter.setRequestTransmitter(sNetworkPipelineFlinkRequestTransmitter);
            // Add the FlinkCommandTransmitter as listener for the sNetworkPipelineFlinkRequestTransmitter
            sNetworkPipelineFlinkRequestTransmitter.setBroadcastPacketListener(sNetworkPipelineFlinkCommandTransmitter);
        }

        // On the network pipeline, full telemetry comes from the command transmitter's response
        // listener, not from a dispatchers manager as on the local pipeline.
        if (sNetworkPipelineTelemetryFeeder == null) {
            sNetworkPipelineTelemetryFeeder = new FlinkTelemetryFeeder();
            // Add the FlinkTelemetryFeeder as listener for the sNetworkPipelineFlinkCommandTransmitter
            sNetworkPipelineFlinkCommandTransmitter.setBroadcastFullTelemetryResponseListener(sNetworkPipelineTelemetryFeeder);
        }

        if (sNetworkPipelineAircraftStateManager == null) {
            // Create a new instance of the NetworkAircraftStateManager
            sNetworkPipelineAircraftStateManager = new NetworkAircraftStateManager();
        }

        if (sNetworkPipelineAircraftDataBundler ==null)
        {
            // Create a new instance of the AircraftDataFeedBundler
            sNetworkPipelineAircraftDataBundler = new AircraftDataFeedBundler();
            sNetworkPipelineTelemetryFeeder.addTelemetryListener(sNetworkPipelineAircraftDataBundler);
            sNetworkPipelineAircraftStateManager.addAircraftStateListener(sNetworkPipelineAircraftDataBundler);
        }

        if (sAircraftDataFeedSwitcher == null){
            // Create a new instance of the AircraftDataFeedSwitcher
            sAircraftDataFeedSwitcher = new AircraftDataFeedSwitcher();

            // Set the specific aircraft data feeder for each source
            sAircraftDataFeedSwitcher.setSpecificAircraftDataFeederForSource(0, sLocalPipelineAircraftDataBundler);
            // A feeder and its listener must use the same index. Otherwise data from one source is
            // reported as the other source.
            sAircraftDataFeedSwitcher.setSpecificAircraftDataFeederForSource(1, sNetworkPipelineAircraftDataBundler);

            // Add the aircraft data listener for the sAircraftDataFeedSwitcher
            sLocalPipelineAircraftDataBundler.addAircraftDataListener(sAircraftDataFeedSwitcher.getSpecificAircraftDataListener(0));
            sNetworkPipelineAircraftDataBundler.addAircraftDataListener(sAircraftDataFeedSwitcher.getSpecificAircraftDataListener(1));

            sSourceSelector.addOnSourceChangeListener(sAircraftDataFeedSwitcher);
        }

        if (sWiflinkFlinkProtocolVersionTransmitter == null) {

            // Create a new instance of the WiflinkFlinkProtocolVersionTransmitter
            sWiflinkFlinkProtocolVersionTransmitter = new WiflinkFlinkProtocolVersionTransmitter();

            sWiflinkFlinkProtocolVersionTransmitter.setNetworkPipelineFlinkCommandTransmitter(sNetworkPipelineFlinkCommandTransmitter);
        }

        //If WiflinkRobotModelTransmitter is null, create a new instance
        if (sWiflinkRobotModelTransmitter == null) {

            // Create a new instance of the WiflinkRobotModelTransmitter
            sWiflinkRobotModelTransmitter = new WiflinkRobotModelTransmitter();
        }

        //Check if WiflinkConnectionStateManager is null before creating a new instance
        if (sWiflinkConnectionStateManager==null){

            // Creates a new instance of the WiflinkConnectionStateManager
            sWiflinkConnectionStateManager = new WiflinkConnectionStateManager();
            sWiflinkConnectionStateManager.addOnConnectionStateChangeListener(sNetworkPipelineTelemetryFeeder);
        }

        //Check if Switched Connection State Manager is null before creating a new instance
        if (sSwitchingConnectionStateManager == null)
        {
            // Index 0 wraps the SDK connection state and index 1 wraps the Wiflink connection
            // state. Each specific manager reports to the listener with the same index.
            sSwitchingConnectionStateManager = new SwitchingConnectionStateManager();

            // Set the value of the SDKConnectionStateManager to the Switching Connection State Manager
            sSwitchingConnectionStateManager.setSpecificConnectionStateManagerForSource(0, SDKConnectionStateManager.getInstance());

            // Set the value of the WiflinkConnectionStateManager to the Switching Connection State Manager
            sSwitchingConnectionStateManager.setSpecificConnectionStateManagerForSource(1, sWiflinkConnectionStateManager);

            // Add the Specific Connection State Listener of the local source to the SDKConnectionStateManager
            SDKConnectionStateManager.getInstance().addOnConnectionStateChangeListener(sSwitchingConnectionStateManager.getSpecificConnectionStateListener(0));

            // Add the Specific Connection State Listener of the network source to the WiflinkConnectionStateManager
            sWiflinkConnectionStateManager.addOnConnectionStateChangeListener(sSwitchingConnectionStateManager.getSpecificConnectionStateListener(1));

            sSourceSelector.addOnSourceChangeListener(sSwitchingConnectionStateManager);
        }

        if (sWifiVideoFeeder ==null)
        {
            // Create a new instance of the WifiVideoFeeder
            sWifiVideoFeeder = new WifiVideoFeeder();
        }

        if (sSDKDeviceVideoFeeder==null){
            // Get the instance of the SDKDeviceVideoFeeder
            sSDKDeviceVideoFeeder = SDKDeviceVideoFeeder.getInstance();
        }

        if(sVideoFeedSwitcher==null){
            // Create a new instance of the VideoFeedSwitcher
            sVideoFeedSwitcher = new VideoFeedSwitcher();

            // Index 0 takes SDK device frames and index 1 takes Wifi frames, matching the indexes
            // of the other switchers.
            sSDKDeviceVideoFeeder.addVideoFrameListener(sVideoFeedSwitcher.getFeedListener(0));
            sWifiVideoFeeder.addVideoFrameListener(sVideoFeedSwitcher.getFeedListener(1));
            sSourceSelector.addOnSourceChangeListener(sVideoFeedSwitcher);
        }

        //Add the local pipeline listeners to the SDK Connection State Manager
        SDKConnectionStateManager.getInstance().addOnConnectionStateChangeListener(sLocalPipelineTelemetryFeeder);
        SDKConnectionStateManager.getInstance().addOnConnectionStateChangeListener(sLocalPipelineAircraftStateManager);
        sLocalPipelineAircraftStateManager.setConnectionStateManager(SDKConnectionStateManager.getInstance());

        sWiflinkConnectionStateManager.addOnConnectionStateChangeListener(sNetworkPipelineAircraftStateManager);
        sNetworkPipelineAircraftStateManager.setConnectionStateManager(sWiflinkConnectionStateManager);

        if (sWiflinkClient == null) {
            // Create a new instance of the WiflinkClient
            sWiflinkClient = new WiflinkClient();
            sWiflinkClient.setWifiVideoFeeder(sWifiVideoFeeder);
            sWiflinkConnectionStateManager.addOnConnectionStateChangeListener(sWiflinkClient);
        }

        if (sWiflinkServer == null){
            // Create a new instance of the WiflinkServer
            sWiflinkServer = new WiflinkServer();
            // Set the WiflinkServer
            sWiflinkServer.setSDKConnectionStateManagerInstance(SDKConnectionStateManager.getInstance());
            // Set the WiflinkServer
            sWiflinkServer.setSDKDeviceVideoFeeder(sSDKDeviceVideoFeeder);
            // Set the WiflinkServer
            sWiflinkServer.setSDKCustomPacketTransmitter(SDKCustomPacketTransmitter.getInstance());
            // Add the WiflinkServer as listener to the SDK Connection State Manager
            SDKConnectionStateManager.getInstance().addOnConnectionStateChangeListener(sWiflinkServer);
        }

        // Inbound Wiflink data goes client, codec, dispatcher, then the processed-packet
        // listeners. Outbound data goes handshaker, dispatcher, codec, client. The client must
        // exist before this block.
        if (sWiflinkCodec ==null){
            // Create a new instance of the WiflinkCodec
            sWiflinkCodec = new WiflinkCodec();

            // Set the upstream transmitter
            sWiflinkCodec.setServerUpstreamTransmitter(sWiflinkClient);

            // Add the WiflinkCodec as raw packet listener for the sWiflinkClient
            sWiflinkClient.addOnRawWiflinkPacketReceivedListener(sWiflinkCodec);
            // Add the sWiflinkConnectionStateManager as wifi connected listener for the sWiflinkClient
            sWiflinkClient.addOnWifiConnectedListener(sWiflinkConnectionStateManager);
            // Add the sWiflinkFlinkProtocolVersionTransmitter as wifi connected listener for the sWiflinkClient
            sWiflinkClient.addOnWifiConnectedListener(sWiflinkFlinkProtocolVersionTransmitter);
            //Add OnWifiConnectedListener to the Wiflink Client
            sWiflinkClient.addOnWifiConnectedListener(sWiflinkRobotModelTransmitter);
        }

        if (sWiflinkPacketDispatcher == null){

            sWiflinkPacketDispatcher = new WiflinkPacketDispatcher();

            // Set the upstream transmitter
            sWiflinkPacketDispatcher.setUpstreamTransmitter(sWiflinkCodec);

            // Add the sWiflinkPacketDispatcher as listener for the sWiflinkCodec
            sWiflinkCodec.addOnWiflinkPacketReceivedListener(sWiflinkPacketDispatcher);

            // Add the sWiflinkFlinkDataTransmitter as listener for the sWiflinkPacketDispatcher
            sWiflinkPacketDispatcher.addOnProcessedWiflinkPacketReceivedListener(sWiflinkFlinkDataTransmitter);

            // Add the sWiflinkConnectionStateManager as listener for the sWiflinkPacketDispatcher
            sWiflinkPacketDispatcher.addOnProcessedWiflinkPacketReceivedListener(sWiflinkConnectionStateManager);

            // Add the sWiflinkFlinkProtocolVersionTransmitter as listener for the sWiflinkPacketDispatcher
            sWiflinkPacketDispatcher.addOnProcessedWiflinkPacketReceivedListener(sWiflinkFlinkProtocolVersionTransmitter);

            // Add the sWiflinkRobotModelTransmitter as listener for the sWiflinkPacketDispatcher
            sWiflinkPacketDispatcher.addOnProcessedWiflinkPacketReceivedListener(sWiflinkRobotModelTransmitter);
        }

        // Needs the dispatcher from the previous block, both for inbound packets and as its
        // upstream.
        if (sWiflinkClientHandshaker == null){

            sWiflinkClientHandshaker = new WiflinkClientHandshaker();

            // Add the sWiflinkClientHandshaker as listener for the sWiflinkPacketDispatcher
            sWiflinkPacketDispatcher.addOnProcessedWiflinkPacketReceivedListener(sWiflinkClientHandshaker);
            // Set the upstream transmitter
            sWiflinkClientHandshaker.setUpstreamTransmitter(sWiflinkPacketDispatcher);
        }

        if (sAndroidWifip2PManager==null){
            // Create a new instance of the AndroidWifip2pManager
            sAndroidWifip2PManager = new AndroidWifip2pManager(sInstance);
        }

        if (sNetworkExplorer == null){

            sNetworkExplorer = new NetworkExplorer();

            // Set the Wifip2pManager object on the Network explorer
            sNetworkExplorer.setAndroidWifip2pState(sAndroidWifip2PManager);
        }

        if (sAircraftStatsStorage == null) {

            // Create a new instance of the AircraftStatsStorage class
            sAircraftStatsStorage = new AircraftStatsStorage(sInstance);

        }

        // The stats recorder follows only the local pipeline state manager, so network pipeline
        // state is not recorded.
        if (sAircraftStatsRecorder==null){

            // Create a new instance of the AircraftStatsRecorder class
            sAircraftStatsRecorder = new AircraftStatsRecorder();

            // Set the AircraftStatsStorage object on the AircraftStatsRecorder
            sAircraftStatsRecorder.setStorage(sAircraftStatsStorage);

            // Add AircraftStatsRecorder as a listener to the AircraftStateManager
            sLocalPipelineAircraftStateManager.addAircraftStateListener(sAircraftStatsRecorder);
        }

        if (sAircraftStatsSynchronizer==null){
            // Create a new instance of the AircraftStatsSynchronizer class
            sAircraftStatsSynchronizer = new AircraftStatsSynchronizer();

        }

        // Check if the FlightParamsUpdater is null
        if (sFlightParamsUpdater == null) {

            // Create a new instance of the FlightParamsUpdater
            sFlightParamsUpdater = new FlightParamsUpdater();

            // Set the Aircraft State Manager for the FlightParamsUpdater
            sFlightParamsUpdater.setAircraftStateManager(sLocalPipelineAircraftStateManager);

            // Flight parameters are read from and sent to the local pipeline only.
            sFlightParamsUpdater.setCommandTransmitter(sLocalPipelineFlinkCommandTransmitter);
        }

        if (sAircraftFirmwareFileSender == null) {

            sAircraftFirmwareFileSender = new AircraftFirmwareFileSender();

            // Set the Connection State Manager
            sAircraftFirmwareFileSender.setConnectionStateManager(SDKConnectionStateManager.getInstance());

            // Add Aircraft firmware file sender as a listener to the Connection State Manager
            SDKConnectionStateManager.getInstance().addOnConnectionStateChangeListener(sAircraftFirmwareFileSender);
        }

        if (sTemperatureReader == null) {

            sTemperatureReader = new TemperatureReader();

            // Register the battery change observer
            sInstance.registerReceiver(sTemperatureReader, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        if (sStorageSpaceChecker == null) {

            sStorageSpaceChecker = new StorageSpaceChecker(sInstance);
        }

        if (sPairingManager == null) {

            sPairingManager = new PairingManager();
        }

        if (sRemoteControllerVideoOutputSettings == null){
            sRemoteControllerVideoOutputSettings = new RemoteControllerVideoOutputSettings();
        }

        if (sFlightNamingRecorder == null) {

            sFlightNamingRecorder = new FlightNamingRecorder();

            // Add FlightNamingRecorder as a listener to the Connection State Manager
            SDKConnectionStateManager.getInstance().addOnConnectionStateChangeListener(sFlightNamingRecorder);

            // Set the Connection State Manager on sFlightNamingRecorder
            sFlightNamingRecorder.setConnectionStateManager(SDKConnectionStateManager.getInstance());

            // Add sFlightNamingRecorder as a listener to the sLocalPipelineTelemetryFeeder
            sLocalPipelineTelemetryFeeder.addTelemetryListener(sFlightNamingRecorder);

            // Set the Flink Telemetry Feeder on sFlightNamingRecorder
            sFlightNamingRecorder.setTelemetryFeeder(sLocalPipelineTelemetryFeeder);

            // Set the Flink Command Transmitter on sFlightNamingRecorder
            sFlightNamingRecorder.setCommandTransmitter(sLocalPipelineFlinkCommandTransmitter);

        }

        if (sUpdateAvailabilityCheckReminder == null) {

            sUpdateAvailabilityCheckReminder = new UpdateAvailabilityCheckReminder();

        }
    }

    /**
     * Reload the aircraft firmware file sender
     */
    public static void reloadFirmwareTransmitter(){
        // If the Aircraft Firmware File Sender is not null, then set the Connection State Manager to null and remove the listener
        if (sAircraftFirmwareFileSender != null ) {
            // The old sender is detached from SDK connection state before being replaced, so it
            // gets no more connection events.
            sAircraftFirmwareFileSender.setConnectionStateManager(null);
            SDKConnectionStateManager.getInstance().removeConnectionStateChangeListener(sAircraftFirmwareFileSender);
            sAircraftFirmwareFileSender = null;
        }
        // Unlike initTransmissionChain, this always builds a new sender, even when none existed
        // before.
        sAircraftFirmwareFileSender = new AircraftFirmwareFileSender();
        sAircraftFirmwareFileSender.setConnectionStateManager(SDKConnectionStateManager.getInstance());
        SDKConnectionStateManager.getInstance().addOnConnectionStateChangeListener(sAircraftFirmwareFileSender);
    }

    /**
     * These getters return null until initTransmissionChain has run. The initializer itself is not
     * synchronized, so it does not take the lock these getters use.
     */
    public static synchronized SDKRegistrationManager getSDKRegistrationManager(){
        return sSDKRegistrationManager;
    }

    public static synchronized TemperatureReader getTemperatureReader(){
        return sTemperatureReader;
    }

    public static synchronized FlinkCommandTransmitter getLocalPipelineCommandTransmitterInstance(){
        return sLocalPipelineFlinkCommandTransmitter;
    }

    public static synchronized FlinkRequestTransmitter getLocalPipelineRequestTransmitterInstance(){
        return sLocalPipelineFlinkRequestTransmitter;
    }

    public static synchronized BroadcastDispatchersManager getLocalPipelineBroadcastDispatchersManagerInstance(){
        return sLocalPipelineDispatchersManager;
    }

    public static synchronized LocalAircraftStateManager getLocalPipelineAircraftStateManagerInstance(){
        return sLocalPipelineAircraftStateManager;
    }

    public static synchronized NetworkAircraftStateManager getNetworkPipelineAircraftStateManagerInstance(){
        return sNetworkPipelineAircraftStateManager;
    }

    public static synchronized AircraftDataFeedSwitcher getAircraftDataFeedSwitcherInstance(){
        return sAircraftDataFeedSwitcher;
    }

    public static synchronized SwitchingConnectionStateManager getSwitchingConnectionStateManagerInstance(){
        return sSwitchingConnectionStateManager;
    }

    /**
     * Created on first use with sInstance, so setContext() must have been called first.
     */
    public static synchronized PreferencesAccessor getPreferencesAccessor() {
        if (sPreferencesAccessor == null){
            sPreferencesAccessor = new PreferencesAccessor(sInstance);
        }
        return sPreferencesAccessor;
    }

    public static synchronized NetworkExplorer getNetworkExplorer(){
        return sNetworkExplorer;
    }

    public static synchronized SourceSelector getSourceSelector(){
        return sSourceSelector;
    }

    public static synchronized AndroidWifip2pManager getAndroidWifip2pState(){
        return sAndroidWifip2PManager;
    }

    public static synchronized WiflinkClient getWiflinkClient(){
        return sWiflinkClient;
    }

    public static synchronized WiflinkServer getWiflinkServer(){
        if (sWiflinkServer==null){
            sWiflinkServer = new WiflinkServer();
        }
        return sWiflinkServer;
    }

    public static synchronized VideoFeedSwitcher getVideoFeedSwitcher(){
        return sVideoFeedSwitcher;
    }

    public static synchronized SDKDeviceVideoFeeder getSDKDeviceVideoFeeder(){
        return sSDKDeviceVideoFeeder;
    }

    public static synchronized WifiVideoFeeder wifiDeviceVideoFeeder() {
        return sWifiVideoFeeder;
    }

    public static synchronized AircraftStatsStorage getAircraftStatsStorage(){
        return sAircraftStatsStorage;
    }

    public static synchronized AircraftStatsSynchronizer getAircraftStatsSynchronizer(){
        return sAircraftStatsSynchronizer;
    }

    public static synchronized FlightParamsUpdater getFlightParamsUpdater(){

        return sFlightParamsUpdater;
    }

    /**
     * Returns the SoundSignalsManager instance, creating it if needed.
     *
     * @return SoundSignalsManager instance
     */
    public static SoundSignalsManager getSoundManager(){
        // Not synchronized, unlike the getters above. The sound manager is built from sInstance on
        // first use.
        if (sSoundManager == null) {
            sSoundManager = new SoundSignalsManager(sInstance);
        }
        return sSoundManager;
    }

    // Reset the Flight Recorder
    public static FlightRecorder getAndResetFlightRecorder(MainContract.TheView view){

        // With a null view nothing changes, and the current recorder is returned, which may be
        // null. Otherwise the old telemetry recorder is first detached from the local telemetry
        // feeder and the local aircraft state manager, so only the new recorder receives data.
        // This path needs initTransmissionChain to have run, because it uses both local pipeline
        // fields directly.
        if (view!=null){

            // Checks if the Flight Recorder is null
            if (sFlightRecorder ==null){

                // Creates a new Flight Recorder
                sFlightRecorder = new FlightRecorder(view, sStorageSpaceChecker);

                // Add the Flight Recorder as a listener to the Local Telemetry Feeder
                sLocalPipelineTelemetryFeeder.addTelemetryListener(sFlightRecorder.getTelemetryRecorder());

                // Add the Flight Recorder as a listener to the Aircraft State Manager
                sLocalPipelineAircraftStateManager.addAircraftStateListener(sFlightRecorder.getTelemetryRecorder());

            } else {
                // Removes the Flight Recorder as a listener from the Local Telemetry Feeder
                sLocalPipelineTelemetryFeeder.removeTelemetryListener(sFlightRecorder.getTelemetryRecorder());

                // Removes the Flight Recorder as a listener from the Aircraft State Manager
                sLocalPipelineAircraftStateManager.removeAircraftStateListener(sFlightRecorder.getTelemetryRecorder());

                // Sets the recorders of the Flight Recorder to null
                sFlightRecorder.setRecordersToNull();

                // Sets the field to null
                sFlightRecorder =null;
                // Creates a new Flight Recorder
                sFlightRecorder = new FlightRecorder(view, sStorageSpaceChecker);

                // Add the Flight Recorder as a listener to the Local Telemetry Feeder
                sLocalPipelineTelemetryFeeder.addTelemetryListener(sFlightRecorder.getTelemetryRecorder());

                // Add the Flight Recorder as a listener to the Aircraft State Manager
                sLocalPipelineAircraftStateManager.addAircraftStateListener(sFlightRecorder.getTelemetryRecorder());
            }
        }
        return sFlightRecorder;
    }

    /**
     * Returns the internal storage checker.
     *
     * @return The internal storage checker instance.
     */
    public static StorageSpaceChecker getInternalStorageReader(){
        if (sStorageSpaceChecker == null) {
            // Create a new instance of the storage space checker
            sStorageSpaceChecker = new StorageSpaceChecker(sInstance);
        }

        // Return the storage space checker instance
        return sStorageSpaceChecker;
    }

    /**
     * Returns the pairing manager.
     *
     * @return The pairing manager.
     */
    public static PairingManager getPairingManager()
    {
        if (sPairingManager == null)
            sPairingManager = new PairingManager();

        return sPairingManager;
    }

    /**
     * Returns null until initTransmissionChain or reloadFirmwareTransmitter has run. After a
     * reload, this returns the new sender.
     */
    public static AircraftFirmwareFileSender getAircraftFirmwareFileSender(){

        return sAircraftFirmwareFileSender;
    }

    public static RemoteControllerVideoOutputSettings getRemoteControllerHDSettings(){
        if (sRemoteControllerVideoOutputSettings == null){
            sRemoteControllerVideoOutputSettings = new RemoteControllerVideoOutputSettings();
        }
        return sRemoteControllerVideoOutputSettings;
    }

    public static FlightNamingRecorder getFlightNamingRecorder(){
        return sFlightNamingRecorder;
    }

    public static UpdateAvailabilityCheckReminder getUpdateAvailabilityCheckReminder(){
        if (sUpdateAvailabilityCheckReminder == null){
            sUpdateAvailabilityCheckReminder = new UpdateAvailabilityCheckReminder();
        }
        return sUpdateAvailabilityCheckReminder;
    }

    public static Context getAppContext() {
        return sInstance;
    }

    /**
     * Must run before initialize(), initTransmissionChain() and any getter that builds an object
     * from the context. Those use sInstance as it stands.
     */
    public static void setContext(Application application){
        sInstance = application;
    }

    /**
     * Initializes the Ground Station Manager.
     */
    public void initialize(){

        // Keep a reference to the default exception handler
        mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();

        // Set the Global Crash Handler unCaughtExceptionHandler on the thread
        Thread.setDefaultUncaughtExceptionHandler(unCaughtExceptionHandler);

        //Initialize Loggers
        initLoggers();

        // Call the initOnAppStart method to initialize the app
        initOnAppStart();

    }

    /**
     * Initializes the loggers for the Application.
     */
    private void initLoggers(){
        // Timber keeps every planted tree, so each call adds another file tree and repeats every
        // log line.
        Timber.plant(new FileLoggingTree());
    }

    /**
     * Initializes the application on start.
     */
    private void initOnAppStart(){

        // Create an intent filter to listen for connectivity changes
        IntentFilter intentFilter = new IntentFilter();
        // The NetworkStateChangeReceiver receives connectivity changes through this action string.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        // Register the NetworkStateChangeReceiver with the intent filter
        sInstance.registerReceiver(new NetworkStateChangeReceiver(), intentFilter);

        // Create an intent to start the AircraftStatsSyncService
        Intent intent = new Intent(sInstance, AircraftStatsSyncService.class);

        // Start the AircraftStatsSyncService
        sInstance.startService(intent);
    }

    /**
     * Stop flight recording.
     */
    public void stopFlightRecording(){
        // Stop the Flight Recorder.
        if (sFlightRecorder!=null){
            // Leaves a null recorder alone, so this also works when no recording was ever set up,
            // including from the crash handler.
            sFlightRecorder.stopRecording();
        }
    }
}
