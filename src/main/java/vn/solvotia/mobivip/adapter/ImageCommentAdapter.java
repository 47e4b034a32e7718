package vn.solvotia.mobivip.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * The thumbnails of a comment's photos, one square image per URL.
 */
public class ImageCommentAdapter extends MerchantGridviewImageAdapter {

	public ImageCommentAdapter(Context _context, ArrayList<String> _images) {
		super(_context, _images);
	}
}
