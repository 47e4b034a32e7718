package vn.solvotia.mobivip.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** The display options every image of the app is loaded with. */
public class ImageLoadOption {
	public static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
}
