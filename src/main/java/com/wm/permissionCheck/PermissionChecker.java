/*
 * Requests camera and/or external-storage-write permission for Unity and reports the outcome
 * through a NativeDialogCallback. Each public ask method sets the two askFor flags and passes on
 * to AskForPermission, which stores the texts and callback in static fields and launches
 * PermissionCheckerActivity. That activity maps the flags to a request code and requests the
 * permissions. onRequestPermissionsResult then reports true or false, or, when showDialogOnDenial
 * is set, offers to open the app's settings page. After the user returns from settings, onResume
 * replays the saved result so the permission state is checked again.
 */
package com.wm.permissionCheck;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;
import com.wm.nativeDialog.NativeDialogCallback;

public class PermissionChecker {
	private static String myReasonForPermission;
	private static String mySettingsButtonText;
	private static String myCancelButtonText;
	private static boolean myShowDialogOnDenial;
	private static boolean askForExternalStorage;
	private static boolean askForCameraAccess;
	private static NativeDialogCallback myCallback;
	
	public static boolean CameraAccesAllowed(){
		// Any result other than PERMISSION_DENIED counts as allowed; the check uses the
		// application context of the current Unity activity.
		return (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity.getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED);
	}
	
	public static boolean ExternalStorageWriteAllowed(){
		return (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity.getApplicationContext(), 
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED);
	}
	
	public static void askForPermissionExternalStorageWrite(NativeDialogCallback callback, String reason, 
		String settingsButtonText, String cancelButtonText, boolean showDialogOnDenial){
		askForExternalStorage = true;
		askForCameraAccess = false;
		AskForPermission(callback, reason, settingsButtonText, cancelButtonText, showDialogOnDenial);
	}
	
	public static void askForPermissionCameraAcess(NativeDialogCallback callback, String reason, 
		String settingsButtonText, String cancelButtonText, boolean showDialogOnDenial){
		askForExternalStorage = false;
		askForCameraAccess = true;
		AskForPermission(callback, reason, settingsButtonText, cancelButtonText, showDialogOnDenial);
	}
	
	public static void askForPermissionCameraAcessAndExternalStorageWrite(NativeDialogCallback callback, String reason, 
		String settingsButtonText, String cancelButtonText, boolean showDialogOnDenial){
		askForExternalStorage = true;
		askForCameraAccess = true;
		AskForPermission(callback, reason, settingsButtonText, cancelButtonText, showDialogOnDenial);
	}	
	
	private static void AskForPermission(NativeDialogCallback callback, String reason, 
		String settingsButtonText, String cancelButtonText, boolean showDialogOnDenial)
    {
		myShowDialogOnDenial = showDialogOnDenial;
		myReasonForPermission = reason;
		mySettingsButtonText = settingsButtonText;
		myCancelButtonText = cancelButtonText;
    	myCallback = callback;

        Intent intent = new Intent(UnityPlayer.currentActivity, PermissionCheckerActivity.class) ;
        UnityPlayer.currentActivity.startActivity(intent);
    }	
	
    public static class PermissionCheckerActivity extends AppCompatActivity{
		PermissionCheckerActivity myActivity = this;
		
		/**
		 * These hold the arguments of the denied request so that onResume can replay it;
		 * _detailActivityStarted becomes true only when the settings button is pressed.
		 */
		private int[] _grantResults;
		private int _requestCode;
		private String[] _permissions;
		private boolean _detailActivityStarted = false;
		
		@Override
	    public void onResume() {
			super.onResume();
			// Only after the settings screen has been opened does a resume re-run the result
			// handling with the saved arguments; the first resume after onCreate does nothing
			// here.
			if(_detailActivityStarted)
			{
				 onRequestPermissionsResult(_requestCode, _permissions, _grantResults);
			}
	    }
		
		@Override
		public void onRequestPermissionsResult(int requestCode,
		    String permissions[], int[] grantResults) {		    
		    // Codes: 1 camera, 2 storage, 3 both in the order CAMERA, WRITE_EXTERNAL_STORAGE.
		    if(requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
		    	myCallback.OnDialogResult(true);
		    	finish();
		    }else if(requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
		    	myCallback.OnDialogResult(true);
		    	finish();
		    }else if(requestCode == 3 && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED){
		    	myCallback.OnDialogResult(true);
		    	finish();
		    }else if(myShowDialogOnDenial){
		    	// On a replay from onResume the saved grantResults still hold the old denial, so
		    	// the live permission state is queried instead; a permission granted in settings
		    	// leads to true here.
		    	if(requestCode == 1 && CameraAccesAllowed()){
			    	myCallback.OnDialogResult(true);
			    	finish();
			    }else if(requestCode == 2 && ExternalStorageWriteAllowed()){
			    	myCallback.OnDialogResult(true);
			    	finish();
			    }else if(requestCode == 3 && CameraAccesAllowed() && ExternalStorageWriteAllowed()){
			    	myCallback.OnDialogResult(true);
			    	finish();
			    }else{
					showDialog(myReasonForPermission, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
						   	     switch (which)
					    	     {
					    	         case AlertDialog.BUTTON_NEGATIVE:
					    	        	 myCallback.OnDialogResult(false);
					    	        	 myActivity.finish();
					    	        	 break;
					    	         // Opens this app's details page in system settings and saves
					    	         // the current request for onResume. The activity stays open,
					    	         // and the callback is not called until the user comes back.
					    	         case AlertDialog.BUTTON_POSITIVE:
					    	             Intent i = new Intent();
					    	             i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					    	             i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    	             i.setData(Uri.fromParts("package", getPackageName(), null));
					    	             
					    	             _detailActivityStarted = true;
					    	             _grantResults = grantResults;
					    	             _requestCode = requestCode;
					    	             _permissions = permissions;
					    	             startActivity(i);
					    	             break;
					    	         default:
					    	             break;
					    	     }
						}
					});
			    }
		    }else{
		    	// With the denial dialog disabled, any refusal reports false at once.
		    	myCallback.OnDialogResult(false);
	        	myActivity.finish();
		    }
		}
		
		/**
		 * This dialog has no title, always sets both buttons and cannot be cancelled, so one of
		 * its two buttons ends it.
		 */
		private void showDialog(String message, DialogInterface.OnClickListener listener){
			final AlertDialog alert = new AlertDialog.Builder(myActivity)
			.setMessage(message)
			.setPositiveButton(mySettingsButtonText, listener)
			.setNegativeButton(myCancelButtonText, listener)
			.setCancelable(false)
			.create();
			
			alert.show();	
		}

		@Override
	    public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);  
	    	    	
	    	int requestCode;
	    	String[] permissionsToAskFor;
	    	
	    	// If both flags are false, the else branch also applies and asks for both permissions
	    	// with code 3.
	    	if(askForCameraAccess && !askForExternalStorage){
	    		requestCode = 1;
	    		permissionsToAskFor = new String[]{Manifest.permission.CAMERA};
	    	}else if(askForExternalStorage && !askForCameraAccess){
	    		requestCode = 2;
	    		permissionsToAskFor = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
	    	}else{
	    		requestCode = 3;
	    		permissionsToAskFor = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	    	}
	    	
	    	// The anonymous thread can capture permissionsToAskFor and requestCode because each is
	    	// assigned exactly once in the branches above, making both effectively final.
	    	new Thread(){
				  public void run(){
					  // The answer arrives in onRequestPermissionsResult with the same requestCode.
					  ActivityCompat.requestPermissions(myActivity, permissionsToAskFor, requestCode);
				  }
			}.start();
	    }
    }
}
