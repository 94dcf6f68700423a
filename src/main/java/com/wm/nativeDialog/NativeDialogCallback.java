/*
 * Single-method callback carrying a yes or no result back to the caller.
 */
package com.wm.nativeDialog;

public interface NativeDialogCallback {
	public void OnDialogResult(boolean result);
}
