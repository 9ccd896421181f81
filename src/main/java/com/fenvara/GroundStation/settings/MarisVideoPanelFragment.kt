/*
 * Plays a Maris video stream into a TextureView and shows radio-link, temperature and battery
 * readings around it. The TextureView callbacks create and release a Surface. The video switch
 * reads the port field, calls setupVideo and then hands that Surface to startVideo. A second
 * switch starts and stops recording through the host activity's presenter. Four buttons each start
 * a Timer that polls the SDK once a second and posts the result to the UI thread as the button's
 * text, while battery BMS callbacks update a voltage label. onDestroyView stops the video,
 * releases the Surface and cancels every polling Timer.
 */
package com.fenvara.GroundStation.settings

import android.app.Activity
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast

import com.devspark.robototextview.widget.RobotoTextView
import com.fenvara.GroundStation.MainActivity
import com.fenvara.GroundStation.PilotingPresenter
import com.fenvara.GroundStation.R
import com.fenvara.GroundStation.recording.FlightRecorder
import com.fenvara.GroundStation.sdk.MarisUtils
import com.fenvara.GroundStation.transmission.aircraft.AircraftDataFeedSwitcher
import com.fenvara.GroundStation.transmission.aircraft.AircraftState
import com.fenvara.GroundStation.transmission.telemetry.TelemetryData
import com.fenvara.GroundStation.usecases.BatteryBmsStatusUseCase
import com.fenvara.GroundStation.views.SwitchButton
import com.fenvara.MarisSDK
import com.fenvara.MarisTwoParamsCallback
import com.fenvara.MicrohardTelemetry
import com.fenvara.RFInfo
import com.fenvara.RemoteStatus
import com.fenvara.TypeWrapper

import io.reactivex.disposables.Disposable

import java.util.Timer
import java.util.TimerTask

/**
 * Acts as its own SurfaceTextureListener and as the BMS status handler, so the TextureView and
 * BatteryBmsStatusUseCase call straight back into this fragment.
 */
class MarisVideoPanelFragment : Fragment(), TextureView.SurfaceTextureListener, BatteryBmsStatusUseCase.BatteryBmsStatusHandler {

    private var mFlightRecorder: FlightRecorder? = null
    private lateinit var mVideoRadioGroup: RadioGroup
    private var mTextureView: TextureView? = null
    private var mSwitchVideoRecorder: SwitchButton? = null
    private var mSwitchVideoStartStop: SwitchButton? = null
    private var mSdk: MarisSDK? = null // TODO: change name to lowercase?
    private var mActivity: Activity? = null
    private var mPortEt : EditText? = null
    private var mSnrGroundBtn : Button? = null
    private var mSnrAirBtn : Button? = null
    private var mTempGroundBtn : Button? = null
    private var mTempAirBtn : Button? = null
    private var mBatteryVoltageRtv: RobotoTextView? = null
    /**
     * The four polling Timers are kept so that a repeated tap or onDestroyView can cancel them.
     * Each stays null until its button is first tapped.
     */
    private var mSnrGroundTimer: Timer? = null
    private var mSnrAirTimer: Timer? = null
    private var mTempGroundTimer: Timer? = null
    private var mTempAirTimer: Timer? = null

    private var mMarisUtils: MarisUtils? = null

    private var mStartVideoDisposable: Disposable? = null
    private var mStopVideoDisposable: Disposable? = null
    private var mBatteryBmsStatusUseCase: BatteryBmsStatusUseCase? = null

    private var mAircraftDataFeeder: AircraftDataFeedSwitcher? = null
    private var mCurrentAircraftState: AircraftState? = null
    private var mCurrentTelemetryData: TelemetryData? = null



    companion object {
        val TAG: String = MarisVideoPanelFragment::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        mActivity = activity as MainActivity
        mSdk =  MarisSDK.getInstance()
        mBatteryBmsStatusUseCase = BatteryBmsStatusUseCase()

        // Registered before any view exists. bmsStatusData goes through the nullable label and
        // activity?., so a callback that arrives before onViewCreated changes nothing.
        mBatteryBmsStatusUseCase?.addListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_maris_video, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view?.let {
            mTextureView = it.findViewById(R.id.video_previewer_surface) as TextureView
            mTextureView?.surfaceTextureListener = this
            mSwitchVideoRecorder = it.findViewById(R.id.start_stop_recording_switch) as SwitchButton
            mSwitchVideoStartStop = it.findViewById(R.id.start_stop_video_maris) as SwitchButton

            mPortEt = it.findViewById(R.id.video_port) as EditText
            mSnrGroundBtn = it.findViewById(R.id.get_snr_ground_btn) as Button
            mSnrAirBtn = it.findViewById(R.id.get_snr_air_btn) as Button
            mTempGroundBtn = it.findViewById(R.id.temp_ground) as Button
            mTempAirBtn = it.findViewById(R.id.temp_air) as Button
            mBatteryVoltageRtv = it.findViewById(R.id.drone_batt_voltage_maris) as RobotoTextView
        }



        // Asks for BMS data once per view creation; the values come back through bmsStatusData.
        mBatteryBmsStatusUseCase?.getBatteryBmsInfoFromDrone()
        var presenter: PilotingPresenter? = null
        // If the host is not a MainActivity, presenter stays null and the recording switch does
        // nothing.
        if (mActivity is MainActivity) {
            presenter = ((mActivity as MainActivity).theContext as MainActivity).getPresenter()
        }

        mMarisUtils = MarisUtils

        // port and protocol are locals captured by the video switch listener, so a port read on
        // one toggle carries over to later toggles while this view lives. For example, "5600" sets
        // port to 5600, and a later empty or non-numeric field keeps 5600. protocol is never
        // reassigned here, so setupVideo always receives 0.
        var port: Int = 1234
        var protocol: Int = 0

        mSwitchVideoRecorder?.setOnCheckedChangeListener(object: SwitchButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: SwitchButton?, isChecked: Boolean) {
                if(isChecked){
                    presenter?.startRecording()
                }else{
                    presenter?.stopRecording()
                }
            }

        })

        mSwitchVideoStartStop?.setOnCheckedChangeListener(object: SwitchButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: SwitchButton?, isChecked: Boolean) {
                if(isChecked){
                    // Text that is not a valid Int keeps the last port.
                    if(!mPortEt?.text?.toString().isNullOrEmpty()){
                        port  = mPortEt?.text.toString().toIntOrNull() ?: port
                    }
                    // setupVideo runs before startVideo so the stream is configured first.
                    // mSurface is still null if the TextureView has not reported a texture yet,
                    // and that null is passed on as is.
                    mMarisUtils?.setupVideo(protocol,port)
                    startVideo(mSurface, port)
                } else {
                    stopVideo()
                }
            }

        })

        mSnrGroundBtn?.setOnClickListener {
            // Polls immediately and then every 1000 ms on the Timer's own thread. Each tap replaces
            // the previous Timer.
            mSnrGroundTimer?.cancel()
            mSnrGroundTimer = Timer()
            mSnrGroundTimer?.schedule(object: TimerTask() {
                override fun run() {
                    mSdk?.let { s ->
                        s.getRFInfoGround(object: MarisTwoParamsCallback<TypeWrapper<RFInfo>,String> {
                            override fun onSuccess(value: TypeWrapper<RFInfo>) {
                                activity?.runOnUiThread (object : Runnable {
                                    override  fun run() {
                                        mSnrGroundBtn?.setText("SNR GROUND: "+value.returnType?.snr.toString())
                                    }
                                })
                            }
                            override fun onError(error: String) {
                                activity?.runOnUiThread (object : Runnable {
                                    override  fun run() {
                                        mSnrGroundBtn?.setText(error)
                                    }
                                })
                            }
                        })
                    }
                }
            }, 0, 1000)
        }

            // Uses the same polling pattern as the ground SNR button, but reads snr from
            // getRemoteStatus. A null returnType or snr is shown as "SNR AIR: null" because
            // toString on a null value gives "null".
            mSnrAirBtn?.setOnClickListener {
                    mSnrAirTimer?.cancel()
                    mSnrAirTimer = Timer()
                    mSnrAirTimer?.schedule(object : TimerTask() {
                        override fun run() {
                    mSdk?.let { s ->
                        s.getRemoteStatus(object: MarisTwoParamsCallback<TypeWrapper<RemoteStatus>,String> {
                            override fun onSuccess(value: TypeWrapper<RemoteStatus>) {
                                activity?.runOnUiThread (object : Runnable {
                                    override  fun run() {
                                        mSnrAirBtn?.setText("SNR AIR: "+value.returnType?.snr.toString())
                                    }
                                })
                            }
                            override fun onError(error: String) {
                                activity?.runOnUiThread (object : Runnable {
                                    override  fun run() {
                                        mSnrAirBtn?.setText(error)
                                    }
                                })
                            }
                        })
                    }
                        }
                    },0,1000)
            }

            // Polls ground telemetry every second and shows three temperatures in one label. Any
            // null field appears as "null" in the text.
            mTempGroundBtn?.setOnClickListener {
                mTempGroundTimer?.cancel()
                mTempGroundTimer = Timer()
                mTempGroundTimer?.schedule(object : TimerTask() {
                    override fun run() {
                    mSdk?.let{ s ->
                        s.getMicrohardTelemetryGround(object : MarisTwoParamsCallback<TypeWrapper<MicrohardTelemetry>,String> {
                            override fun onSuccess(value: TypeWrapper<MicrohardTelemetry>) {
                                activity?.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        mTempGroundBtn?.setText("GND = mt: " + value.returnType?.microhardTemperature.toString() + ", bt: " + value.returnType?.neptuneBoardTemperature.toString() + ", nt: " + value.returnType?.neptuneCPUTemperature.toString())
                                    }
                                })
                            }

                            override fun onError(error: String) {
                                activity?.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        mTempGroundBtn?.setText(error)
                                    }
                                })
                            }
                        })
                    }

                    }
                },0,1000)
            }

            // The air counterpart of the ground temperature poll, filling the air button with the
            // values from getMicrohardTelemetryAir.
            mTempAirBtn?.setOnClickListener {
                mTempAirTimer?.cancel()
                mTempAirTimer = Timer()
                mTempAirTimer?.schedule(object : TimerTask() {
                    override fun run() {
                    mSdk?.let { s ->
                        s.getMicrohardTelemetryAir(object : MarisTwoParamsCallback<TypeWrapper<MicrohardTelemetry>,String> {
                            override fun onSuccess(value: TypeWrapper<MicrohardTelemetry>) {
                                activity?.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        mTempAirBtn?.setText("AIR = mt: " + value.returnType?.microhardTemperature.toString() + ", bt: " + value.returnType?.neptuneBoardTemperature.toString() + ", nt: " + value.returnType?.neptuneCPUTemperature.toString())
                                    }
                                })
                            }

                            override fun onError(error: String) {
                                activity?.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        mTempAirBtn?.setText(error)
                                    }
                                })
                            }
                        })
                    }

                    }
                },0,1000)
            }
        }


    /**
     * The Toast is posted through runOnUiThread, so this method can be called from any thread. The
     * surface is then passed to MarisUtils unchanged, including null.
     */
    fun startVideo(surface: Surface?, port: Int){
        activity?.runOnUiThread {
            Toast.makeText(activity, "Port is $port", Toast.LENGTH_LONG).show()
        }

        mMarisUtils?.startVideo(surface)
    }

    /**
     * Also called from onSurfaceTextureDestroyed and indirectly mirrored in onDestroyView, so it
     * can run more than once per stream.
     */
    private fun stopVideo() {
        mMarisUtils?.stopVideo()
    }

    /**
     * Created in onSurfaceTextureAvailable. onSurfaceTextureSizeChanged creates one only if none
     * exists yet, so a size change keeps the existing Surface that the stream is drawing into.
     */
    private var mSurface: Surface? = null

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
        if (mSurface == null) mSurface = Surface(surface)
        adjustAspectRatio(width, height, false)
    }


    /**
     * Stops the stream before releasing the Surface so no frames are sent to a released Surface.
     * Returning true lets the TextureView release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        stopVideo()
        mSurface?.release()
        return true
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
        mSurface = Surface(surface)
        adjustAspectRatio(width, height, false)
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {

    }

    /**
     * Fits a frame of the given proportions inside the view by scaling and centring it. For
     * example, with 1920x1080 (ratio 0.5625) in a 1000x800 view, 1000*0.5625 = 562 is below 800,
     * so the result is 1000x562 with offsets 0 and (800-562)/2 = 119. The scale becomes x 1.0 and
     * y 0.562. Callers pass the texture's width and height as the video size.
     */
    private fun adjustAspectRatio(videoWidth: Int, videoHeight: Int, eC: Boolean){
        mTextureView?.let { textureView ->
            val viewWidth = textureView.width
            val viewHeight = textureView.height
            val aspectRatio = videoHeight.toDouble() / videoWidth.toDouble()
            var ecScale = 1f
            if (eC) ecScale = 1.2666667F
            var newWidth: Int
            var newHeight: Int
            if (viewHeight > (viewWidth * aspectRatio).toInt()) {
                // limited by narrow width; restrict height
                newWidth = viewWidth
                newHeight = (viewWidth * aspectRatio).toInt()
            } else {
                // limited by short height; restrict width
                newHeight = viewHeight
                newWidth = (viewHeight / aspectRatio).toInt()
            }

            // scale by the truncated correction factor
            newWidth *= ecScale.toInt()
            // 1.2666667F.toInt() is 1 and 1f.toInt() is 1, so both branches leave newWidth and
            // newHeight unchanged.
            newHeight *= ecScale.toInt()

            //calculate x and y offset to center view
            val xOffset = (viewWidth - newWidth) / 2
            var yOffset = (viewHeight - newHeight) / 2
            // When eC is true, the vertical offset is fixed at -0x14 instead of being centred.
            // Every call in this class passes false, so only the centred offset is used.
            if (eC) yOffset = -0x14

            val matrix = Matrix()
            textureView.getTransform(matrix)
            // setScale replaces whatever getTransform loaded, so transforms do not pile up across
            // repeated size changes. The factors are relative to the view's own size because a
            // TextureView draws its content stretched to its bounds.
            matrix.setScale(newWidth / viewWidth.toFloat(), newHeight / viewHeight.toFloat())
            matrix.postTranslate(xOffset.toFloat(), yOffset.toFloat())
            textureView.setTransform(matrix)
        }
    }


   /**
    * Cancelling the Timers stops their background threads; otherwise they would keep polling the
    * SDK after the view is gone. Stopping the video before releasing the Surface follows the same
    * order as onSurfaceTextureDestroyed.
    */
   override fun onDestroyView() {
        mMarisUtils?.stopVideo()
        mSurface?.release()
        mStartVideoDisposable?.dispose()
        mStopVideoDisposable?.dispose()
        mSnrGroundTimer?.cancel()
        mSnrAirTimer?.cancel()
        mTempGroundTimer?.cancel()
        mTempAirTimer?.cancel()
        mFlightRecorder?.stopRecording()
        super.onDestroyView()


    }
    /**
     * Of all these values, only bmsVoltage is shown. The label update is posted to the UI thread
     * and is skipped once the fragment has no activity.
     */
    override fun bmsStatusData(bmsSoc: Float, bmsVoltage: Int, bmsCurrent: Int, bmsTemperature: Int, bmsCycles: Int, internalResistance: Int, batteryStatusFlags: Int, temperatureStatus: BatteryBmsStatusUseCase.TemperatureStatus?, socStatus: BatteryBmsStatusUseCase.SocStatus?, bmsCellVoltages: IntArray?, bmsSerial: String?, bmsFwVersion: String?) {
        activity?.runOnUiThread {
            // The voltage is divided by 1000 as a float, so 16800 is shown as "16.8" and 0 as
            // "0.0".
            mBatteryVoltageRtv?.text = ((bmsVoltage/1000.0f)).toString()
        }
    }


    /**
     * The validity flag is ignored; the label changes only through bmsStatusData.
     */
    override fun bmsDataAvailable(dataValid: Boolean) {

    }
}
