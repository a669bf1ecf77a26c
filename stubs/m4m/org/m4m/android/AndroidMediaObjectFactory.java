/* Stand-in for the transcoder library's AndroidMediaObjectFactory (org.m4m), written for this app:
 * the device's codecs, which this stand-in does not use. */
package org.m4m.android;

import android.content.Context;

public class AndroidMediaObjectFactory {
    public AndroidMediaObjectFactory(Context context) {
    }
}
