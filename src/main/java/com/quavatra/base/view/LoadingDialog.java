/*
 * Shows a progress dialog in the MyDialog style, with its content replaced by a custom loading
 * layout.
 */
package com.quavatra.base.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.quavatra.base.R;

public class LoadingDialog extends ProgressDialog {

	/**
	 * Null until onCreate has run.
	 */
	public TextView messageView;

	public LoadingDialog(Context context){
		super(context, R.style.MyDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_dialog);
		messageView = (TextView) findViewById(R.id.loading_dialog_text);
	}
}
