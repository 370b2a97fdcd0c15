/*
 * Fills a RecyclerView grid with one thumbnail cell per photo path and turns touches on the cells
 * into tap and long-press callbacks. The adapter keeps the caller's list object, so additions or
 * removals the caller makes show once it notifies the adapter. RecyclerTouchListener sits on the
 * grid as an item-touch listener: its GestureDetector reports a completed tap through
 * onInterceptTouchEvent and a long press through onLongPress, and the touch is never consumed, so
 * the grid still scrolls.
 */
package com.mironor.framemyflorida.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mironor.framemyflorida.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for the gallery grid.<br>
 * <br>
 * Creates a thumbnail cell for each saved photo path.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ThumbnailViewHolder> {

    private Context mContext;
    private ArrayList<String> mImageList;

    /**
     * Constructs itself and sets pertinent variables.
     *
     * @param context The context of the calling activity.
     * @param imageList The paths of the photos, filled and changed by the caller.
     */
    public GalleryAdapter(Context context, ArrayList<String> imageList) {
        mContext = context;
        // Kept by reference; getItemCount and onBindViewHolder always read its current contents.
        mImageList = imageList;
    }

    /**
     * Holds the thumbnail view of one cell.
     */
    public static class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        private ImageView mThumbnail;

        public ThumbnailViewHolder(View view) {
            super(view);
            mThumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);
        }
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the cell itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_thumbnail, parent, false);
        return new ThumbnailViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
        // Glide loads the file off the main thread, center-crops it to the cell, and drops any
        // earlier load into a recycled view.
        Glide.with(mContext)
                .load(new File(mImageList.get(position)))
                .centerCrop()
                .into(holder.mThumbnail);
    }

    /**
     * Determine how many cells to draw.
     *
     * @return The number of photos.
     */
    @Override
    public int getItemCount() {
        return mImageList.size();
    }

    /**
     * Receives taps and long presses on the cells.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Turns a tap on a cell into onClick and a long press into onLongClick.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector mGestureDetector;
        private ClickListener mClickListener;

        /**
         * @param context The application context.
         * @param recyclerView The grid whose cells are touched.
         * @param clickListener The listener told of taps and long presses.
         */
        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            mClickListener = clickListener;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes the detector's onTouchEvent return true for the
                    // finger-up of a single tap, which is what onInterceptTouchEvent waits for.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The cell is looked up under the press point; a press between cells finds
                    // null and is ignored.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        // getChildAdapterPosition can be RecyclerView.NO_POSITION (-1) for a cell
                        // being removed, and the listener gets that value as it is.
                        mClickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            // A finished tap on a cell is reported; the touch still goes on to the grid.
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // Because of the short-circuit, the detector only sees events that land on a cell; it
            // returns true on the up event that ends a single tap.
            if (child != null && mGestureDetector.onTouchEvent(e)) {
                mClickListener.onClick(child, recyclerView.getChildAdapterPosition(child));
            }
            return false;
        }

        /**
         * RecyclerView calls this only after onInterceptTouchEvent returns true, which it never
         * does here.
         */
        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
