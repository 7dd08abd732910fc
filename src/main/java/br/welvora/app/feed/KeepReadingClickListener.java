/*
 * Collapses a TextView to three lines and shows a keep-reading control that expands it back to
 * full length when clicked.
 */
package br.welvora.app.feed;

import android.view.View;
import android.widget.TextView;

class KeepReadingClickListener implements View.OnClickListener {

	private static final int MAX_LINES = 3;
	private String fullText;
	private TextView textView;
	private TextView keepReading;

	protected KeepReadingClickListener(String fullText, TextView textView, TextView keepReading) {
		this.fullText = fullText;
		this.textView = textView;
		this.keepReading = keepReading;
	}

	public void setup() {
		// getLineCount returns 0 until the text has been laid out, so calling this earlier always
		// hides the control.
		if(textView.getLineCount() > MAX_LINES) {
			textView.setMaxLines(MAX_LINES);
			keepReading.setVisibility(View.VISIBLE);
			keepReading.setOnClickListener(this);
		} else {
			keepReading.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		keepReading.setVisibility(View.GONE);
		textView.setMaxLines(Integer.MAX_VALUE);
	}
}
