/*
 * Writes and reads small text files in a fixed folder on external storage. createFile and readFile
 * both resolve names through getFolder, so a file written by one is found by the other.
 */
package vn.solvotia.mobivip.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import vn.solvotia.mobivip.loader.Request;

/** Small text files of the app (saved forms) under FOLDER_L1/FOLDER_L2 of the external storage. */
public class FileHandler {
	public static final String FOLDER_L1 = "mobivip";
	public static final String FOLDER_L2 = "data";

	private File getFolder() {
		return new File(Environment.getExternalStorageDirectory(), FOLDER_L1 + "/" + FOLDER_L2);
	}

	/**
	 * Unlike the other methods, this checks whatever folder the caller gives, not getFolder's.
	 */
	public boolean isFileExist(String folderPath, String fileName) {
		return new File(folderPath, fileName).exists();
	}

	public void createFile(Context context, String fileName, String content) {
		try {
			File folder = getFolder();
			// Creates the folder on first use. Any failure to write is only printed and is never
			// reported to the caller.
			folder.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(folder, fileName));
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Declared to throw, so the caller must handle a failed read.
	 */
	public String readFile(Context context, String fileName) throws Exception {
		return Request.getStringFromFile(new File(getFolder(), fileName).getAbsolutePath());
	}
}
