/*
 * Signs a user in and returns the server's auth token, throwing on any failure.
 */
package vn.solvotia.account;

import android.os.Bundle;

public interface ServerAuthenticate {
	public String userSignIn(final String user, final String pass, String authType, Bundle options) throws Exception;
}
