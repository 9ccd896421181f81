/*
 * Shared constants: framing bytes, port numbers, one-byte message IDs with text labels, timing
 * values and four magic bytes. Each member is a const val of type Byte, Int or String. Hex
 * literals above 0x7F go through toByte() and come out negative because Kotlin's Byte is signed:
 * 0xA5 becomes -91. Compare them with Byte values, not with Int literals such as 165.
 */
package com.fenvara

object Constants {

    //Protocol bytes
    const val MESSAGE_SYNC = 0xA5.toByte()
    /**
     * 0xFF becomes -1 as a Byte, and no message ID in this object uses that value.
     */
    const val ACK_ID = 0xFF.toByte()
    /**
     * ACK and NAK are distinct bytes, 0xBB (-69) and 0xCC (-52), so a reply byte can match at most
     * one of them.
     */
    const val ACK = 0xBB.toByte()
    const val NAK = 0xCC.toByte()

    //API Ports
    const val FTP_GROUND = 21
    /**
     * Ports in this group are plain Ints. The FTP, RC and FLYA data ports have text labels further
     * down but no message ID.
     */
    const val BROADCAST_PORT = 30003
    const val RC_PORT = 3112
    const val SEND_FLYA_DATA_PORT = 3113
    const val GET_FLYA_DATA_PORT = 3114
    const val AIR_API_PORT = 3110
    const val GROUND_API_PORT = 3100

    //Message IDs
    const val GET_STREAMING_INFO_ID = 0x1D.toByte()
    /**
     * All 28 message IDs in this group are distinct single bytes. Each get and set pair sits one
     * apart, such as 0xD6 and 0xD7, except the update board pair, 0xFB and 0xFD.
     */
    const val GET_VERSION_MESSAGE_ID = 0x0B.toByte()
    const val GET_DYNAMIC_ENCODING_MESSAGE_ID = 0xD7.toByte()
    const val SET_DYNAMIC_ENCODING_MESSAGE_ID = 0xD6.toByte()
    const val GET_MICROHARD_TELEMETRY_ID = 0xD9.toByte()
    const val GET_REMOTE_STATUS_ID = 0xD8.toByte()
    const val GET_MICROHARD_BINDING_ID = 0xF0.toByte()
    const val SETUP_RF_CONFIG_ID = 0xD1.toByte()
    const val GET_RF_CONFIG_ID = 0xD2.toByte()
    const val SET_MICROHARD_BINDING_ID = 0xEF.toByte()
    const val SET_MICROHARD_DISCOVER_ME_ID = 0xEC.toByte()
    const val SET_MICROHARD_SCAN_CHANNEL_MODE_ID = 0xDA.toByte()
    const val GET_MICROHARD_SCAN_CHANNEL_MODE_ID = 0xDB.toByte()
    const val GET_RF_INFO_MESSAGE_ID = 0xEB.toByte()
    const val GET_CAPTURE_INPUT_STATUS_ID = 0x28.toByte()
    const val GET_VIDEO_ENCODING_QUALITY_ID = 0x30.toByte()
    const val GET_STREAMING_OPERATION_STATE_ID = 0x2c.toByte()
    const val START_SCAN_ID = 0xe2.toByte()
    const val GET_SCAN_RESULTS_ID = 0xe4.toByte()
    const val QUICK_SWITCH_MH_PARAMS_ID = 0xe6.toByte()
    const val IS_SCAN_READY_ID = 0xe3.toByte()
    const val GET_CSI_CONFIG_ID = 0x11.toByte()
    const val SET_CSI_CONFIG_ID = 0x10.toByte()
    const val REBOOT_SYSTEM_ID = 0x0f.toByte()
    const val SET_UPDATE_BOARD_ID = 0xfb.toByte()
    const val GET_UPDATE_BOARD_STATUS_ID = 0xfd.toByte()
    const val GET_MICROHARD_CONNECT_STATUS_ID = 0xe5.toByte()
    const val SET_FACTORY_DEFAULT_ID = 0xC.toByte()
    /**
     * Operation mode values 0 and 1 sit beside the message IDs but form a separate set.
     */
    const val OPERATION_MODE_MASTER = 0x00.toByte()
    const val OPERATION_MODE_SLAVE = 0x01.toByte()


    /**
     * Timing values carry no unit in their type. The discovery timeout of 5000 equals ten
     * discovery schedule periods of 500.
     */
    const val RF_CHANNELS_SCAN_TIMEOUT = 30
    const val STREAMING_INFO_SCHEDULE_TIME = 1000
    const val BOARD_DISCOVERY_TIMEOUT = 5000
    const val BOARD_DISCOVERY_SCHEDULE_TIME = 500
    const val TEMPERATURE_SCHEDULE_TIME = 2000
    const val SNR_SCHEDULE_TIME = 500
    const val GET_FLYA_DATA_SCHEDULE_TIME = 3000

    const val NOT_CONNECTED = "Not connected"


    //API names
    const val GET_STREAMING_INFO = "Get Streaming Info"
    /**
     * Every message ID above has a label in this group. The FTP upload, FLYA data and RC loop
     * labels have no matching ID, and three version labels share one version message ID.
     */
    const val GET_VERSION_AIR = "Get Version Air"
    const val GET_VERSION_GROUND = "Get Version Ground"
    const val GET_VERSION = "Get Version"
    const val GET_DYNAMIC_ENCODING = "Get Dynamic Encoding"
    const val SET_DYNAMIC_ENCODING = "Set Dynamic Encoding"
    const val GET_MICROHARD_TELEMETRY = "Get Microhard Telemetry"
    const val GET_REMOTE_STATUS = "Get Remote Status"
    const val GET_MICROHARD_BINDING = "Get Microhard Binding"
    const val GET_RF_CONFIG = "Get RF Config"
    const val SETUP_RF_CONFIG = "Setup RF Config"
    const val SET_MICROHARD_SCAN_CHANNEL_MODE = "Set Microhard Scan Channel Mode"
    const val GET_MICROHARD_SCAN_CHANNEL_MODE = "Get Microhard Scan Channel Mode"
    const val SET_MICROHARD_BINDING = "Set Microhard Binding"
    const val SET_MICROHARD_DISCOVER_ME = "Set Discover Me"
    const val IS_SCAN_READY = "Is Scan Ready"
    const val GET_RF_INFO = "Get RF Info"
    const val FTP_UPLOAD_FIRMWARE_FILE_AIR = "FTP Upload Firmware File Air"
    const val FTP_UPLOAD_FIRMWARE_FILE_GROUND = "FTP Upload Firmware File Ground"
    const val FTP_UPLOAD_DYNAMIC_ENCODING_FILE = "FTP Upload Dynamic Encoding File"
    const val GET_CAPTURE_INPUT_STATUS = "Get Capture Input Status"
    const val GET_VIDEO_ENCODING_QUALITY = "Get Video Encoding Quality"
    const val GET_STREAMING_OPERATION_STATE = "Get Streaming Operation State"
    const val START_SCAN = "Start Scan"
    const val GET_SCAN_RESULTS = "Get Scan Results"
    const val QUICK_SWITCH_MH_PARAMS = "Quick Switch Microhard Params"
    const val SEND_FLYA_DATA = "SEND FLYA DATA"
    const val GET_FLYA_DATA = "GET FLYA DATA"
    const val RC_LOOP = "RC Loop"
    const val GET_CSI_CONFIG = "Get CSI Config"
    const val SET_CSI_CONFIG = "Set CSI Config"
    const val REBOOT_SYSTEM = "Reboot System"
    const val SET_UPDATE_BOARD = "Set Update Board"
    const val GET_UPDATE_BOARD_STATUS = "Get Update Board Status"
    const val GET_MICROHARD_CONNECT_STATUS = "Get Microhard Connect Status"
    const val SET_FACTORY_DEFAULT = "Set Factory Default"


    /**
     * MAGIC_ID1 and MAGIC_ID4 hold the same value, 0x0D, so only their position tells them apart.
     * The four values match MagicID's four fields.
     */
    const val MAGIC_ID1 = 0x0D.toByte()
    const val MAGIC_ID2 = 0x0E.toByte()
    const val MAGIC_ID3 = 0x0A.toByte()
    const val MAGIC_ID4 = 0x0D.toByte()

    /**
     * Four, the same count as the DecoderState stages that come before DATA.
     */
    const val FIXED_MESSAGE_HEADER_LENGTH = 4


    const val FTP_UPLOAD_FW_TIMEOUT = 240

    const val FTP_UPLOAD_FILE_SCHEDULE_TIME = 1000
}
