/*
 * Subclasses the support library FileProvider without adding or overriding any behaviour.
 */
package com.quavatra.bill.imageselector.provider;

import android.support.v4.content.FileProvider;

public class ImageSelectorProvider extends FileProvider {
}
