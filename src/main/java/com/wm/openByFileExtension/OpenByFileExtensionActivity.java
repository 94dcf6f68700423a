/*
 * Opens a file in another app chosen by the file's extension. The public OpenWithChooser stores
 * its arguments in static fields and calls the private overload. That overload derives a MIME
 * type, wraps the file in a GenericFileProvider URI under the authority applicationID plus
 * ".GenericFileProvider", and starts a VIEW intent that grants read permission.
 */
package com.wm.openByFileExtension;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.unity3d.player.UnityPlayer;
import com.wm.GenericFileProvider;

import java.io.File;
import java.net.MalformedURLException;

public class OpenByFileExtensionActivity {
	  
	private static String myPath;
	private static String myTitle;
	private static boolean myUseDefaultIfSet;
	private static String myApplicationID;
	  
	   
	private static void OpenWithChooser()
	{
		File file = new File(myPath);
		String mimeType = null;
		try {
			// The extension is read from the file's URL form, e.g. /sdcard/a.pdf gives pdf, which
			// MimeTypeMap maps to application/pdf; an unknown extension leaves mimeType null. On
			// MalformedURLException nothing is started and the fields are not cleared.
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.toURI().toURL().toString()));
		} catch (MalformedURLException e) {
			Log.e("Unity WM",e.getMessage());
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Activity activity = UnityPlayer.currentActivity;
		Uri path = GenericFileProvider.getUriForFile(activity.getApplicationContext(), myApplicationID + ".GenericFileProvider", file);
		intent.setDataAndType(path, mimeType);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		// When useDefaultIfSet is false, a chooser titled myTitle wraps the intent, so the picker
		// appears even if a default app exists.
		if(!myUseDefaultIfSet)
		{
			intent = Intent.createChooser(intent, myTitle);
		}
	    
	    activity.startActivity(intent);
	    CleanPrivateStaticVariables();
	}
	
	public static void OpenWithChooser(String applicationID, String path, String title, boolean useDefaultIfSet)
	{
		SetPrivateStaticVariables(applicationID, path, title, useDefaultIfSet);
	    OpenWithChooser();
	}
	
	private static void SetPrivateStaticVariables(String applicationID, String path, String title, boolean useDefaultIfSet)
	{
		myPath = path;
	    myTitle = title;
	    myUseDefaultIfSet = useDefaultIfSet;
	    myApplicationID = applicationID;
	}
	
	private static void CleanPrivateStaticVariables()
	{
		SetPrivateStaticVariables(null, null, null, false);
	}
}
