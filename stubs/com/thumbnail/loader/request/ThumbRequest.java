/*
 * Stand-in for the image request of the outside thumbnail loader library: which image to load
 * (file path, or uri when the path is ""), at what size, and how.
 */
package com.thumbnail.loader.request;

import android.net.Uri;

public class ThumbRequest {

    public String path = "";        // file path; "" = use uri
    public Uri uri;
    public int orientation;         // MediaStore orientation of the image, in degrees
    public int width;               // requested size, px
    public int height;
    public int maxSize = -1;        // longest side; -1 = the loader's default
    public boolean fit;             // scale the result down to maxSize
    public boolean cacheable = true;
    public boolean fullRender;

    public ThumbRequest(String path, int orientation) {
        this.path = path;
        this.orientation = orientation;
    }

    public ThumbRequest(String path, int orientation, int width, int height) {
        this(path, orientation);
        this.width = width;
        this.height = height;
    }

    public ThumbRequest(Uri uri, int orientation, int width, int height) {
        this("", orientation, width, height);
        this.uri = uri;
    }

    public ThumbRequest(String path, int orientation, int width, int height, int maxSize) {
        this(path, orientation, width, height);
        this.maxSize = maxSize;
    }
}
