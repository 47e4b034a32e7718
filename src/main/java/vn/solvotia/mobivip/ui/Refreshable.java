/*
 * Lets a caller ask an implementing object to reload its data.
 */
package vn.solvotia.mobivip.ui;

public interface Refreshable {

	void refreshData();
}
