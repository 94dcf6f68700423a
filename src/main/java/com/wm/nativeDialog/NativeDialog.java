/*
 * Shows a native Android alert dialog for Unity and reports which button was pressed through a
 * callback. ShowNativeDialog stores the texts and callback in static fields and launches
 * NativeDialogActivity, which reads those fields in onCreate to build the dialog. Positive reports
 * true and negative reports false, and the activity then finishes. Because the fields are static,
 * the activity shows whatever values the latest call stored.
 */
package com.wm.nativeDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.unity3d.player.UnityPlayer;

public class NativeDialog {
	private static String myTitle;
	private static String myMessage;
	private static String myPositiveButtonText;
	private static String myNegativeButtonText;
	private static NativeDialogCallback myCallback;
	
    public static void ShowNativeDialog(NativeDialogCallback callback, String title, String message, 
    	String positiveButtonText, String negativeButtonText)
    {
    	myTitle = title;
    	myMessage = message;
    	myPositiveButtonText = positiveButtonText;
    	myNegativeButtonText = negativeButtonText;
    	myCallback = callback;

        Log.d("Unity", "ShowNativeDialogFirstPart");    

        Intent intent = new Intent(UnityPlayer.currentActivity, NativeDialogActivity.class) ;
        UnityPlayer.currentActivity.startActivity(intent);
    }
    
    public static class NativeDialogActivity extends AppCompatActivity{
		NativeDialogActivity myActivity = this;
		
		/**
		 * An empty or null positive text yields a dialog with only the negative button, and an
		 * empty or null negative text yields one with only the positive button; otherwise both
		 * appear. setCancelable(false) stops back presses and outside taps from dismissing it, so
		 * pressing a button is the way out.
		 */
		private void showDialog(String message, DialogInterface.OnClickListener listener){
			if(TextUtils.isEmpty(myPositiveButtonText)){
				final AlertDialog alert = new AlertDialog.Builder(myActivity)
				.setTitle(myTitle)
				.setMessage(message)
				.setNegativeButton(myNegativeButtonText, listener)
				.setCancelable(false)
				.create();
				
				alert.show();
			}else if (TextUtils.isEmpty(myNegativeButtonText)){
				final AlertDialog alert = new AlertDialog.Builder(myActivity)
				.setTitle(myTitle)
				.setMessage(message)
				.setPositiveButton(myPositiveButtonText, listener)
				.setCancelable(false)
				.create();
				
				alert.show();
			}else{
				final AlertDialog alert = new AlertDialog.Builder(myActivity)
				.setTitle(myTitle)
				.setMessage(message)
				.setPositiveButton(myPositiveButtonText, listener)
				.setNegativeButton(myNegativeButtonText, listener)
				.setCancelable(false)
				.create();
				
				alert.show();
			}	
		}

		@Override
	    public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);  
	    	    	
	    	showDialog(myMessage, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// One listener serves both buttons, so which tells them apart. Any other value
					// reports nothing but still finishes the activity.
					switch (which)
	    	        {
	    	            case AlertDialog.BUTTON_POSITIVE:
	    	                myCallback.OnDialogResult(true);
	    	                break;
	
	    	            case AlertDialog.BUTTON_NEGATIVE:
	    	                myCallback.OnDialogResult(false);
	    	                break;
	    	            default:
	    	                break;
	    	        }
	    	        myActivity.finish();
					
				}
			});	    
	    }
    }
}
