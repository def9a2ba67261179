/*
 * Displays the string from the "text" extra in the layout's single text view and does nothing
 * else; a missing extra shows empty text.
 */
package com.pelraro.app.tgc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.pelraro.app.tgc.R;

//长文本查看：extra "text"
public class TextActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		((TextView) findViewById(R.id.textView)).setText(getIntent().getStringExtra("text"));
	}
}
