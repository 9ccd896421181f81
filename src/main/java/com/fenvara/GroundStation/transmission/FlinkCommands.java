/*
 * Keeps a registry of Flink opcodes, pairing each registered opcode with a short display name and,
 * for each protocol version, the actions it accepts (exec, get, set, listen, broadcast). The
 * static block fills a TreeMap once when the class is loaded, building each list of per-version
 * descriptors with buildList. A query runs isActionSupported, then
 * CommandProps.getSupportDescForProtocolLevel, then one CommandSupportDesc flag. Protocol version
 * v selects list element v-1, and a version past the end of a list reuses the last element.
 * Opcodes missing from the map report no supported action and a null name.
 */
package com.fenvara.GroundStation.transmission;

import java.util.Map;
import java.util.TreeMap;

/**
 * Protocol opcodes and the actions they support for each protocol version
 */
public class FlinkCommands {

    /**
     * Versions are numbered from 1 upward; getSupportDescForProtocolLevel subtracts 1, so
     * PROTOCOL_0_0_1 selects element 0 of a descriptor list and PROTOCOL_1_3_0 selects element 8.
     */
    public static final int PROTOCOL_0_0_1 = 1;
    public static final int PROTOCOL_0_1_0 = 2;
    public static final int PROTOCOL_0_2_0 = 3;
    public static final int PROTOCOL_0_3_0 = 4;
    public static final int PROTOCOL_1_0_0 = 5;
    public static final int PROTOCOL_1_1_0 = 6;
    public static final int PROTOCOL_1_1_1 = 7;
    public static final int PROTOCOL_1_2_0 = 8;
    public static final int PROTOCOL_1_3_0 = 9;
    
    // One past the latest protocol version
    public static final int PROTOCOL_MAX = 10;
    
    /**
     * Tracks the highest named version and sits one below PROTOCOL_MAX, so adding a version means
     * updating both.
     */
    public static final int PROTOCOL_LATEST = PROTOCOL_1_3_0;
    
    // Info commands
    public static final int CMD_VERSION = 1;
    /**
     * Opcodes are plain ints that must fit the 16-bit range FlinkPacket.setOpcode accepts (0 to
     * 0xFFFF); info opcodes sit below 256.
     */
    public static final int CMD_ERRORS = 2;
    public static final int CMD_SYSTEM_CLOCK = 3;
    public static final int CMD_DRONE_BATTERY_PCENT = 4;
    public static final int CMD_REMAIN_FLIGHT_TIME = 5;
    public static final int CMD_RAW_BATT_DATA = 6;
    public static final int CMD_TEMPERATURES = 7;
    public static final int CMD_VIBRATIONS = 8;
    public static final int CMD_SDCARD_STATUS = 9;
    public static final int CMD_ROBOT_ID = 10;
    public static final int CMD_CAMERA_ID = 11;
    public static final int CMD_LIGHTBRIDGE_STATUS = 13;
    public static final int CMD_BATT_STATUS_REPORT = 17;
    public static final int CMD_FULL_TELEMETRY = 18;
    public static final int CMD_BATT_INTERNAL_RESISTANCE = 19;
    public static final int CMD_REBOOT_SYSTEM = 20;
    public static final int CMD_FLIGHT_TIME_LIMIT_STATUS = 21;
    public static final int CMD_FLIGHT_TIME_UNLOCK_CODE = 22;
    public static final int CMD_ROBOT_MODEL = 23;
    public static final int CMD_BATT_BMS_DATA = 25;
    public static final int CMD_HAS_RAD_SENSOR = 32;
    
    // Flight commands
    public static final int CMD_TRIM = 256;
    /**
     * Each group starts on its own base: flight at 0x100, camera at 0x200, recording at 0x240,
     * lights at 0x300, HMI at 0x400, service at 0x500, tx at 0x600, motors at 0x700 and internal
     * at 0x800.
     */
    public static final int CMD_FLIGHT_TIME = 257;
    public static final int CMD_FLIGHT_STATE = 258;
    public static final int CMD_TAKE_OFF = 259;
    public static final int CMD_LAND = 260;
    public static final int CMD_EMERGENCY_LAND = 261;
    public static final int CMD_ALTITUDE = 262;
    public static final int CMD_RESET_HEADING_REF = 263;
    public static final int CMD_MAGNETOMETER_STATUS = 264;
    public static final int CMD_FLIGHT_CONTROL_MODE = 265;
    public static final int CMD_FLIGHT_SPEED_CONTROL_MODE = 272;
    public static final int CMD_RESET_ALTITUDE_REF = 273;
    public static final int CMD_AUTO_LAND_MODE = 275;
    public static final int CMD_FLIGHT_STATS = 320;
    
    // Camera commands
    public static final int CMD_CAMERA_ISO = 512;
    public static final int CMD_CAMERA_EXP = 513;
    public static final int CMD_CAMERA_MODE = 514;
    public static final int CMD_CAMERA_PITCH = 515;
    public static final int CMD_CAMERA_TEXP = 516;
    public static final int CMD_CAMERA_WB = 517;
    public static final int CMD_CAMERA_WB_CUSTOM = 518;
    public static final int CMD_THERM_CAMERA_STATUS = 519;
    public static final int CMD_THERM_CAMERA_TEMPERATURES = 520;
    public static final int CMD_CAMERA_EV_CORRECTION = 521;
    public static final int CMD_CAMERA_REC_RESOLUTION = 522;
    public static final int CMD_CAMERA_PITCH_ANGLE_LIMITED = 523;
    public static final int CMD_CAMERA_STREAM_STATE = 524;
    public static final int CMD_VIDEO_FEED_SOURCE = 525;
    public static final int CMD_CAMERA_SOURCE = 528;
    public static final int CMD_CAMERA_STATUS_REPORT = 529;

    // Recording commands
    public static final int CMD_REC_STATUS = 576;
    public static final int CMD_REC_TIME = 577;
    public static final int CMD_REC_POI = 578;
    public static final int CMD_REC_SPACE_LEFT = 579;
    public static final int CMD_REC_FLIGHT_NAMING_DATA = 581;

    // Lights commands
    public static final int CMD_LED_MODE = 768;
    public static final int CMD_LED_POWER = 769;
    public static final int CMD_LED_STATUS_REPORT = 770;
    public static final int CMD_LED_STROBING = 771;
    public static final int CMD_LED_AUTO_CLOSEUP_ACTIVATION = 772;
    
    // HMI commands
    public static final int CMD_HMI_VALUE_SELECTION = 1024;
    
    // Service commands
    public static final int CMD_SERVICE_NOTIFY_SERVICE_DONE = 1282;
    public static final int CMD_SERVICE_CAM_PITCH_CALIB = 1283;
    public static final int CMD_SERVICE_FLIGHT_TIME_LOCK = 1284;
    public static final int CMD_SERVICE_MOTOR_HOURS_RESET = 1285;
    public static final int CMD_SERVICE_DRONE_HOURS_RESET = 1286;

    // Tx commands
    public static final int CMD_DATA_TRANSFER_PROPERTIES = 1536;
    public static final int CMD_BEGIN_RESET_DATA_TRANSFER = 1537;
    public static final int CMD_END_DATA_TRANSFER = 1538;
    public static final int CMD_TRANSMIT_DATA_FRAME = 1539;
    public static final int CMD_DATA_TRANSFER_STATUS = 1540;
    
    // Motors commands
    public static final int CMD_OPT_FLOW_STATUS_REPORT = 1792;
    public static final int CMD_BEGIN_OPT_FLOW_BINDING = 1793;
    public static final int CMD_OPT_FLOW_BINDING_NUMBER = 1794;
    public static final int CMD_MOTORS_STATUS_REPORT = 1795;

    // Internal commands
    public static final int CMD_TRANSMISSION_QUALITY = 2048;


    // Supported actions in the order: exec, get, set, listen, broadcast.
    private static final boolean[] SET_E =    { true,  false, false, false, false };
    /**
     * Every action set must hold exactly five flags, because the CommandSupportDesc constructor
     * reads indices 0 to 4 unconditionally.
     */
    private static final boolean[] SET_G =    { false, true,  false, false, false };
    private static final boolean[] SET_S =    { false, false, true,  false, false };
    private static final boolean[] SET_L =    { false, false, false, true,  false };
    private static final boolean[] SET_EG =   { true,  true,  false, false, false };
    private static final boolean[] SET_ES =   { true,  false, true,  false, false };
    private static final boolean[] SET_EL =   { true,  false, false, true,  false };
    private static final boolean[] SET_GS =   { false, true,  true,  false, false };
    private static final boolean[] SET_GL =   { false, true,  false, true,  false };
    private static final boolean[] SET_SL =   { false, false, true,  true,  false };
    private static final boolean[] SET_EGS =  { true,  true,  true,  false, false };
    private static final boolean[] SET_EGL =  { true,  true,  false, true,  false };
    private static final boolean[] SET_ESL =  { true,  false, true,  true,  false };
    private static final boolean[] SET_GSL =  { false, true,  true,  true,  false };
    private static final boolean[] SET_EGSL = { true,  true,  true,  true,  false };
    /**
     * Broadcast-only; the data frame opcode is the only entry that uses it.
     */
    private static final boolean[] SET_B =    { false, false, false, false, true  };
    /**
     * Used as the all-false answer when an opcode has no descriptor for the requested version.
     */
    private static final boolean[] SET_NONE = { false, false, false, false, false };


    /**
     * Static initializers run in textual order, so this map and the SET_ arrays above exist before
     * the static block below fills them. Keys are opcodes and the TreeMap keeps them sorted, which
     * getAllOpcodes relies on. A second put with the same opcode would replace the earlier entry.
     */
    private static Map<Integer, CommandProps> mCommandActions = new TreeMap<Integer, CommandProps>();
    
    // One descriptor per protocol version, starting at version 1; a null list means not supported at all
    private static CommandSupportDesc[] buildList(boolean[]... args) {
        // A null varargs array (passed as (boolean[][]) null) yields a null list, which
        // CommandProps treats as not supported at any version.
        if (args == null) return null;

        int numProtSupportDesc = args.length;
        CommandSupportDesc[] protSupportDescList = new CommandSupportDesc[numProtSupportDesc];
        for (int i = 0; i < numProtSupportDesc; ++i) {
            // A null element is still wrapped, giving a descriptor whose flags all stay false; for
            // example buildList(null, SET_GS) gives version 1 no actions and version 2 get and
            // set.
            protSupportDescList[i] = new CommandSupportDesc(args[i]);
        }
        return protSupportDescList;
    }

    /**
     * Immutable record of the five action flags for one opcode at one protocol version.
     */
    public static class CommandSupportDesc {
        private boolean mSupportsExec;
        private boolean mSupportsGet;
        private boolean mSupportsSet;
        private boolean mSupportsListen;
        private boolean mSupportsBroadcast;

        /**
         * A null array leaves every flag at its default of false. A non-null array shorter than
         * five throws ArrayIndexOutOfBoundsException, and entries after the fifth are ignored.
         */
        public CommandSupportDesc(boolean[] actionSupported) {
            if(actionSupported != null) {
                int i = 0;
                mSupportsExec = actionSupported[i++];
                mSupportsGet = actionSupported[i++];
                mSupportsSet = actionSupported[i++];
                mSupportsListen = actionSupported[i++];
                mSupportsBroadcast = actionSupported[i++];
            }
        }

        public boolean supportsExec() {
            return mSupportsExec;
        }

        public boolean supportsGet() {
            return mSupportsGet;
        }

        public boolean supportsSet() {
            return mSupportsSet;
        }

        public boolean supportsListen() {
            return mSupportsListen;
        }

        public boolean supportsBroadcast() {
            return mSupportsBroadcast;
        }
    }

    /**
     * Pairs an opcode's display name with its per-version descriptor list, where index i describes
     * protocol version i+1.
     */
    public static class CommandProps {
        private String mShortName;
        private CommandSupportDesc[] mSupport;
        
        /**
         * The array is stored as given, not copied, and may be null to mean the command is
         * unsupported at every version.
         */
        public CommandProps( CommandSupportDesc[] supportedProtocolVersions, String name) {
            mShortName = name;
            mSupport = supportedProtocolVersions;
        }

        /**
         * Returns a non-null descriptor in every path, either a list element or a new all-false
         * one, so callers can read flags without a null check.
         */
        public CommandSupportDesc getSupportDescForProtocolLevel(int protocolVersion) {
            if (mSupport == null) {
                // Not supported at all
                return new CommandSupportDesc(SET_NONE);
            } else {
                // Try to use the same protocol version, if it is supported. Otherwise, use the first previous
                // protocol version that is supported.
                protocolVersion -= 1;
                // Versions newer than the list clamp to the last element. For example,
                // CMD_BATT_INTERNAL_RESISTANCE has a list of length 3, so protocol 9 becomes index
                // 8, is clamped to 2, and yields SET_G.
                if (protocolVersion >= mSupport.length)
                    protocolVersion = mSupport.length - 1;
                // For a requested version of 0 or below the index starts negative, the loop body
                // never runs, and the method falls through to the all-false descriptor.
                for ( ; protocolVersion >= 0; --protocolVersion) {
                    if (mSupport[protocolVersion] != null) {
                        return mSupport[protocolVersion];
                    }
                }
                // A fresh all-false descriptor is built on each call rather than shared.
                return new CommandSupportDesc(SET_NONE);
            }
        }
    }

    static {
        // Info commands
        mCommandActions.put(CMD_VERSION, new CommandProps(buildList(SET_EG), "Version"));
        // The cast passes null as the whole varargs array rather than as a single element, so
        // buildList returns null and every version reports no actions.
        mCommandActions.put(CMD_ERRORS, new CommandProps(buildList((boolean[][]) null), "Errors"));
        // Two elements: version 1 gets an all-false descriptor, and version 2 and every later
        // version get get and set through the clamp to the last element.
        mCommandActions.put(CMD_SYSTEM_CLOCK, new CommandProps(buildList(null, SET_GS), "Sys clock"));
        mCommandActions.put(CMD_DRONE_BATTERY_PCENT, new CommandProps(buildList((boolean[][]) null), "Batt %"));
        mCommandActions.put(CMD_REMAIN_FLIGHT_TIME, new CommandProps(buildList((boolean[][]) null), "Rem flgt time"));
        mCommandActions.put(CMD_RAW_BATT_DATA, new CommandProps(buildList((boolean[][]) null), "Batt data"));
        mCommandActions.put(CMD_TEMPERATURES, new CommandProps(buildList((boolean[][]) null), "Temp"));
        mCommandActions.put(CMD_VIBRATIONS, new CommandProps(buildList((boolean[][]) null), "Vibr"));
        mCommandActions.put(CMD_SDCARD_STATUS, new CommandProps(buildList(SET_GL), "SD status"));
        mCommandActions.put(CMD_CAMERA_ID, new CommandProps(buildList(SET_G), "Cam ID"));
        mCommandActions.put(CMD_LIGHTBRIDGE_STATUS, new CommandProps(buildList(SET_G), "LB status"));
        // Get becomes available from the third version (PROTOCOL_0_2_0); versions 1 and 2 get
        // all-false descriptors.
        mCommandActions.put(CMD_BATT_INTERNAL_RESISTANCE, new CommandProps(buildList(null, null, SET_G), "Batt resist"));
        // Five elements, so get is reported from PROTOCOL_1_0_0 (5) onward and nothing before it.
        mCommandActions.put(CMD_FLIGHT_TIME_LIMIT_STATUS, new CommandProps(buildList(null, null, null, null, SET_G), "Flgt lck time status"));
        mCommandActions.put(CMD_FLIGHT_TIME_UNLOCK_CODE, new CommandProps(buildList(null, null, null, null, SET_E), "Flgt time unlock code"));
        mCommandActions.put(CMD_REBOOT_SYSTEM, new CommandProps(buildList(null, null, null, null, SET_E), "Reboot"));
        // The seventh element makes get available from PROTOCOL_1_1_1 (7) onward.
        mCommandActions.put(CMD_ROBOT_MODEL, new CommandProps(buildList(null, null, null, null, null, null, SET_G), "Robot model"));
        // The eighth element makes get available from PROTOCOL_1_2_0 (8) onward.
        mCommandActions.put(CMD_BATT_BMS_DATA, new CommandProps(buildList(null, null, null, null, null, null, null, SET_G), "Bms Data"));

        // Flight commands
        mCommandActions.put(CMD_TRIM, new CommandProps(buildList(null, null, SET_GS), "Trim"));
        mCommandActions.put(CMD_FLIGHT_TIME, new CommandProps(buildList(SET_G), "Flgt time"));
        mCommandActions.put(CMD_FLIGHT_STATE, new CommandProps(buildList(SET_GL), "Flgt state"));
        mCommandActions.put(CMD_TAKE_OFF, new CommandProps(buildList((boolean[][]) null), "Tkoff"));
        mCommandActions.put(CMD_LAND, new CommandProps(buildList((boolean[][]) null), "Land"));
        mCommandActions.put(CMD_EMERGENCY_LAND, new CommandProps(buildList((boolean[][]) null), "Emergcy"));
        mCommandActions.put(CMD_ALTITUDE, new CommandProps(buildList(SET_GL), "Alt"));
        mCommandActions.put(CMD_RESET_HEADING_REF, new CommandProps(buildList(null, null, null, null, SET_E), "Rst heading"));
        mCommandActions.put(CMD_MAGNETOMETER_STATUS, new CommandProps(buildList(null, null, null, null, SET_GS), "Mgtmtr status"));
        mCommandActions.put(CMD_FLIGHT_CONTROL_MODE, new CommandProps(buildList(null, null, null, null, SET_GS), "Flgt ctrl mode"));
        mCommandActions.put(CMD_FLIGHT_SPEED_CONTROL_MODE, new CommandProps(buildList(null, null, null, null, SET_GS), "Flgt speed ctrl mode"));
        mCommandActions.put(CMD_FLIGHT_STATS, new CommandProps(buildList(SET_G), "Stats"));

        // Functionality commands
        mCommandActions.put(CMD_RESET_ALTITUDE_REF, new CommandProps(buildList(null, null, null, null, null, SET_E), "Rst altitude"));

        // Camera commands
        mCommandActions.put(CMD_CAMERA_STATUS_REPORT, new CommandProps(buildList(SET_GL), "Cam report"));
        mCommandActions.put(CMD_CAMERA_ISO, new CommandProps(buildList(SET_GS), "ISO"));
        mCommandActions.put(CMD_CAMERA_EXP, new CommandProps(buildList(SET_GS), "Exp"));
        mCommandActions.put(CMD_CAMERA_MODE, new CommandProps(buildList(SET_GS), "Mode"));
        mCommandActions.put(CMD_CAMERA_PITCH, new CommandProps(buildList(SET_GS), "Cam pitch"));
        mCommandActions.put(CMD_CAMERA_TEXP, new CommandProps(buildList((boolean[][]) null), "Texp"));
        mCommandActions.put(CMD_CAMERA_WB, new CommandProps(buildList((boolean[][]) null), "WB"));
        mCommandActions.put(CMD_CAMERA_WB_CUSTOM, new CommandProps(buildList((boolean[][]) null), "WB custom"));
        mCommandActions.put(CMD_THERM_CAMERA_STATUS, new CommandProps(buildList(SET_G), "Tcam status"));
        mCommandActions.put(CMD_THERM_CAMERA_TEMPERATURES, new CommandProps(buildList(SET_G), "Tcam temp"));
        mCommandActions.put(CMD_CAMERA_EV_CORRECTION, new CommandProps(buildList(SET_G), "EV corr"));

        mCommandActions.put(CMD_CAMERA_SOURCE, new CommandProps(buildList((boolean[][]) null), "Src"));
        // These three camera entries report get and set only from PROTOCOL_1_2_0 (8) onward.
        mCommandActions.put(CMD_CAMERA_REC_RESOLUTION, new CommandProps(buildList(null, null, null, null, null, null, null, SET_GS), "Cam rec res"));
        mCommandActions.put(CMD_CAMERA_PITCH_ANGLE_LIMITED, new CommandProps(buildList(null, null, null, null, null, null, null, SET_GS), "Camera pitch angle limited"));
        mCommandActions.put(CMD_CAMERA_STREAM_STATE, new CommandProps(buildList(null, null, null, null, null, null, null, SET_GS), "Cam stream state"));

        // Recording commands
        mCommandActions.put(CMD_REC_STATUS, new CommandProps(buildList(SET_G), "Rec status"));
        mCommandActions.put(CMD_REC_TIME, new CommandProps(buildList(SET_G), "Rec time"));
        mCommandActions.put(CMD_REC_POI, new CommandProps(buildList((boolean[][]) null), "Rec POI"));
        mCommandActions.put(CMD_REC_SPACE_LEFT, new CommandProps(buildList(null, null, SET_G), "Rec space left"));
        // Get and set are available from PROTOCOL_1_1_0 (6) onward.
        mCommandActions.put(CMD_REC_FLIGHT_NAMING_DATA, new CommandProps(buildList(null, null, null, null, null, SET_GS), "Flgt naming"));

        // Telemetry commands
        mCommandActions.put(CMD_BATT_STATUS_REPORT, new CommandProps(buildList(SET_GL), "Batt report"));
        // Get and listen are available from PROTOCOL_0_1_0 (2) onward; version 1 reports nothing.
        mCommandActions.put(CMD_FULL_TELEMETRY, new CommandProps(buildList(null, SET_GL), "Tele"));

        // Lights commands
        mCommandActions.put(CMD_LED_MODE, new CommandProps(buildList(SET_GS), "LED mode"));
        mCommandActions.put(CMD_LED_POWER, new CommandProps(buildList(SET_GS), "LED pwr"));
        mCommandActions.put(CMD_LED_STATUS_REPORT, new CommandProps(buildList(SET_GL), "LED report"));
        // Get and set are available from PROTOCOL_1_1_1 (7) onward.
        mCommandActions.put(CMD_LED_STROBING, new CommandProps(buildList(null, null, null, null, null, null, SET_GS), "LED strobing"));
        mCommandActions.put(CMD_LED_AUTO_CLOSEUP_ACTIVATION, new CommandProps(buildList(null, null, null, null, null, null, SET_GS), "AUto close-up activation"));

        // HMI commands
        mCommandActions.put(CMD_HMI_VALUE_SELECTION, new CommandProps(buildList((boolean[][]) null), "HMI"));

        // Service commands
        mCommandActions.put(CMD_SERVICE_NOTIFY_SERVICE_DONE, new CommandProps(buildList(null, null, SET_E), "Service done"));
        mCommandActions.put(CMD_SERVICE_CAM_PITCH_CALIB, new CommandProps(buildList(null, null, SET_GS), "Cam pitch calib"));
        mCommandActions.put(CMD_SERVICE_FLIGHT_TIME_LOCK, new CommandProps(buildList(null, null, null, null, SET_GS), "Flgt time lock"));

        // Data link commands
        mCommandActions.put(CMD_DATA_TRANSFER_PROPERTIES, new CommandProps(buildList(null, null, null, null, SET_E), "Transfer props"));
        mCommandActions.put(CMD_BEGIN_RESET_DATA_TRANSFER, new CommandProps(buildList(null, null, null, null, SET_E), "Begin transfer"));
        mCommandActions.put(CMD_END_DATA_TRANSFER, new CommandProps(buildList(null, null, null, null, SET_E), "End transfer"));
        // From PROTOCOL_1_0_0 onward this opcode supports only broadcast, so exec, get, set and
        // listen all report false.
        mCommandActions.put(CMD_TRANSMIT_DATA_FRAME, new CommandProps(buildList(null, null, null, null, SET_B), "Data frame"));
        mCommandActions.put(CMD_DATA_TRANSFER_STATUS, new CommandProps(buildList(null, null, null, null, SET_GL), "Transfer status"));

        // Data link commands
        mCommandActions.put(CMD_TRANSMISSION_QUALITY, new CommandProps(buildList(null, null, null, null, SET_S), "Transmission quality"));
    }
    
    /**
     * Returns every registered opcode in ascending order, taken from the TreeMap key order, as a
     * new array on each call. Opcodes declared as constants but never put in the map, such as
     * CMD_ROBOT_ID, are not included.
     */
    public static int[] getAllOpcodes() {
        Object[] keysObj = mCommandActions.keySet().toArray();
        int[] keys = new int[keysObj.length];
        
        for (int i = 0; i < keysObj.length; ++i) {
            // Each Object is unboxed from Integer; the map's keys are all Integer, so the cast
            // holds.
            keys[i] = (Integer)keysObj[i];
        }
        return keys;
    }

    /**
     * Answers whether one opcode accepts one FlinkPacket action at a given protocol version. An
     * opcode that is not registered returns false.
     */
    public static boolean isActionSupported(int opcode, int action, int protocolVersion) {
        boolean isSupported;

        CommandProps commProps = mCommandActions.get(opcode);

        if (commProps != null) {
            CommandSupportDesc supportDescForProtocolLevel = commProps.getSupportDescForProtocolLevel(protocolVersion);
            // Each action constant from FlinkPacket is matched to its flag: EXEC 0, GET 1, SET 2,
            // LISTEN 3 and BCAST 5. Other actions, such as UNLISTEN, ACK and ERROR, match no
            // disjunct and give false. For example, CMD_SYSTEM_CLOCK with ACTION_SET at protocol 2
            // selects SET_GS and returns true, while at protocol 1 it returns false.
            isSupported = (supportDescForProtocolLevel != null && action == FlinkPacket.ACTION_EXEC && supportDescForProtocolLevel.supportsExec())
                    || (action == FlinkPacket.ACTION_GET && supportDescForProtocolLevel.supportsGet())
                    || (action == FlinkPacket.ACTION_SET && supportDescForProtocolLevel.supportsSet())
                    || (action == FlinkPacket.ACTION_LISTEN && supportDescForProtocolLevel.supportsListen())
                    || (action == FlinkPacket.ACTION_BCAST && supportDescForProtocolLevel.supportsBroadcast());
        } else {
            isSupported = false;
        }

        return isSupported;
    }


    /**
     * Returns the display name stored with the opcode, or null when the opcode is not registered.
     */
    public static String getCommandShortName(int opcode) {
        CommandProps commProps = mCommandActions.get(opcode);
        if (commProps != null) {
            // The enclosing class reads the nested class's private field directly; CommandProps
            // offers no getter for the name.
            return commProps.mShortName;
        } else {
            return null;
        }
    }
}
