/*
 * Decodes the reply to a data transfer status query. unpackResponse first logs a verbose message
 * under the TransferStatus tag through Timber. It then reads an unsigned byte and an unsigned
 * 16-bit value and reports both to the callback with code 0.
 */
package com.fenvara.GroundStation.transmission.serializers;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

import timber.log.Timber;

public class DataTransferStatusResponseProcessor implements ResponseProcessor{

    /******
     * Fields
     *
     ******/
    private FlinkCommandTransmitter.OnGetDataTransferStatusCommandResultCallback mCallback;

    /******
     * Constructors
     *
     ******/
    public DataTransferStatusResponseProcessor(
            FlinkCommandTransmitter.OnGetDataTransferStatusCommandResultCallback callback) {
        mCallback = callback;
    }

    /******
     * Methods
     *
     ******/
    @Override
    public void unpackResponse(ByteBuffer byteBuffer, int payloadSize){
        Timber.tag("TransferStatus").v("Got response");

        // The byte must be read before the 16-bit value, because reversing them would shift every
        // field of the 3-byte payload.
        int numPack = ByteBufferUtils.getUnsignedByte(byteBuffer);
        int pSize = ByteBufferUtils.getUnsignedShort(byteBuffer);

        mCallback.onGetDataTransferStatusCommandResult(0, numPack, pSize);
    }


    @Override
    public void onErrorResponse(int errorCode){
        mCallback.onGetDataTransferStatusCommandResult(errorCode, 0, 0);
    }

    @Override
    public void setProtocolVersion(int major, int minor, int patch) {
        // Not used
    }

}
