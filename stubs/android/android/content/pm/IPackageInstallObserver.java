// Stand-in for Android's hidden android.content.pm.IPackageInstallObserver, which android-all 35
// no longer has: the callback of the hidden PackageManager.installPackage(Uri,
// IPackageInstallObserver, int, String) that the self-update looks up by reflection.
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IPackageInstallObserver {
        public Stub() {
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
