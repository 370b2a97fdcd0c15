/*
 * Shows a full-screen, swipeable slideshow of image files, starting at a chosen one, with share
 * and delete buttons on each page. The caller puts a serializable list of file paths under
 * "mImageList" and a start index under "position" in the arguments. onCreateView reads them and
 * hands the list to an inner PagerAdapter, which builds each page on demand. Deleting goes through
 * a confirm dialog, then a media scan removes the gallery record and the host activity is replaced
 * by a new GalleryActivity.
 */
package com.mironor.framemyflorida.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mironor.framemyflorida.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

public class SlideshowDialogFragment extends DialogFragment {

    private View mView;
    private ViewPager mViewPager;
    private MyViewPagerAdapter mViewPagerAdapter;
    private ArrayList<String> mImageList;
    private int mSelectedPosition = 0;

    /**
     * onCreateView reads the arguments, so the caller must set them before the fragment is shown.
     */
    static SlideshowDialogFragment newInstance() {
        return new SlideshowDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_image_slider, container, false);

        mViewPager = (ViewPager) mView.findViewById(R.id.vp_image_slider);

        mImageList = (ArrayList<String>) getArguments().getSerializable("mImageList");
        mSelectedPosition = getArguments().getInt("position");

        mViewPagerAdapter = new MyViewPagerAdapter();
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        // Passing false jumps straight to the start page with no scroll animation.
        setCurrentItem(mSelectedPosition);

        return mView;
    }

    private void setCurrentItem(int position) {
        mViewPager.setCurrentItem(position, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog and its view are built; the theme makes
        // the dialog fill the screen with no title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    //  viewpager change listener
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        // All three callbacks are empty, so a page change does nothing beyond what the pager
        // itself shows.
        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Builds one page per path on demand; the page view itself is the key object returned to the
     * pager, which is why isViewFromObject compares by identity.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        private LayoutInflater mLayoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater comes from the host activity, so pages can only be built while the
            // fragment is attached.
            mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mLayoutInflater.inflate(R.layout.image_fullscreen_preview, container, false);

            LinearLayout btnLayoutShare = (LinearLayout) view.findViewById(R.id.layout_image_fullscreen_share);
            LinearLayout btnLayoutDelete = (LinearLayout) view.findViewById(R.id.layout_image_fullscreen_delete);

            ImageView imageViewPreview = (ImageView) view.findViewById(R.id.iv_image_fullscreen_preview);

            final String imagePath = mImageList.get(position);
            final File imageFile = new File(imagePath);

            // thumbnail(0.5f) shows a half-size decode while the full image loads, and
            // DiskCacheStrategy.ALL keeps both the source and the resized result on disk.
            Glide.with(getActivity())
                    .load(imageFile)
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageViewPreview);

            // The pager expects instantiateItem to add the page to the container itself.
            container.addView(view);

            // The listeners capture this page's own file, so each page's buttons act on the image
            // it shows.
            btnLayoutShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    Uri imageURI = Uri.fromFile(imageFile);
                    shareIntent.setType("image/jpg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageURI);
                    // PhotoViewActivity.SHARE_PHOTO is reused as the request code.
                    startActivityForResult(Intent.createChooser(shareIntent, "Share image using"), PhotoViewActivity.SHARE_PHOTO);
                }
            });

            btnLayoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayDialogDelete(imageFile, imagePath);

                }
            });

            return view;
        }

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view object that instantiateItem returned.
            container.removeView((View) object);
        }

        /**
         * Nothing is deleted until the positive button is pressed; cancel, or tapping outside
         * since the dialog is cancelable, only closes it.
         */
        private void displayDialogDelete(final File file, final String path) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setMessage(getString(R.string.dialog_message_delete_photo));
            dialogBuilder.setCancelable(true);
            dialogBuilder.setPositiveButton(getString(R.string.dialog_button_text_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // A file that is already gone, or one that fails to delete, skips the rescan
                    // and toast, and the slideshow stays open.
                    if (file.exists()) {

                        if (file.delete()) {
                            System.out.println("file Deleted :" + path);
                            // After a successful delete, the rescan also replaces the slideshow's
                            // host with a new gallery screen.
                            callBroadCast(path);
                            Toast.makeText(getContext(), R.string.toast_message_image_deleted, Toast.LENGTH_SHORT).show();

                        } else {
                            System.out.println("file not Deleted :" + path);
                        }
                    }
                }
            });
            dialogBuilder.setNegativeButton(getString(R.string.dialog_button_text_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();
                }
            });
            AlertDialog dialogAlert = dialogBuilder.create();
            dialogAlert.show();
        }

        // Update gallery after deleting the photo
        public void callBroadCast(final String fullPath) {

            // After the scan, any media-store row for the deleted path is removed. Then the
            // gallery screen is restarted and the host activity finished. The scan ends later,
            // maybe once this fragment has left, so its activity is kept here.
            final Activity activity = getActivity();
            MediaScannerConnection.scanFile(getContext(), new String[]{fullPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {

                    if (uri != null) {
                        activity.getContentResolver().delete(uri, null, null);
                    }

                    // Open gallery after photo has been deleted
                    Intent galleryIntent = new Intent(activity, GalleryActivity.class);
                    activity.startActivity(galleryIntent);
                    activity.finish();

                }
            });
        }
    }
}
