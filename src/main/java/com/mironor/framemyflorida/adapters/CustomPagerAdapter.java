package com.mironor.framemyflorida.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mironor.framemyflorida.R;
import com.mironor.framemyflorida.activities.CameraActivity;
import com.mironor.framemyflorida.provider.OverlayImages;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Custom pager adapter for displaying the overlay images.<br>
 * <br>
 * Creates each pager for each overlay thumbnail that is displayed on the top of the camera surfaceview.
 */
public class CustomPagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private View mItemView;
    private RelativeLayout.LayoutParams mLayoutParams;
    private ImageView mImageView;
    private int mWidth;
    private int mHeight;

    /**
     * Constructs itself and sets pertinent variables.
     *
     * @param context The context of the calling activity.
     * @param width The width of each overlay image view.
     * @param height The height of each overlay image view.
     */
    public CustomPagerAdapter(Context context, int width, int height) {
        mContext = context;
        mWidth = width;
        mHeight = height;
    }

    /**
     * Create each view in the pager.
     *
     * @param collection The view that contains all of the overlay pager views.
     * @param position The position in the viewr collection of a particular pager.
     * @return The created item view.
     */
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        // The inflater, view, params and image fields are overwritten on every call, so they only
        // ever refer to the most recently created page.
        mInflater = LayoutInflater.from(mContext);
        mItemView = mInflater.inflate(R.layout.overlay, collection, false);
        // Every page gets the same fixed size given to the constructor, whatever its position.
        mLayoutParams = new RelativeLayout.LayoutParams(mWidth, mHeight);
        mImageView = (ImageView) mItemView.findViewById(R.id.iv_overlay);
        mImageView.setLayoutParams(mLayoutParams);

        // The flag is read only when a page is created, so pages that already exist keep the
        // orientation they were loaded with until the pager recreates them.
        if (CameraActivity.deviceRotated) {
            // The position runs from 0 to getCount() - 1, so it always indexes the same array that
            // getCount() measures.
            Glide.with(mContext)
                    .load(OverlayImages.overlayResources[position])
                    .transform(new RotateTransformation(mContext, 180f))
                    .into(mImageView);
        }
        else {
            Glide.with(mContext)
                    .load(OverlayImages.overlayResources[position])
                    .into(mImageView);
        }

        // The returned view is also the page key, which is why isViewFromObject compares by
        // identity and destroyItem casts the key back to a View.
        collection.addView(mItemView);
        return mItemView;
    }

    /**
     * Removes a page's view from the pager collection.
     *
     * @param collection The view that contains all of the overlay pager views.
     * @param position The position in the viewr collection of a particular pager.
     * @param view The view that contains the instantiated item.
     */
    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    /**
     * Determine how many pager views to draw.
     *
     * @return The number of overlay images.
     */
    @Override
    public int getCount() {
        // overlayResources starts out null, so it must be assigned one of the overlay arrays
        // before the pager asks for its count.
        return OverlayImages.overlayResources.length;
    }

    /**
     * Checks whether a page view belongs to the given key object.
     *
     * @param view The page view.
     * @param object The object returned by instantiateItem.
     * @return True if the view is the object.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Custom class for rotating the images being displayed in the pager if device orientation changes.
     */
    public class RotateTransformation extends BitmapTransformation {
        private float rotateRotationAngle = 0f;

        /**
         * @param context The application context.
         * @param rotateRotationAngle The image rotation angle.
         */
        public RotateTransformation(Context context, float rotateRotationAngle) {
            super(context);

            this.rotateRotationAngle = rotateRotationAngle;
        }

        /**
         * Custom rotate transformation funciton.
         *
         * @param pool A BitmapPool that can be used to obtain and return intermediate Bitmaps used in this transformation. After using an intermediate Bitmap, any Bitmap that is no longer needed should be returned to the pool. It is not necessary to return the Bitmap that is returned by this method.
         * @param toTransform The Bitmap to be transformed, it should not be recycled or returned to the BitmapPool.
         * @param outWidth The ideal width of the transformed bitmap (the transformed width does not need to match exactly).
         * @param outHeight The ideal height of the transformed bitmap (the transformed height does not need to match exactly).
         * @return The rotated bitmap.
         */
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Matrix matrix = new Matrix();

            // The rotation is about the origin, and createBitmap re-bases the result. At 180
            // degrees the size is unchanged, while at 90 or 270 the width and height would swap.
            matrix.postRotate(rotateRotationAngle);
            // outWidth, outHeight and the pool are not used, so the output is a new bitmap the
            // same size as the input.
            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
        }

        /**
         * Identifies this transformation for caching.
         *
         * @return The transformation id, including the rotation angle.
         */
        @Override
        public String getId() {
            // The angle is part of the cache key so that differently rotated results never share
            // an entry. For example, 180f gives "rotate180.0".
            return "rotate" + rotateRotationAngle;
        }
    }
}
