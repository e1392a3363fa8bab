package com.ralrelio.sdk;

/**
 * The main purpose of this interface is to help the client application implement the necessary
 * callbacks and show the native device dialogs to take consumers' opt-in.
 *
 */
public interface EulaListener {
	/**
	 * The listener interface method for showing the native device dialogs (the actual
	 * implementation is on the client application side).
	 */
	public void showingEula();
	/**
	 * The call back method on user interaction (accept/deny action from the native device
	 * dialogs).
	 * 
	 * @param optIn A Boolean parameter to hold the user TnC action
	 */
	public void optinResult(boolean optIn);
}
