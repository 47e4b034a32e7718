package vn.solvotia.mobivip.adapter;

/**
 * Only named by ViewImageActivity's field, which is never set: the viewer pages through
 * ZoomImagePagerAdapter.
 */
public class ImageFragmentAdapter {
}
