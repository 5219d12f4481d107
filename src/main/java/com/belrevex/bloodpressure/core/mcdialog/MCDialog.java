/*
 * The Builder collects text and listeners, and show() creates the dialog in one step. It inflates
 * dialog_mc, fills the title and message, wires both buttons and, if an effect was chosen, starts
 * its animation on the root view once the dialog appears. Each button calls its listener with the
 * dialog and a DialogInterface button constant, then dismisses. The builder can be shown again,
 * producing a new dialog each time.
 */
package com.belrevex.bloodpressure.core.mcdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.bloodpressure.R;

/**
 * 带出场效果的提示框：标题、内容、左右两个按钮
 */
public class MCDialog extends Dialog {

	public MCDialog(Context context) {
		super(context, R.style.MCDialog);
	}

	public static class Builder {

		private Context context;
		private Effectstype effectstype;
		private CharSequence title;
		private CharSequence message;
		private CharSequence leftText;
		private CharSequence rightText;
		private DialogInterface.OnClickListener leftListener;
		private DialogInterface.OnClickListener rightListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setEffectstype(Effectstype effectstype) {
			this.effectstype = effectstype;
			return this;
		}

		/**
		 * Resource variants resolve the text through the builder's context at the moment they are
		 * called.
		 */
		public Builder setTitle(int title) {
			return setTitle(context.getText(title));
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getText(message));
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setLeftButton(int text, DialogInterface.OnClickListener listener) {
			return setLeftButton(context.getText(text), listener);
		}

		public Builder setLeftButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.leftText = text;
			this.leftListener = listener;
			return this;
		}

		public Builder setRightButton(int text, DialogInterface.OnClickListener listener) {
			return setRightButton(context.getText(text), listener);
		}

		public Builder setRightButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.rightText = text;
			this.rightListener = listener;
			return this;
		}

		public MCDialog show() {
			final MCDialog dialog = new MCDialog(context);
			// Inflated without a parent; setContentView attaches it to the dialog's window.
			final View root = View.inflate(context, R.layout.dialog_mc, null);
			dialog.setContentView(root);
			((TextView) root.findViewById(R.id.mc_dialog_title)).setText(title);
			((TextView) root.findViewById(R.id.mc_dialog_message)).setText(message);
			// Left reports BUTTON_NEGATIVE and right BUTTON_POSITIVE, so one listener shared by
			// both can switch on which.
			bindButton(dialog, (Button) root.findViewById(R.id.mc_dialog_left), leftText, leftListener,
					DialogInterface.BUTTON_NEGATIVE);
			bindButton(dialog, (Button) root.findViewById(R.id.mc_dialog_right), rightText, rightListener,
					DialogInterface.BUTTON_POSITIVE);
			if (effectstype != null) {
				// The effect starts in onShow so the root view is already attached to the shown
				// window when its properties are animated.
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface d) {
						effectstype.getAnimator().start(root);
					}
				});
			}
			dialog.show();
			return dialog;
		}

		private void bindButton(final MCDialog dialog, Button button, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A null or empty label hides the button entirely, so a dialog given only rightText
			// shows a single button.
			if (text == null || text.length() == 0) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is optional; the dialog is dismissed either way, always after
					// the listener returns.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
		}
	}
}
