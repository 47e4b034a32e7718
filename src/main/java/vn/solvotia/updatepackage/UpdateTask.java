/*
 * Checks a server for a newer app version and then either opens a store page or downloads,
 * verifies and installs an APK. doInBackground requests urlCheck with the current version code.
 * onPostExecute parses versionCode, accept_versionCode and update_url, and shows a blocking dialog
 * when the server's version is newer. Confirming starts the inner updateTask, which downloads the
 * file with progress, checks its package name and signatures against the installed app, and tries
 * the hidden installPackage method before falling back to the system installer. isShowNotify
 * chooses between a notification and dialogs, and several paths end in the subclass's
 * onUpdateComplete.
 */
package vn.solvotia.updatepackage;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.loader.Request;
import vn.solvotia.mobivip.ui.NotifyAlertDialog;
import vn.solvotia.mobivip.util.GlobalApplication;
import vn.solvotia.mobivip.util.NotificationUtil;

public abstract class UpdateTask extends AsyncTask<Void, Void, String> {
	private static String TAG = "UpdateTask";
	private Context mActivity;
	private String urlCheck;
	private int versionCode;
	private String urlUpdate;
	/**
	 * Kept so later callbacks (cancel, install) can hand the same parsed response to
	 * onUpdateComplete.
	 */
	private JSONObject responeObject;
	/**
	 * Oldest version the server still accepts; an installed version below it gets no cancel
	 * button.
	 */
	private int acceptable_versionCode;
	NotifyAlertDialog alertUpdate = null;
	private NotifyAlertDialog mDownloadDialog, mInstallDialog;
	/**
	 * When true, download and install state is shown by a notification instead of dialogs, and the
	 * download dialog is never shown.
	 */
	private boolean isShowNotify;
	public  final int INSTALL_REPLACE_EXISTING = 2;
	PackageManager pm;
	/**
	 * Stays null if the lookup fails; the later invoke then throws, and the install falls back to
	 * the system installer.
	 */
	Method method;
	private static String NOTIFY_TAG = "update_task_notify";
	private static int NOTIFY_UPDATE_ID = 1;

	/**
	 * All three dialogs are built here, up front, and none can be cancelled by touch or by the
	 * back key.
	 */
	public UpdateTask(Context context, String urlCheck) {
		mActivity = context;
		this.urlCheck = urlCheck;
		alertUpdate = new NotifyAlertDialog(mActivity).setDialogMessage(
				mActivity.getString(R.string.text_update_diaglog_message)).setDialogTitle(
				mActivity.getString(R.string.text_update_diaglog_title));

		// Consumes the back key so the update prompt cannot be dismissed that way.
		alertUpdate.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				Log.d(TAG, "onKey:" + keyCode);
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}

				return false;
			}
		});
		
		alertUpdate.setCancelable(false);
		alertUpdate.setCanceledOnTouchOutside(false);
		
		mDownloadDialog = new NotifyAlertDialog(mActivity)
								.setDialogTitle(mActivity.getString(R.string.text_update_diaglog_title))
								.setDialogMessage(String.format(mActivity.getString(R.string.text_update_downloading), 
										0));
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.setCanceledOnTouchOutside(false);
		mInstallDialog = new NotifyAlertDialog(mActivity)
								.setDialogTitle(mActivity.getString(R.string.text_update_diaglog_title))
								.setDialogMessage(mActivity.getString(R.string.text_update_installing));
		mInstallDialog.setCancelable(false);
		mInstallDialog.setCanceledOnTouchOutside(false);

		// Hidden PackageManager.installPackage, looked up by reflection
		Class<?>[] types = new Class[] { Uri.class, IPackageInstallObserver.class, int.class, String.class };
		pm= mActivity.getPackageManager();
		try {
            // Looks the method up on the runtime class of the package manager; if it is absent,
            // method stays null.
            method = pm.getClass().getMethod("installPackage", types);
        } catch (NoSuchMethodException e) {
                e.printStackTrace();
        }
	}
	
	/**
	 * Does nothing in notification mode; otherwise shows the download dialog only if it is not
	 * already on screen.
	 */
	private void showIsDownloadNotify() {
		if (isShowNotify == true) {
		} else {
			if (mDownloadDialog != null && mDownloadDialog.isShowing() == false) {
				mDownloadDialog.show();
			}
		}
	}

	private void showIsInstallingNotify() {
		showIsInstallingNotify(null);
	}
	
	/**
	 * Always dismisses the download dialog first. In notification mode it posts a notification
	 * that carries the optional intent, so tapping it can launch the installer; otherwise it shows
	 * the install dialog.
	 */
	private void showIsInstallingNotify(Intent intent) {
		dismissDownloadNotify();
		
		if (isShowNotify == true) {
			String title = mActivity.getString(R.string.app_name);
			String message = mActivity.getString(R.string.text_need_update);
			NotificationUtil.showNotification(mActivity, title, message, intent, NOTIFY_UPDATE_ID, NOTIFY_TAG);
		} else {
			mInstallDialog.show();
		}
	}

	private void dismissDownloadNotify() {
		mDownloadDialog.dismiss();
	}

	private void dismissInstallingNotify() {
		mInstallDialog.dismiss();
	}

	/**
	 * Same as the two-argument constructor, and also picks notification mode instead of dialogs.
	 */
	public UpdateTask(Context context, String urlCheck, boolean isNotify) {
		this(context, urlCheck);
		isShowNotify = isNotify;
	}

	@Override
	protected String doInBackground(Void... params) {
		int versionCode = GlobalApplication.getInstance().getAppVersionCode();
		// The installed version is sent in the path, e.g. urlCheck + "/version_code/42".
		Request request = new Request(urlCheck + "/version_code/" + versionCode);
		// An empty string tells onPostExecute that the request failed.
		String respone = "";
		if (request.getStatus() == Request.STATUS_OK) {
			respone = request.getResponse();
		}
		return respone;
	}

	@Override
	protected void onPostExecute(String respone) {
		super.onPostExecute(respone);
		// An empty response skips the check, and responeObject is still null here because nothing
		// was parsed.
		if (!respone.isEmpty()) {
			try {
				responeObject = new JSONObject(respone);
				if (responeObject != null) {
					// If any of the three keys is missing, a JSONException is thrown, which
					// reports null and stops.
					acceptable_versionCode = responeObject.getInt("accept_versionCode");
					versionCode = responeObject.getInt("versionCode");
					urlUpdate = responeObject.getString("update_url");

				}

			} catch (JSONException e) {
				e.printStackTrace();
				onUpdateComplete(null);
				return;
			}

			int currentVersionCode = GlobalApplication.getInstance().getAppVersionCode();
			// Example: server 12, installed 10 shows the prompt; server 10, installed 10 reports
			// the response at once.
			if (versionCode > currentVersionCode) {
				alertUpdate.setDialogType(NotifyAlertDialog.DialogType.NOTIFY, NotifyAlertDialog.DialogButtonPosition.RIGHT);
				alertUpdate.setPositiveClickListener(mActivity.getString(vn.solvotia.account.R.string.text_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (urlUpdate.contains("play.google.com")) {
									Uri uri = Uri.parse(urlUpdate);
									String packageName = uri.getQueryParameter("id");
									try {
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
												+ packageName));
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										mActivity.startActivity(intent);
									} catch (Exception e) {
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlUpdate));
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										mActivity.startActivity(intent);
									}

									((Activity) mActivity).finish();
								} else
									updateTask.execute();

							}
						});
				// Cancelling is only offered when the installed version is still accepted
				if (currentVersionCode >= acceptable_versionCode) {
					// Example: accept 9 with installed 10 offers cancel; accept 11 leaves only OK,
					// so the user must update.
					alertUpdate.setDialogType(NotifyAlertDialog.DialogType.NOTIFY, NotifyAlertDialog.DialogButtonPosition.RIGHT);
					alertUpdate.setNegativeClickListener(mActivity.getString(vn.solvotia.account.R.string.text_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									onUpdateComplete(responeObject);
								}
							});

				}

				if (alertUpdate != null)
					alertUpdate.show();
			} else {
				onUpdateComplete(responeObject);
			}
		} else {
			onUpdateComplete(responeObject);
		}
	}

	/**
	 * Skips the version check and downloads the given URL directly. updateTask is one AsyncTask
	 * instance, and AsyncTask runs only once, so only one download can start per UpdateTask.
	 */
	public void downloadAndUpdate(String urlUpdate) {
		this.urlUpdate = urlUpdate;
		updateTask.execute();
	}

	/**
	 * Runs the download, verification and install after the user confirms, reporting progress as
	 * percentage strings.
	 */
	private AsyncTask<Void, String, String> updateTask = new AsyncTask<Void, String, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showIsDownloadNotify();
		}

		@Override
		protected String doInBackground(Void... params) {

			String path_save_file = "";
			try {
				URL url = new URL(urlUpdate);
				URLConnection conexion;
				conexion = url.openConnection();
				conexion.connect();

				// The total size is used as the base for the progress percentage.
				int lenghtOfFile = conexion.getContentLength();
				InputStream input = new BufferedInputStream(url.openStream());

				if (Environment.getExternalStorageState() == null) {
					// The file is named after the package and the server's versionCode, as
					// "<package>.<versionCode>.apk".
					path_save_file = Environment.getDataDirectory() + "/" + mActivity.getPackageName() + "." + versionCode
							+ ".apk";
				}
				// else in the app's own files, where no other app can replace it after the check
				else {
					path_save_file = mActivity.getFilesDir() + "/" + mActivity.getPackageName() + "."
							+ versionCode + ".apk";
				}

				OutputStream output = new FileOutputStream(path_save_file);

				byte data[] = new byte[1024];
				long total = 0;
				int count = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					// The math uses long because total*100 overflows int for large files; for
					// example, 30,000,000 bytes times 100 is 3e9. Example: 512 KB read of 2048 KB
					// gives 25.
					publishProgress(String.valueOf((int) ((total * 100) / lenghtOfFile)));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
				// the system installer reads it from there
				new File(path_save_file).setReadable(true, false);

				// A file whose package or signatures do not match the installed app is deleted,
				// and the empty path marks the download as failed.
				if (!isSignedLikeThisApp(path_save_file)) {
					new File(path_save_file).delete();
					path_save_file = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any network or file error also produces an empty path.
				path_save_file = "";
			}
			
			return path_save_file;
		}

		protected void onProgressUpdate(String... progress) {
			// Runs on the UI thread and rewrites the download dialog text, even in notification
			// mode, where the dialog is hidden.
			mDownloadDialog.setDialogMessage(String.format(mActivity.getString(R.string.text_update_downloading), progress[0]));
		}

		@Override
		protected void onPostExecute(String path_save_file) {
			super.onPostExecute(path_save_file);
			if (!path_save_file.isEmpty()) {
				Uri uri = Uri.fromFile(new File(path_save_file));
				try {
					// Kept in a field; its callback closes the install dialog and restarts the app
					// once installation finishes.
					observer = new PackageInstallObserver(path_save_file);
					// The null argument is the installer package name. Any failure here, including
					// a null method, goes to the catch below.
					method.invoke(pm, uri, observer, INSTALL_REPLACE_EXISTING, null);
					showIsInstallingNotify();
					
					// Reported right after the install is started, before it finishes.
					onUpdateComplete(responeObject);
				} catch (Exception e) {
					e.printStackTrace();
					
					// Silent install unavailable: fall back to the system installer
					showIsInstallingNotify();
					// A VIEW intent with the APK MIME type opens the system installer. In
					// notification mode it is attached to the notification, so the user starts it
					// by tapping; otherwise it is launched directly.
					Intent localIntent = new Intent("android.intent.action.VIEW");
					localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					localIntent.setDataAndType(uri, "application/vnd.android.package-archive");
					if (isShowNotify) {
						showIsInstallingNotify(localIntent);
					} else {
						dismissInstallingNotify();
						mActivity.startActivity(localIntent);
					}
					
					onUpdateComplete(responeObject);
				}

			} else {
				// Only dialog mode reports a failed download: the prompt is reused with a
				// corrupted-file message, cancel is removed, and OK reports null. In notification
				// mode nothing is reported.
				if (!isShowNotify) {
					dismissDownloadNotify();
					
					alertUpdate.setDialogMessage(mActivity.getString(R.string.text_update_corrupted))
					.setNegativeClickListener(null)
					.setPositiveClickListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							onUpdateComplete(null);
						}
					});
					alertUpdate.show();
				}
			}

		}

	};

	/**
	 * Returns true only when the archive parses with at least one signature, its package name
	 * equals this app's, and both signature arrays are equal element by element in order. Any
	 * exception yields false.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed == null || installed.signatures == null) {
				return false;
			}
			if (!mActivity.getPackageName().equals(archive.packageName)) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sends the user to the home screen, then ends the process.
	 */
	private void shutdonwApp() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
		System.exit(0);

	}

	/**
	 * Schedules this context's class to start 100 ms from now through AlarmManager, then ends the
	 * process so the new code is loaded on relaunch. FLAG_CANCEL_CURRENT replaces any pending
	 * intent that has the same request code.
	 */
	private void restartApp() {
		Intent mStartActivity = new Intent(mActivity, mActivity.getClass());
		int mPendingIntentId = 123456;
		PendingIntent mPendingIntent = PendingIntent.getActivity(mActivity, mPendingIntentId, mStartActivity,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
		System.exit(0);
	}

	/**
	 * Receives the install result from the hidden installer call, on a binder thread.
	 */
	class PackageInstallObserver extends IPackageInstallObserver.Stub {
		private final String mApkPath;

		public PackageInstallObserver(String apkPath) {
			mApkPath = apkPath;
		}

		@Override
		public void packageInstalled(String packageName, int returnCode)
				throws RemoteException {
			// the install dialog is up unless the notification stands in for it
			if (!isShowNotify) {
				mInstallDialog.dismiss();
				restartApp();
			}
		}
	}
	PackageInstallObserver observer;

	/**
	 * Called with the parsed response, or with null when parsing failed or a failed download was
	 * acknowledged.
	 */
	public abstract void onUpdateComplete(JSONObject responseObject);
}
