/*
 * Makes the backend report a newer version code, then runs SplashActivity, taps OK on its update
 * dialog and follows what happens next. updateSignedWith sets the signing key of the installed app
 * and of the package file the update is saved to. With matching keys the test sees the install
 * intent and the download request; with differing keys it sees a refusal and no started activity.
 * Setup grants location permissions and clears the first-run flag, as on a later launch.
 */
package vn.solvotia.updatepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.solvotia.mobivip.TestHost.await;
import static vn.solvotia.mobivip.TestHost.texts;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.TestHost;
import vn.solvotia.mobivip.activity.SplashActivity;
import vn.solvotia.mobivip.util.Const;

/** The splash's version check finds a newer version: dialog, download, install intent. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTaskTest {
    /**
     * The Robolectric application, shared by setUp and the helper.
     */
    Application app;

    @Before
    public void setUp() {
        TestHost.prepare();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Clears the first-run flag, as on a later launch; commit writes before the splash starts.
        app.getSharedPreferences(Const.PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putBoolean("is_first_time", false).commit();
        ((Map<String, Object>) Backend.data().get("version")).put("versionCode", 2);
    }

    /** The installed app and the downloaded package, signed with these keys; then the splash, OK on its update dialog. */
    SplashActivity updateSignedWith(String installedKey, String downloadedKey) throws Exception {
        // Replaces the installed package's signatures in the shadow package manager, so its key is
        // whatever the test passes in.
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature(installedKey) };
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[] { new Signature(downloadedKey) };
        // Archive info is registered for the exact path the update file is expected at: the files
        // dir, then the package name followed by .2.apk.
        shadowOf(pm).setPackageArchiveInfo(app.getFilesDir() + "/" + app.getPackageName() + ".2.apk", archive);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The update dialog is the first dialog the splash shows here, so the latest dialog is
        // awaited.
        Dialog update = await(() -> ShadowDialog.getLatestDialog());
        // Every text on the dialog, in view order: title, message and both buttons.
        assertEquals("[Update, A new version is available. Do you want to update now?, OK, Cancel]", texts(update.getWindow().getDecorView()).toString());
        update.findViewById(R.id.btnDialogOk).performClick();
        return splash;
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // The same key on both sides.
        SplashActivity splash = updateSignedWith("0a0b", "0a0b");
        Intent install = await(() -> {
            Intent next = shadowOf(splash).getNextStartedActivity();
            // Other started activities are skipped until a VIEW intent appears.
            return next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        });
        assertEquals("application/vnd.android.package-archive", install.getType());
        // kept in the app's own files, out of other apps' reach
        assertEquals(app.getFilesDir() + "/" + app.getPackageName() + ".2.apk", install.getData().getPath());
        // At least one request for the package file reached the backend.
        assertFalse(Backend.requests("/download/mobivip.apk").isEmpty());
    }

    @Test
    public void packageSignedOtherwiseIsNotInstalled() throws Exception {
        // Different keys on the installed app and on the package.
        SplashActivity splash = updateSignedWith("0a0b", "0c0d");
        TextView refusal = await(() -> {
            TextView m = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage);
            // Waits for the refusal text, since another dialog may still be the latest while the
            // download runs.
            return "The update is damaged. Please try again later.".contentEquals(m.getText()) ? m : null;
        });
        // OK only
        assertTrue(refusal.getRootView().findViewById(R.id.btnDialogOk).isShown());
        assertFalse(refusal.getRootView().findViewById(R.id.btnDialogCancel).isShown());
        // No activity was started, so neither the installer nor the next screen was opened.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
