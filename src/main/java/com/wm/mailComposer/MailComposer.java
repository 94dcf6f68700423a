/*
 * Builds an email intent from values passed in by Unity and hands it to the current Unity
 * activity. Each public entry point stores its arguments in static fields, then calls the private
 * no-argument OpenMailComposer. That method reads the fields to fill the intent and resets them to
 * null and false once the activity has been started.
 */
package com.wm.mailComposer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class MailComposer {
	private static String mySubject;
    private static String myBody;
    private static String myRecipient;
    private static boolean myUseHtml;
    
    private static String myAttachmentPath;

    private static void OpenMailComposer()
    {
    	final Intent myIntent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
    	// EXTRA_EMAIL takes a String array, so the single recipient is wrapped in a one-element
    	// array.
    	String[] recipient = new String[]{myRecipient};

    	myIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
    	myIntent.putExtra(Intent.EXTRA_EMAIL, recipient);
    	myIntent.putExtra(Intent.EXTRA_SUBJECT, mySubject);
    	
    	if(myUseHtml)
    	{
    	    CharSequence styledBody = "";
    	    // On API 24 and later the overload that takes a flag is used, and older releases only
    	    // have the one-argument form. Either way the styled CharSequence, not the raw markup,
    	    // becomes the body text.
    	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
    	        styledBody = Html.fromHtml(myBody, Html.FROM_HTML_MODE_LEGACY);
    	    } else {
    	        styledBody = Html.fromHtml(myBody);
    	    }
    	    
    	    myIntent.putExtra(Intent.EXTRA_TEXT, styledBody);
    	}else{
    	    myIntent.putExtra(Intent.EXTRA_TEXT, myBody);
    	}
    	
    	if(myAttachmentPath != null){
    		myIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(myAttachmentPath)));
    	}
    	
    	UnityPlayer.currentActivity.startActivity(myIntent);
    	// Clearing runs after startActivity returns, so the next call starts from empty fields.
    	CleanPrivateStaticVariables();
    }
    
    public static void OpenMailComposerWithAttachement(String subject, String recipient, String body, boolean useHtml, String attachmentPath)
    {
        SetPrivateStaticVariables(subject, recipient, body, useHtml, attachmentPath);
        OpenMailComposer();
    }
    
    public static void OpenMailComposer(String subject, String recipient, String body, boolean useHtml)
    {
        SetPrivateStaticVariables(subject, recipient, body, useHtml, null);
        OpenMailComposer();
    }
    
    private static void SetPrivateStaticVariables(String subject, String recipient, String body, boolean useHtml, String attachmentPath)
    {
    	mySubject = subject;
        myBody = body;
        myRecipient = recipient;
        myUseHtml = useHtml;
        myAttachmentPath = attachmentPath;
    }
    
    private static void CleanPrivateStaticVariables()
    {
    	SetPrivateStaticVariables(null, null, null, false, null);
    }
}
