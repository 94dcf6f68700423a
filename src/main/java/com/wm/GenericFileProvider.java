package com.wm;

import androidx.core.content.FileProvider;

/**
 * The plug-in's own file provider, registered in the manifest under the game's application id
 * plus ".GenericFileProvider", so that it does not clash with another library's FileProvider.
 */
public class GenericFileProvider extends FileProvider {
}
