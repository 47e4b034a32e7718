/*
 * Plain data for one navigation drawer row: either an icon and title resource id with a counter
 * value and a flag for showing it, or a separator row.
 */
package vn.solvotia.mobivip.model;

public class NavDrawerItem {
	public int icon;
	public int titleId;
	public int value = 0;
	public boolean separator =false;
	public boolean showval;

	public NavDrawerItem() {
		
	}
	
	public NavDrawerItem(int icon, int title) {
		this.icon = icon;
		this.titleId = title;
		this.value = 0;
		this.showval = false;
	}

	public NavDrawerItem(int icon, int title, int value, boolean show) {
		this.icon = icon;
		this.titleId = title;
		this.value = value;
		this.showval = show;
	}
	
	/**
	 * Separator rows set only the flag, so icon and titleId stay 0.
	 */
	public NavDrawerItem(boolean separator) {
		this.separator = separator;
	}
}
