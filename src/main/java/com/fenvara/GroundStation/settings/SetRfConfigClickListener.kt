package com.fenvara.GroundStation.settings

import android.view.View
import android.widget.Toast
import com.fenvara.RFConfig
import java.nio.BufferOverflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder

internal class SetRfConfigClickListener(val fragment: MarisDebugPanelFragment) :
        View.OnClickListener {
    override fun onClick(view: View) {
        try {


        // Each field must parse as a signed byte (-128..127). Empty or non-numeric text, or the
        // string "null" from a missing view, fails to parse; nothing is sent and a toast says so.
        val radio = fragment.mSetRfConfigRadioEt?.text.toString().toByte()
        val channelBandwidth = fragment.mSetRfConfigChannelBandwidthEt?.text.toString().toByte()
        val channelFrequency = fragment.mSetRfConfigChannelFrequencyEt?.text.toString().toByte()
        val txPower = fragment.mSetRfConfigTxPowerEt?.text.toString().toByte()
        // int to byte array in little endian
        val wirelessDistance = fragment.mSetRfConfigWirelessDistanceEt?.text.toString().toInt()
        // The distance goes out as four little-endian bytes, lowest first. For example, 300
        // (0x0000012C) becomes [0x2C, 0x01, 0x00, 0x00].
        val b: ByteBuffer = ByteBuffer.allocate(4)
        b.order(ByteOrder.LITTLE_ENDIAN)
        b.putInt(wirelessDistance)
        val bufferReverseDistance = b.array()
        val txAntennaChains = fragment.mSetRfConfigTxAntennaChainsEt?.text.toString().toByte()
        val rxAntennaChains = fragment.mSetRfConfigRxAntennaChainsEt?.text.toString().toByte()
        val operationMode = fragment.mSetRfConfigOperationModeEt?.text.toString().toByte()
        val txRate = fragment.mSetRfConfigTxRateEt?.text.toString().toByte()
        val networkId = fragment.mSetRfConfigNetworkIdEt?.text.toString().toByteArray()
        // The network id is padded with zeros to exactly 20 bytes. A longer UTF-8 id makes put
        // throw BufferOverflowException; nothing is sent and a toast says so.
        val buffer: ByteBuffer = ByteBuffer.allocate(20)
        buffer.put(networkId)
        val rfConfig = RFConfig(
                radio,
                channelBandwidth,
                channelFrequency,
                txPower,
                bufferReverseDistance[0],
                bufferReverseDistance[1],
                bufferReverseDistance[2],
                bufferReverseDistance[3],
                txAntennaChains,
                rxAntennaChains,
                operationMode,
                txRate,
                buffer.array())
        // Without an SDK instance, nothing is sent and no error is shown.
        fragment.mSdk?.setupRFConfig(rfConfig,
        SetRfConfigResultCallback(this))
        } catch (e: NumberFormatException) {
            Toast.makeText(view.context, "Invalid RF config value", Toast.LENGTH_SHORT).show()
        } catch (e: BufferOverflowException) {
            Toast.makeText(view.context, "Network id exceeds 20 bytes", Toast.LENGTH_SHORT).show()
        }
    }
}
