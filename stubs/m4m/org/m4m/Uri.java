/* Stand-in for the transcoder library's Uri (org.m4m), written for this app: the path of a media
 * file. */
package org.m4m;

public class Uri {
    final String path;

    public Uri(String path) {
        this.path = path;
    }
}
