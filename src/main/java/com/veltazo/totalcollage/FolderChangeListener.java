/*
 * Callback telling a listener that thumbnails changed, with selection and view mode.
 */
package com.veltazo.totalcollage;

public interface FolderChangeListener {

	public void onFolderChanged(int selection, int viewMode);

}
