package com.dalvovel.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The comment input box; a plain EditText.
 */
public class PasteEditText extends EditText {

	/**
	 * Only the XML constructor exists, so it can be created only from layouts.
	 */
	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
