/*
 * Opens the system share chooser from the current Unity activity for text, an image file, or both.
 * The public entry points store their arguments in static fields and then call ShareIntent.
 * ShareIntent reads those fields to build an ACTION_SEND intent and resets them after starting the
 * chooser, so each share sees only the values of its own call.
 */
package com.wm.socialShare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.net.MalformedURLException;

public class SocialShare
{
   /**
    * Share state handed from the public methods to ShareIntent; null means that part is left out,
    * or for the title that "Share" is used.
    */
   private static String myShareText;
   private static String myShareImagePath;
   private static String myTitle;
   private static String myApplicationID;
   
   private static void ShareIntent() 
   {
       Intent shareIntent = new Intent(Intent.ACTION_SEND);
       if (myShareText != null) {
           shareIntent.putExtra(Intent.EXTRA_TEXT, myShareText);
       }
       Activity currentActivity = UnityPlayer.currentActivity;

       if (myShareImagePath != null) 
       {
           File myNewFile = new File(myShareImagePath);
           // The authority must match a FileProvider the app declares, and the file must lie under
           // that provider's configured paths, or getUriForFile throws.
           Uri filePathUri = FileProvider.getUriForFile(currentActivity.getApplicationContext(),
                   myApplicationID + ".GenericFileProvider",
                   myNewFile);
           shareIntent.putExtra(Intent.EXTRA_STREAM, filePathUri);

           String mimeType = null;
           try 
           {
               // The type comes from the file extension: a path ending in .png gives image/png,
               // and an unknown extension gives null.
               mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(myNewFile.toURI().toURL().toString()));
           } catch (MalformedURLException e) {
               Log.e("Unity WM", e.getMessage());
               return;
           }

           shareIntent.setType(mimeType);
           shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
       } else {
           shareIntent.setType("text/html");
       }
       String title = "Share";
       if (myTitle != null) {
           title = myTitle;
       }
       currentActivity.startActivity(Intent.createChooser(shareIntent, title));
       CleanPrivateStaticVariables();
   }
   
   public static void ShareImage(String applicationID, String shareText, String shareImagePath, String title)
   {
	   SetPrivateStaticVariables(applicationID, shareText, shareImagePath, title);
	   ShareIntent();
   }
   
   public static void ShareText(String shareText, String title)
   {
	   // No application ID is needed here because the image path is null, so the FileProvider
	   // branch is never reached.
	   SetPrivateStaticVariables(null,shareText,null,title);
	   ShareIntent();
   }
   
   private static void SetPrivateStaticVariables(String applicationID, String shareText, String shareImagePath, String title)
   {
	   myApplicationID = applicationID;
	   myShareText = shareText;
	   myShareImagePath = shareImagePath;
	   myTitle = title;
   }
   
   private static void CleanPrivateStaticVariables()
   {
	   SetPrivateStaticVariables(null, null, null, null);
   }  
   
}
