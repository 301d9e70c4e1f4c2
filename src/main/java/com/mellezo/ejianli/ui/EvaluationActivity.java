/*
 * Shows a text field with two actions: layout1 closes the screen with no result, and layout2
 * returns the typed text to the caller under the "text" extra with RESULT_OK.
 */
package com.mellezo.ejianli.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.mellezo.R;

public class EvaluationActivity extends Activity {
	private RelativeLayout layout1;
	private RelativeLayout layout2;
	private EditText editText;
	private int value = 1;
	private boolean atr=false;
	private int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation_activity);
		
		Log.i("Posadsa",position+"");
		layout1 = (RelativeLayout) findViewById(R.id.evalution_layout1);
		layout2=(RelativeLayout)findViewById(R.id.evalution_layout2);
		editText=(EditText)findViewById(R.id.evalution_edittext1);
		String text = editText.getText().toString();
		
		layout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		layout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String text= editText.getText().toString();
				Intent intent = getIntent();
				// The text goes onto the Intent that started this screen, so any extras the caller
				// sent come back with the result.
				intent.putExtra("text", text);
				Log.i("Posadsa_a",position+"");
				setResult(RESULT_OK, intent);
				finish();
				
				
				
			}
		});
				
	}

}
