/*
 * Lazily loads font files from the app's assets and keeps each one on a single shared instance, so
 * each font file is read at most once per process. Callers go through getInstance and then a
 * getter. Each getter creates its Typeface on the first call and returns the same object
 * afterwards. The static overrideFont works without the instance: it writes a loaded font into a
 * named static field of Typeface by reflection.
 */
package vn.solvotia.mobivip.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class TypefaceUtil {
	private Typeface regularFont;
	private Typeface regularItalicFont;
	private Typeface boldFont;
	private Typeface boldItalicFont;
	private Typeface lightFont;
	private Typeface lightItalicFont;
	private Typeface mediumFont;
	private Typeface avoFont;
	private Typeface avoBoldFont;
	Context mContext;
	/**
	 * Created on the first getInstance call and reused after that, so every getter's cache is
	 * shared across callers.
	 */
	private static TypefaceUtil mTypefaceUtil = null;

	public TypefaceUtil() {
		// Every getter resolves assets through this context, so it must be available before the
		// first getter runs.
		mContext =  GlobalApplication.getInstance();
	}

	public static TypefaceUtil getInstance() {
		if (mTypefaceUtil == null) {
			mTypefaceUtil = new TypefaceUtil();
		}
		return mTypefaceUtil;
	}

	/**
	 * Loads the asset font, then replaces the static Typeface field with the given name.
	 * setAccessible lets it write a non-public field, and set(null, ...) works because the field
	 * is static. Any failure, such as a missing asset file or no field with that name, is only
	 * logged, and the existing font stays in place.
	 */
	public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
		try {
			final Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);

			final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
			defaultFontTypefaceField.setAccessible(true);
			defaultFontTypefaceField.set(null, customFontTypeface);
		} catch (Exception e) {
			Log.e("TypefaceUtil", "Can not set custom font " + customFontFileNameInAssets + " instead of " + defaultFontNameToOverride);
		}
	}

	public Typeface getBoldFont() {
		// The null check is what makes the load lazy: the first call reads the file, and later
		// calls return the cached object.
		if (boldFont == null)
			boldFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Bold.ttf");
		return boldFont;
	}

	public Typeface getBoldItalicFont() {
		if (boldItalicFont == null)
			boldItalicFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-BoldItalic.ttf");
		return boldItalicFont;
	}

	public Typeface getMediumFont() {
		if (mediumFont == null)
			mediumFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf");
		return mediumFont;
	}

	public Typeface getRegularFont() {
		if (regularFont == null)
			regularFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
		return regularFont;
	}

	public Typeface getRegularItalicFont() {
		// The italic is derived from the regular font by style instead of being read from its own
		// file, so this call also loads and caches the regular font.
		if (regularItalicFont == null)
			regularItalicFont = Typeface.create(getRegularFont(), Typeface.ITALIC);
		return regularItalicFont;
	}

	public Typeface getLightFont() {
		if (lightFont == null)
			lightFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
		return lightFont;
	}

	public Typeface getLightItalicFont() {
		if (lightItalicFont == null)
			lightItalicFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-LightItalic.ttf");
		return lightItalicFont;
	}

	public Typeface getAvoFont() {
		if (avoFont == null)
			avoFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/Avo.ttf");
		return avoFont;
	}

	public Typeface getAvoBoldFont() {
		if (avoBoldFont == null)
			avoBoldFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/AvoBold.ttf");
		return avoBoldFont;
	}
}
