/*
 * Shows a full-screen dialog with an image, a title, plain text and HTML text. An optional command
 * runs once the user taps the acknowledge button. Each call inflates a new view and builds a new
 * Dialog; nothing is kept between calls.
 */
package com.fenvara.GroundStation.warnings

import android.app.Dialog
import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.fenvara.GroundStation.R

class FullscreenWarning(private val context: Context){

    fun displayWarning(imageSrc:Int, title: String, text1: String, text2: String, command: Command?){
        val contentView = LayoutInflater.from(context).inflate(R.layout.layout_fullscreen_red_warning, null, false)
        val ivView = contentView.findViewById<ImageView>(R.id.fullscreen_red_warning_iv)
        val titleView = contentView.findViewById<TextView>(R.id.fullscreen_red_warning_title_tv)
        val text1View = contentView.findViewById<TextView>(R.id.fullscreen_red_warning_text1_tv)
        val text2View = contentView.findViewById<TextView>(R.id.fullscreen_red_warning_text2_tv)
        val ackButton = contentView.findViewById<Button>(R.id.fullscreen_red_warning_ack_btn)

        ivView.setImageResource(imageSrc)
        titleView.setText(title)
        text1View.setText(text1)
        // The LinkMovementMethod makes links in the HTML body tappable; without it they would show
        // but not respond. FROM_HTML_MODE_LEGACY needs API 24 or later.
        text2View.movementMethod = LinkMovementMethod.getInstance()
        text2View.text = Html.fromHtml(text2, Html.FROM_HTML_MODE_LEGACY)
        val dialog = Dialog(context)
        dialog.setContentView(contentView)
        // Turning off both the outside-touch and back-button cancel means only the acknowledge
        // button can close the dialog.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        ackButton.setOnClickListener {
            // The dialog is dismissed before the command runs, so the command starts with the
            // warning already gone.
            dialog.dismiss()
            command?.runCommand()
        }
        val window = dialog.window
        // By default a Dialog window wraps its content; MATCH_PARENT on both sides stretches it to
        // fill the screen.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.show()
    }
}
