/*
 * Collects a title, message, custom view and button labels with their listeners, then create
 * inflates a layout into a StyledDialog and shows or hides each part according to what was set.
 * Setters return the builder, so calls chain. Button taps go through PositiveClickListener,
 * NegativeClickListener and NeutralClickListener, which read the listener fields at click time.
 */
package com.gartalin.airshare.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartalin.airshare.R;

public class AlertBuilder {

	private Context mContext;

	private CharSequence mTitle;
	private CharSequence mMessage;
	private Bitmap mIcon;

	private CharSequence mPositiveButtonText;
	DialogInterface.OnClickListener positiveListener;
	private String negativeText;
	DialogInterface.OnClickListener negativeListener;

	private View customView;
	DialogInterface.OnClickListener mNeutralButtonListener;
	private CharSequence mNeutralButtonText;

	public AlertBuilder(Context context) {
		mContext = context;
	}

	/** Set the dialog message to display. */
	public AlertBuilder setMessage(String message) {
		mMessage = message;
		return this;
	}

	/** Set the dialog title to display. */
	public AlertBuilder setTitle(String title) {
		mTitle = title;
		return this;
	}

	public AlertBuilder setCustomView(View view) {
		customView = view;
		return this;
	}

	/** Set a listener to be invoked when the positive button of the dialog is pressed. */
	public AlertBuilder setPositiveButton(String positive,
			DialogInterface.OnClickListener listener) {
		mPositiveButtonText = positive;
		positiveListener = listener;

		return this;
	}

	/** Set a listener to be invoked when the negative button of the dialog is pressed. */
	public AlertBuilder setNegativeButton(String negative,
			DialogInterface.OnClickListener listener) {
		negativeText = negative;
		negativeListener = listener;
		return this;
	}

	/**
	 * Builds a new dialog on every call and leaves the builder's state in place, so a second call
	 * gives a second dialog with the same content.
	 */
	public StyledDialog create() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final StyledDialog dialog = new StyledDialog(mContext,
				R.style.StyledDialog);

		View layout = inflater.inflate(R.layout.ui_dialog_layout, null);

		// The title row is hidden only when neither a title nor an icon is set.
		if (mTitle == null && mIcon == null) {
			layout.findViewById(R.id.alertTitle).setVisibility(View.GONE);

		} else {
			layout.findViewById(R.id.alertTitle).setVisibility(View.VISIBLE);
			TextView title = (TextView) layout.findViewById(R.id.title);
			title.setText(mTitle);
		}
		// A button that has a label but no listener is still shown but gets no click handler, so
		// tapping it neither calls back nor dismisses the dialog.
		if (mPositiveButtonText != null) {
			((Button) layout.findViewById(R.id.positive_btn))
					.setText(mPositiveButtonText);

			if (positiveListener != null) {

				((Button) layout.findViewById(R.id.positive_btn))
						.setOnClickListener(new PositiveClickListener(this,
								dialog));
			}
		} else {
			layout.findViewById(R.id.positive_btn).setVisibility(View.GONE);
		}

		if (negativeText != null) {
			((Button) layout.findViewById(R.id.negative_btn))
					.setText(negativeText);
			if (negativeListener != null) {
				((Button) layout.findViewById(R.id.negative_btn))
						.setOnClickListener(new NegativeClickListener(this,
								dialog));
			}
		} else {
			layout.findViewById(R.id.negative_btn).setVisibility(View.GONE);
		}

		if (mNeutralButtonText != null) {
			((Button) layout.findViewById(R.id.neutral_btn))
					.setText(mNeutralButtonText);
			if (mNeutralButtonListener != null) {
				((Button) layout.findViewById(R.id.neutral_btn))
						.setOnClickListener(new NeutralClickListener(this,
								dialog));
			}
		} else {
			layout.findViewById(R.id.neutral_btn).setVisibility(View.GONE);
		}

		// The custom view is added only when no message is set; when both are set, the message
		// wins.
		if (mMessage != null) {
			layout.findViewById(R.id.customPanel).setVisibility(View.VISIBLE);

			TextView textView = (TextView) layout.findViewById(R.id.message);
			textView.setText(mMessage);

		} else {
			// Clearing the panel first removes the layout's own children, so the custom view fills
			// the panel alone.
			if (customView != null) {
				layout.findViewById(R.id.customPanel)
						.setVisibility(View.VISIBLE);
				((FrameLayout) layout.findViewById(R.id.customPanel))
						.removeAllViews();
				((FrameLayout) layout.findViewById(R.id.customPanel))
						.addView(customView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
			} else {
				layout.findViewById(R.id.customPanel).setVisibility(View.GONE);
			}
		}

		dialog.setContentView(layout);

		return dialog;
	}

}
