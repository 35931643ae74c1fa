/*
 * Drawer group entry: display label, icon drawable resource id and an integer value.
 */
package com.veltazo.totalcollage.drawer;

public class DrawerItem {
	public String label;
	public int iconRes;
	public int value;
	
	public DrawerItem(String label, int iconRes, int value){
		this.label = label;
		this.iconRes = iconRes;
		this.value = value;
	}

}
