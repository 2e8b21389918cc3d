package es.obdato.aplecdelcaragol.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import es.obdato.aplecdelcaragol.R;

/**
 * Dialog asking the user for an e-mail address (layout mail_input). Its accept button hands the
 * typed text, unchecked, to the OnMailSetListener; checking it is the caller's business. Built and
 * shown through MailInputDialogFragmentBuilder.
 */
public class MailInputDialog extends DialogFragment {

	private static final String TAG = MailInputDialog.class.getSimpleName();

	/**
	 * Set only by the builder on this instance. They are not saved in the fragment's state.
	 */
	private String title;
	private int message;
	private int negativeText;
	private DialogInterface.OnClickListener negativeListener;
	private OnMailSetListener onMailSetListener;

	/**
	 * Receives the address typed when the user accepts the dialog.
	 */
	public interface OnMailSetListener {
		void onMailSet(String mail);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.mail_input, null);
		final EditText mail = (EditText) view.findViewById(R.id.mail);

		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setView(view)
				.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text goes as typed, possibly empty. The listener must be set before
						// the user can accept.
						onMailSetListener.onMailSet(mail.getText().toString());
					}
				})
				.setNegativeButton(negativeText, negativeListener)
				.create();
	}

	/**
	 * Collects the title, message, cancel button and listener, then shows the dialog over the given
	 * activity.
	 */
	public static class MailInputDialogFragmentBuilder {

		private final FragmentActivity activity;
		/**
		 * The setters write straight into this one dialog, and show always shows this same
		 * instance.
		 */
		private final MailInputDialog dialog = new MailInputDialog();

		public MailInputDialogFragmentBuilder(FragmentActivity activity) {
			this.activity = activity;
		}

		public void setTitle(String title) {
			dialog.title = title;
		}

		public void setMessage(int message) {
			dialog.message = message;
		}

		public void setNegativeButton(int text,
				DialogInterface.OnClickListener listener) {
			dialog.negativeText = text;
			dialog.negativeListener = listener;
		}

		public void setOnMailSetListener(OnMailSetListener listener) {
			dialog.onMailSetListener = listener;
		}

		public void show() {
			// TAG names the fragment in the manager.
			dialog.show(activity.getSupportFragmentManager(), TAG);
		}
	}

}
