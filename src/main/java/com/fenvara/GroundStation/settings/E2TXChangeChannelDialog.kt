/*
 * Shows a modal dialog built from an inflated layout with a title, two body texts and accept and
 * cancel buttons. Tapping outside or pressing back does not close it. Each button first dismisses
 * the dialog and then runs its own Command, so the caller decides what either choice does.
 */
package com.fenvara.GroundStation.settings

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.fenvara.GroundStation.R
import com.fenvara.GroundStation.warnings.Command

class E2TXChangeChannelDialog (context : Context) {
    private val context : Context = context

    /**
     * Each call inflates a new layout and builds a new Dialog; nothing is kept between calls, so
     * calling it twice shows two separate dialogs.
     */
    fun displayDialog(theTitle : String, theText1 : String, theText2 : String, command: Command, cancelCommand : Command) {
        val builder = LayoutInflater.from(context).inflate(R.layout.dialog_e2tx_change_channel, null, false)
        val cancelButton = builder.findViewById(R.id.e2tx_change_channel_cancel_btn) as Button
        val acceptButton = builder.findViewById(R.id.e2tx_change_channel_accept_btn) as Button // accept button
        val title = builder.findViewById(R.id.e2tx_change_channel_dialog_title)  as Button // title of the dialog
        val text1 = builder.findViewById(R.id.e2tx_dialog_body1_tv) as TextView
        val text2 = builder.findViewById(R.id.e2tx_dialog_body2_tv) as TextView

        val miniDialog = Dialog(context)
        miniDialog.setContentView(builder)
        miniDialog.setCanceledOnTouchOutside(false)
        miniDialog.setCancelable(false)
        // The texts are set when the dialog is shown rather than at once; the views already exist
        // because the layout was inflated above.
        miniDialog.setOnShowListener {
            title.setText(theTitle)
            text1.setText(theText1)
            text2.setText(theText2)
        }
        // Dismissing before running the command means the command always runs with this dialog
        // already closed.
        cancelButton.setOnClickListener { _: View? ->
            miniDialog.dismiss()
            cancelCommand.runCommand()
        }
        acceptButton.setOnClickListener { _: View? ->
            miniDialog.dismiss()
            command.runCommand()
        }
        // Sizes the window to fit its content; if window is null, the default size is kept.
        miniDialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        miniDialog.show()
    }
}
