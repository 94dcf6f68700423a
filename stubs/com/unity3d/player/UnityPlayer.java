package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's engine class (not served by any registry), for building and testing the
 * plug-in outside a game. Only the member the plug-in uses: Unity sets it to its running activity.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
