/*
 * Fetches a user's profile by token and signs the user out, reporting failures as
 * ErrorDescription.
 */
package vn.solvotia.account;

import vn.solvotia.account.util.ErrorDescription;

public interface UserAuthenticate {
	public User getUserInfo(String token) throws ErrorDescription;

	public Boolean userSignOut() throws ErrorDescription;
}
