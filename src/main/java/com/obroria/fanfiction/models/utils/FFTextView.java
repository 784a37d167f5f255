/*
 * Subclasses the Android TextView and passes each of its four standard constructors straight
 * through, so it can be created in code or inflated from layout XML. The four-argument form is
 * marked for API 21.
 */
package com.obroria.fanfiction.models.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FFTextView extends TextView {

	public FFTextView(Context context) {
		super(context);
	}

	public FFTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FFTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(21)
	public FFTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

}
