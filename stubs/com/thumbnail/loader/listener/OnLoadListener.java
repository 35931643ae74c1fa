/*
 * Stand-in for the load listener of the outside image loader library: told on the UI thread
 * when the loader has finished a request.
 */
package com.thumbnail.loader.listener;

public interface OnLoadListener {
    void onLoaded();
}
