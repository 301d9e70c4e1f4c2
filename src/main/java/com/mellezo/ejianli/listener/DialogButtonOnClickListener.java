/*
 * Callback for a dialog button press, given the clicked view.
 */
package com.mellezo.ejianli.listener;

import android.view.View;

/** 
 * @ClassName:     DialogButtonOnClickListener
 */
public interface DialogButtonOnClickListener {
	void onClick(View view);
}
