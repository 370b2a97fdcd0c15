/*
 * Shows a two-column grid of images from the device's external media store whose column 3 value
 * contains "FMF", and opens a slideshow dialog at the tapped position. onCreate sizes the toolbar
 * and wires the grid and the info button. It then queries the media store into mCursor and starts
 * GetGalleryPhotos. The task reads and closes mCursor off the UI thread and collects the matching
 * column 1 values. Its onPostExecute appends them to mImageList, the list passed to the adapter's
 * constructor, and notifies the adapter, so the grid is empty until that runs.
 */
package com.mironor.framemyflorida.activities;

import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;

import com.mironor.framemyflorida.R;
import com.mironor.framemyflorida.adapters.GalleryAdapter;

import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity {

    private static final String TAG = GalleryActivity.class.getSimpleName();
    private ActionBar mActionBar;
    private Button mBtnInfo;
    private Cursor mCursor = null;
    private Display mDisplay;
    private GalleryAdapter mAdapter;
    private int mToolbarHeight;
    private int mDisplayWidth;
    private ArrayList<String> mImageList;
    private Point mDisplaySize;
    private RecyclerView mRecyclerView;
    private String[] mStrUrls = null;
    private Toolbar mToolbar;
    private Uri[] mUrls = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        mDisplay = getWindowManager().getDefaultDisplay();
        mDisplaySize = new Point();
        mDisplay.getSize(mDisplaySize);
        mDisplayWidth = mDisplaySize.x;
        // The toolbar height is 40% of the screen width, truncated by the cast: a 1080-pixel-wide
        // display gives 432 pixels. The cast below throws unless the toolbar's parent supplied
        // AppBarLayout.LayoutParams.
        mToolbarHeight = (int) (mDisplayWidth * 0.40);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
        layoutParams.height = mToolbarHeight;
        mToolbar.setLayoutParams(layoutParams);

        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mImageList = new ArrayList<>();
        mAdapter = new GalleryAdapter(getApplicationContext(), mImageList);
        // The grid is fixed at two columns whatever the screen width or orientation.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);

        mBtnInfo = (Button) findViewById(R.id.btn_info);
        mBtnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoDialogFragment infoDialogFragment = new InfoDialogFragment();
                infoDialogFragment.show(getSupportFragmentManager(), "info");
            }
        });

        mRecyclerView.addOnItemTouchListener(new GalleryAdapter.RecyclerTouchListener(getApplicationContext(), mRecyclerView,
                new GalleryAdapter.ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {
                        Bundle bundle = new Bundle();
                        // ArrayList is Serializable, so the whole path list travels with the
                        // tapped index in the dialog's arguments under these two keys.
                        bundle.putSerializable("mImageList", mImageList);
                        bundle.putInt("position", position);

                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                        newFragment.setArguments(bundle);
                        newFragment.show(fragmentTransaction, "slideshow");
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

        // With a null projection and no selection this returns every column of every external
        // image row. The positional indices 1 and 3 read in doInBackground therefore follow the
        // provider's column order.
        mCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        GetGalleryPhotos getGalleryPhotos = new GetGalleryPhotos();
        // execute() runs doInBackground on a worker thread, so onCreate returns before the scan
        // finishes.
        getGalleryPhotos.execute();
    }

    /**
     * Scans the media cursor on a background thread and collects the paths of matching rows;
     * onPostExecute adds them to mImageList on the UI thread and refreshes the grid once.
     */
    private class GetGalleryPhotos extends AsyncTask<String, Integer, String> {
        /**
         * Only doInBackground fills this list, and only onPostExecute reads it. The framework runs
         * onPostExecute afterwards on the UI thread, so mImageList itself is only touched on the
         * UI thread.
         */
        private ArrayList<String> mFoundList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... paths) {

            if (mCursor != null) {
                try {
                    mCursor.moveToFirst();
                    // Arrays are sized to every row, not only matches, so entries for rows that
                    // fail the filter stay null; only mFoundList holds the matches alone.
                    mUrls = new Uri[mCursor.getCount()];
                    mStrUrls = new String[mCursor.getCount()];
                    for (int i = 0; i < mCursor.getCount(); i++) {
                        mCursor.moveToPosition(i);
                        // matches() must cover the whole value, so the leading and trailing (.*)
                        // make this a case-sensitive "contains FMF" test. A row with no value in
                        // column 3 is skipped.
                        String displayName = mCursor.getString(3);
                        if (displayName != null && displayName.matches("(.*)FMF(.*)")) {
                            mUrls[i] = Uri.parse(mCursor.getString(1));
                            mStrUrls[i] = mCursor.getString(1);
                            mFoundList.add(mStrUrls[i]);
                        }
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "GetGalleryPhotos AsyncTask error: " + ex);
                }
                // The close call sits after the catch, so the cursor is released even when the
                // scan threw an Exception partway through.
                mCursor.close();
            }
            return "Images retrieved.";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground has returned. With no matching rows
            // nothing is added, and the grid stays empty.
            mImageList.addAll(mFoundList);
            mAdapter.notifyDataSetChanged();
        }
    }
}
