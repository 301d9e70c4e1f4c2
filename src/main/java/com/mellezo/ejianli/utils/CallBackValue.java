/*
 * Single-method callback for handing an arbitrary value to a listener.
 */
package com.mellezo.ejianli.utils;

public interface CallBackValue {
	void SendMessageValue(Object value);
}
