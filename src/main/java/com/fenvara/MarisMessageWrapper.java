/*
 * Encodes outgoing requests and decodes incoming replies for one framed byte protocol: the sync
 * byte 0xA5, an id, a checksum, a one-byte length, and then that many data bytes. The checksum is
 * the id minus 91, plus the length, plus every data byte, wrapped to a byte, and both directions
 * compute it the same way. bytesReceived drives a state machine whose fields persist between
 * calls, and checkReceivedMessage verifies each finished frame, notifies the listener and resets.
 * The methods that change state are synchronized on the instance, while the getters read fields
 * without locking.
 */
package com.fenvara;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MarisMessageWrapper {

    //hold the listener who will be notified when message is received
    private ObtainMessageInterface mObtainMessageListener;

    //hold the received id
    private byte mReceivingId = 0;

    //hold the received size
    private int mReceivingSize = 0;

    //hold the receive checksum
    private byte mReceivingChecksum = 0;

    //hold the current state of the decoder
    private DecoderState mReceivingState = DecoderState.SYNC;

    //hold the bytes received
    private ByteBuffer mReceivingBuffer;

    public synchronized void setObtainMessageListener(ObtainMessageInterface listener) {
        this.mObtainMessageListener = listener;
    }

    public byte getReceivingId() {
        return mReceivingId;
    }

    public int getReceivingSize() {
        return mReceivingSize;
    }

    public byte getReceivingCheckSum() {
        return mReceivingChecksum;
    }

    public ByteBuffer getReceivingBuffer() {
        return mReceivingBuffer;
    }

    public ObtainMessageInterface getObtainMessageListener() {
        return mObtainMessageListener;
    }

    /**
     * Returns the decoder to waiting for a sync byte and drops the buffer, so any partly received
     * frame is discarded.
     */
    public synchronized void resetDecoder() {
        mReceivingState = DecoderState.SYNC;
        mReceivingSize = 0;
        mReceivingId = 0;
        mReceivingChecksum = 0;
        if (mReceivingBuffer != null) {
            mReceivingBuffer = null;
        }
    }

    /**
     * Returns the buffer's whole backing array, all mReceivingSize bytes, whatever the buffer's
     * position.
     */
    private byte[] deserialize(ByteBuffer byteBuffer) {
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.array();
    }

    public synchronized void checkReceivedMessage() {
        // Byte arithmetic wraps modulo 256, matching createRequestMessage; for example, id 0x0B
        // with size 0 and no data gives (byte)(11 - 91 + 0) = -80, which is 0xB0.
        byte checkSumValue = (byte) (mReceivingId - 91 + mReceivingSize);
        // This needs the buffer allocated in the LENGTH state; bytesReceived calls this method
        // only once that buffer is completely filled.
        byte[] bytes = mReceivingBuffer.array();
        for (byte aByte : bytes) {
            checkSumValue += aByte;
        }
        // With no listener, the frame is dropped. On a checksum mismatch, the payload is still
        // delivered, flagged by a non-null message, so the listener decides whether to use it.
        if (mObtainMessageListener != null) {
            if (checkSumValue == mReceivingChecksum) {
                mObtainMessageListener.messageReceived(mReceivingId, deserialize(mReceivingBuffer), null);
            } else {
                mObtainMessageListener.messageReceived(mReceivingId,
                        deserialize(mReceivingBuffer),
                        "Checksum is not corresponding");
            }
        }
        // The reset runs even when no listener is set, so the next 0xA5 always starts a new frame.
        resetDecoder();
    }

    /**
     * Input may arrive in any chunking: one frame can span several calls, and one call can hold
     * several frames. In SYNC state, bytes other than 0xA5 are skipped, so noise between frames is
     * ignored.
     */
    public synchronized void bytesReceived(byte[] receivedBytes) {
        if (receivedBytes.length > 0) {
            for (byte currentByte : receivedBytes) {
                switch (mReceivingState) {
                    case SYNC:
                        //wait for the sync byte 0xA5
                        if (currentByte == (byte) 0xA5) {
                            mReceivingState = DecoderState.ID;
                        }
                        break;
                    case ID:
                        mReceivingId = currentByte;
                        mReceivingState = DecoderState.CHECKSUM;
                        break;
                    case CHECKSUM:
                        mReceivingChecksum = currentByte;
                        mReceivingState = DecoderState.LENGTH;
                        break;
                    case LENGTH:
                        // The length is read as an unsigned byte, so a payload holds 0 to 255
                        // bytes; for example, a raw byte -1 gives 255.
                        mReceivingSize = currentByte & 0xFF;
                        mReceivingBuffer = ByteBuffer.allocate(mReceivingSize);
                        mReceivingBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        if (mReceivingSize > 0) {
                            mReceivingState = DecoderState.DATA;
                        } else {
                            // A zero-length frame has no DATA phase and completes as soon as its
                            // length byte arrives.
                            checkReceivedMessage();
                        }
                        break;
                    case DATA:
                        mReceivingBuffer.put(currentByte);
                        // Once mReceivingSize bytes are stored, the frame is complete; the reset
                        // inside checkReceivedMessage leaves DATA state before another put could
                        // exceed the buffer.
                        if (mReceivingBuffer.position() >= mReceivingSize) {
                            checkReceivedMessage();
                        }
                        break;
                    default:
                        resetDecoder();
                        break;
                }
            }
        }
    }

    /**
     * For example, with id 0x10 and data {1, 2}, the checksum is (byte)(16 - 91 + 2) + 1 + 2 =
     * -70, which is 0xBA, so the 6-byte frame is A5 10 BA 02 01 02.
     */
    public synchronized byte[] createRequestMessage(byte id, byte[] data) {
        ByteBuffer sendingBuffer = ByteBuffer.allocate(data.length + 4);
        sendingBuffer.order(ByteOrder.LITTLE_ENDIAN);
        //sync byte
        sendingBuffer.put((byte) 0xA5);
        sendingBuffer.put(id);

        int size = data.length;
        byte checksum = (byte) (id - 91 + size);
        for (byte aByte : data) {
            checksum += aByte;
        }
        // On the wire, the checksum comes before the length, matching the decoder's order of ID,
        // CHECKSUM and LENGTH states.
        sendingBuffer.put(checksum);
        sendingBuffer.put((byte) size);
        sendingBuffer.put(data);
        return sendingBuffer.array();
    }

}
