package com.fenvara.GroundStation.transmission;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Wire format: the ASCII action name, then a carriage return (byte 13), then the body. The body is
 * the version for both version actions, JSON text for DATA, raw bytes for FLINK, and nothing for
 * ERR OUTDATED.
 */
public class WiflinkPacketCodec {

    private WiflinkPacketCodec()
    {
    }

    public static byte[] encodeBytes(WiflinkPacket wiflinkPacket)
    {

        switch (wiflinkPacket.getAction())
        {
            // Example: OK VERSION with "1.1" becomes "OK VERSION\r1.1", which is 10 + 1 + 3 = 14
            // bytes.
            case WiflinkPacket.ACTION_VERSION_REQUEST:
                {
                    //Several bytes are allocated, the sum of the length of all the entries in the packet
                    ByteBuffer byteBuffer = ByteBuffer.allocate(   actionIntToString(wiflinkPacket.getAction()).length()+
                            1 /*For the \r */+
                            wiflinkPacket.getVersion().length());

                    //Write down all the packet info into the buffer
                    byteBuffer.put(actionIntToString(wiflinkPacket.getAction()).getBytes());
                    byteBuffer.put("\r".getBytes());
                    byteBuffer.put(wiflinkPacket.getVersion().getBytes());
                    // Buffer sizes count chars, so the text must encode to one byte per char for
                    // the put calls to fit.
                    return byteBuffer.array();
                }
            case WiflinkPacket.ACTION_OK_VERSION:
                {
                    //Several bytes are allocated, the sum of the length of all the entries in the packet
                    ByteBuffer byteBuffer = ByteBuffer.allocate(   actionIntToString(wiflinkPacket.getAction()).length()+
                            1 /*For the \r */+
                            wiflinkPacket.getVersion().length());

                    //Write down all the packet info into the buffer
                    byteBuffer.put(actionIntToString(wiflinkPacket.getAction()).getBytes());
                    byteBuffer.put("\r".getBytes());
                    byteBuffer.put(wiflinkPacket.getVersion().getBytes());
                    return byteBuffer.array();
                }
            case WiflinkPacket.ACTION_DATA:
                {
                    //Several bytes are allocated, the sum of the length of all the entries in the packet
                    ByteBuffer byteBuffer = ByteBuffer.allocate(   actionIntToString(wiflinkPacket.getAction()).length()+
                            1 /*For the \r */+
                            wiflinkPacket.getData().toString().getBytes().length);

                    //Write down all the packet info into the buffer
                    byteBuffer.put(actionIntToString(wiflinkPacket.getAction()).getBytes());
                    byteBuffer.put("\r".getBytes());
                    System.out.println(wiflinkPacket.getData().toString());
                    byteBuffer.put(wiflinkPacket.getData().toString().getBytes());
                    return byteBuffer.array();
                }
            case WiflinkPacket.ACTION_FLINK:
                {
                    //Several bytes are allocated, the sum of the length of all the entries in the packet
                    ByteBuffer byteBuffer = ByteBuffer.allocate(   actionIntToString(wiflinkPacket.getAction()).length()+
                            1 /*For the \r */+
                            wiflinkPacket.getFlinkData().length);

                    //Write down all the packet info into the buffer
                    byteBuffer.put(actionIntToString(wiflinkPacket.getAction()).getBytes());
                    byteBuffer.put("\r".getBytes());
                    byteBuffer.put(wiflinkPacket.getFlinkData());
                    return byteBuffer.array();
                }
            case WiflinkPacket.ACTION_ERR_OUTDATED:
                {
                    //Several bytes are allocated, the sum of the length of all the entries in the packet
                    ByteBuffer byteBuffer = ByteBuffer.allocate(   actionIntToString(wiflinkPacket.getAction()).length()+
                            1 /*To have the '\r' */);

                    //Write down all the packet info into the buffer
                    byteBuffer.put(actionIntToString(wiflinkPacket.getAction()).getBytes());
                    byteBuffer.put("\r".getBytes());
                    return byteBuffer.array();
                }
            default:
                // Reached for action -1 or any other value outside 0..4.
                return null;

        }
    }

    public static WiflinkPacket decodeBytes(byte[] bytes)
    {
        WiflinkPacket wiflinkPacket = new WiflinkPacket();

        if (bytes != null) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
            //Get action
            byte rbyte = 0;
            String action = new String();

            // The action name is everything before the first carriage return, read one byte per
            // char.
            while(rbyte != 13 && byteBuffer.hasRemaining()){
                rbyte = byteBuffer.get();
                if(rbyte == 13)
                    break;
                else
                    action += (char)rbyte;

            }

            // With no carriage return the message is incomplete, and the packet keeps action -1
            // and its defaults.
            if (rbyte != 13)
                return wiflinkPacket;

            // An unknown name maps to -1, which setAction ignores. The packet then stays at action
            // -1, and the switch below matches no case.
            wiflinkPacket.setAction(actionStringToInt(action));

            //Create a new array for the data
            byte[] rbytes = new byte[bytes.length-action.length()-1];
            // Takes all bytes after the carriage return. For example, "FLINK\r" plus 7 bytes gives
            // 13 - 5 - 1 = 7. An empty body is allowed.
            byteBuffer.get(rbytes);
            switch (actionStringToInt(action))
            {
                case WiflinkPacket.ACTION_VERSION_REQUEST:
                {
                   wiflinkPacket.setVersion(new String(rbytes));
                }

                case WiflinkPacket.ACTION_OK_VERSION:
                {
                   wiflinkPacket.setVersion(new String(rbytes));
                }
                break;

                case WiflinkPacket.ACTION_DATA:
                {
                    try {
                        wiflinkPacket.setData(new JSONObject(new String(rbytes)));
                    } catch (JSONException e) {
                        // On a parse failure, data stays the empty JSONObject from the
                        // constructor.
                        Timber.tag(TAG).e("decodeBytes() " + e.getMessage());
                    }
                }
                break;
                case WiflinkPacket.ACTION_FLINK:
                {
                    wiflinkPacket.setFlinkData(rbytes);
                }
                break;
                case WiflinkPacket.ACTION_ERR_OUTDATED:
                {

                }
                break;
            }

            return wiflinkPacket;
        }
        return null;
    }


    public static String actionIntToString(int action)
    {

        // Entries must stay in the order of the WiflinkPacket action constants.
        String[] names = new String[]{
                "VERSION?",
                "OK VERSION",
                "DATA",
                "FLINK",
                "ERR OUTDATED"
        };

        for (int i = 0; i < names.length; i++)
            if (i == action)
                return names[i];
        // Null for any action outside 0..4.
        return null;
    }

    public static int actionStringToInt(String action)
    {
        String[] names = new String[]{
                "VERSION?",
                "OK VERSION",
                "DATA",
                "FLINK",
                "ERR OUTDATED"
        };

        // Matching is exact and case-sensitive. Anything else gives -1.
        for (int i = 0; i < names.length; i++)
            if (names[i].equals(action))
                return i;
        return -1;
    }

    private static final String TAG = "WiflinkPacketCodec";
}
