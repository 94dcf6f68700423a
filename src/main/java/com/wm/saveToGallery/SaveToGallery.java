/*
 * Copies an image file into the device's shared image media store under the given title, using the
 * Unity activity's content resolver; a missing file is only logged.
 */
package com.wm.saveToGallery;

import android.content.ContentResolver;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.FileNotFoundException;

public class SaveToGallery
{
   public static void SaveToGallery(String filePath, String title) 
   {
	   ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();
	   
	   try { 
		   MediaStore.Images.Media.insertImage(cr,filePath,title,""); 
	   }
       catch (FileNotFoundException e)       
       { 
    	   Log.d("Unity",e.getMessage());
       }
   }
}
