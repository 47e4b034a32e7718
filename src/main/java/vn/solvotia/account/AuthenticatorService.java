/*
 * Hands AccountManager the binder of a new AccountAuthenticator on each bind.
 */
package vn.solvotia.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Hands AccountManager the app's AccountAuthenticator. */
public class AuthenticatorService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return new AccountAuthenticator(this).getIBinder();
	}
}
