/*
 * Plain data holder for a merchant's resource type, the int values isBtnGetCode and isBtnGetApp,
 * and the urlGetApp string, each with a getter and setter and no checks.
 */
package vn.solvotia.mobivip.model;

public class MerchantItem {
	int resourceType;
	int isBtnGetCode;
	int isBtnGetApp;
	String urlGetApp;

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public int getIsBtnGetCode() {
		return isBtnGetCode;
	}

	public void setIsBtnGetCode(int isBtnGetCode) {
		this.isBtnGetCode = isBtnGetCode;
	}

	public int getIsBtnGetApp() {
		return isBtnGetApp;
	}

	public void setIsBtnGetApp(int isBtnGetApp) {
		this.isBtnGetApp = isBtnGetApp;
	}

	public String getUrlGetApp() {
		return urlGetApp;
	}

	public void setUrlGetApp(String urlGetApp) {
		this.urlGetApp = urlGetApp;
	}
}
