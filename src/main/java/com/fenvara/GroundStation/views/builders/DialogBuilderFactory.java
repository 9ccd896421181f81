/*
 * Supplies the two custom dialogs used by the app-updater library, one announcing an available
 * update and one showing download progress. Each factory method returns an anonymous builder, and
 * nothing is inflated until the library calls showDialog or showProgressDialog. Both dialogs fill
 * the screen and ignore the back key and outside taps. The first closes only through its two
 * buttons; closing the second is left to whoever holds the returned dialog.
 */
package com.fenvara.GroundStation.views.builders;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvara.GroundStation.R;
import com.github.atzcx.appverupdater.CustomUpdateProgressDialog;
import com.github.atzcx.appverupdater.interfaces.CustomUpdateDialogBuilder;
import com.github.atzcx.appverupdater.interfaces.CustomUpdateProgressDialogBuilder;
import com.github.atzcx.appverupdater.interfaces.DialogListener;
import com.github.atzcx.appverupdater.models.Update;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class DialogBuilderFactory {

	/**
	 * Creates the Dialog shown when an update is found for download
	 *
	 * @param context (Activity) Context
	 * @return ({@code CustomUpdateDialogBuilder}) the dialog builder
	 */
	public static final CustomUpdateDialogBuilder getUpdateAvailableDialogBuilder(final Context context) {
		return new CustomUpdateDialogBuilder() {
			@Override
			public Dialog showDialog(Context context, Update update, CharSequence noteHeading, CharSequence positiveText, CharSequence negativeText, CharSequence neutralText, final DialogListener listener) {
				// The context passed to showDialog, not the factory's own parameter, is used for
				// inflation and for the Dialog.
				LayoutInflater inflater = LayoutInflater.from(context);
				final View v = inflater.inflate(R.layout.app_update_available_dialog, null, false);

				final float scale = context.getResources().getDisplayMetrics().density;

				final Button bottomButton = v.findViewById(R.id.bottom_button);
				final Button bottomSecButton = v.findViewById(R.id.bottom_button_sec);
				final TextView updateTitle = v.findViewById(R.id.update_title);
				final TextView updateMessage = v.findViewById(R.id.update_message);

				final Dialog dialog = new Dialog(context);
				dialog.setContentView(v);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				// Format arguments place the update's version in the short title and its notes in
				// the body text.
				updateTitle.setText(context.getString(R.string.instruction_app_update_available_short, update.getVersion()));
				updateMessage.setText(context.getString(R.string.instruction_app_update_available, update.getNotes()));
				// The dialog is dismissed before the listener runs, so it is closed even if the
				// listener throws. The primary button reports onDone and the secondary one reports
				// onDismissed.
				bottomButton.setOnClickListener(v1 -> {
					dialog.dismiss();
					listener.onDone();
				});
				bottomSecButton.setOnClickListener(v1 -> {
					dialog.dismiss();
					listener.onDismissed();
				});

				Window window = dialog.getWindow();
				// Runs after setContentView so the window takes the full screen width and height
				// instead of wrapping the layout.
				window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

				return dialog;
			}
		};
	}

	/**
	 * Creates the Dialog shown when an update is downloading
	 *
	 * @param context (Activity) Context
	 * @return ({@code CustomUpdateProgressDialogBuilder}) The builder
	 */
	public static final CustomUpdateProgressDialogBuilder getUpdateDownloadingDialogBuilder(final Context context) {

		return new CustomUpdateProgressDialogBuilder() {
			@Override
			public CustomUpdateProgressDialog showProgressDialog() {

				LayoutInflater inflater = LayoutInflater.from(context);

				final View v = inflater.inflate(R.layout.app_update_downloading_dialog, null, false);

				final float scale = context.getResources().getDisplayMetrics().density;

				final TextView progressCounter = v.findViewById(R.id.progress_counter);
				final CircularProgressBar progressBar = v.findViewById(R.id.progressbar);
				final ImageView animationView =  v.findViewById(R.id.animation_view);

				progressCounter.setText("0%");
				progressBar.setProgress(0);

				// The layout's animation_view drawable must implement Animatable, or this cast
				// throws ClassCastException.
				final Animatable animation = (Animatable) animationView.getDrawable();
				animation.start();

				final CustomUpdateProgressDialog dialog = new CustomUpdateProgressDialog(context) {
					@Override
					public void setProgress(int p) {
						// p is a whole percentage; for example, p = 42 shows "42%" and sets the
						// bar to 42.
						progressCounter.setText(p + "%");
						progressBar.setProgress(p);
					}
				};

				// Handler() binds to the calling thread's Looper, so this needs a Looper thread
				// such as the UI thread. Every 1500 ms the runnable restarts the animation and
				// reposts itself while the dialog is showing. If the dialog is not showing at a
				// check, the loop ends for good, including when it has not yet been shown 1500 ms
				// after creation.
				final Handler h = new Handler();
				final int delay = 1500; //milliseconds

				h.postDelayed(new Runnable(){
					public void run(){
						if (dialog.isShowing()) {
							animation.start();
							h.postDelayed(this, delay);
						}
					}
				}, delay);

				dialog.setContentView(v);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);

				Window window = dialog.getWindow();
				window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

				return dialog;
			}
		};
	}
}
