/*
 * Lets the user pick one of four overlay themes before the camera opens. Each theme button assigns
 * the static OverlayImages.overlayResources and then calls startCameraActivity, in that order in
 * every handler. The low-memory set is chosen when Utils.smallDeviceMemory was true at onCreate,
 * and the full set otherwise. onResume stores -1 under OVERLAY_SELECTION in the shared
 * MainActivity.PREF_FMF preferences file each time the screen comes to the front.
 */
package com.mironor.framemyflorida.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.mironor.framemyflorida.R;
import com.mironor.framemyflorida.provider.OverlayImages;
import com.mironor.framemyflorida.utils.Utils;

public class OverlaySelectionActivity extends AppCompatActivity {

    private static final String TAG = OverlaySelectionActivity.class.getSimpleName();

    /**
     * This key lives inside the MainActivity.PREF_FMF preferences file.
     */
    public static final String OVERLAY_SELECTION = "overlay_selection";

    private ActionBar mActionbar;
    private Button mBtnInfo;
    private ImageButton mBtnFlorida;
    private ImageButton mBtnHoliday;
    private ImageButton mBtnSports;
    private ImageButton mBtnEvent;
    private Display mDisplay;
    private int mToolbarHeight;
    private int mDisplayWidth;
    private Point mDisplaySize;
    private SharedPreferences mSharedPreferences;
    private boolean mSmallMemory;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay_selection);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        mDisplay = getWindowManager().getDefaultDisplay();
        mDisplaySize = new Point();
        mDisplay.getSize(mDisplaySize);
        mDisplayWidth = mDisplaySize.x;
        // Same 40%-of-width toolbar height as MainActivity: a 720-pixel-wide display gives 288
        // pixels.
        mToolbarHeight = (int) (mDisplayWidth * 0.40);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
        layoutParams.height = mToolbarHeight;
        mToolbar.setLayoutParams(layoutParams);

        mSharedPreferences = getSharedPreferences(MainActivity.PREF_FMF, MODE_PRIVATE);

        mActionbar = getSupportActionBar();
        mActionbar.setDisplayShowHomeEnabled(true);
        mActionbar.setDisplayShowCustomEnabled(true);
        mActionbar.setDisplayShowTitleEnabled(false);

        mBtnFlorida = (ImageButton) findViewById(R.id.btn_overlay_florida);
        mBtnHoliday = (ImageButton) findViewById(R.id.btn_overlay_holiday);
        mBtnSports = (ImageButton) findViewById(R.id.btn_overlay_sports);
        mBtnEvent = (ImageButton) findViewById(R.id.btn_overlay_event);
        mBtnInfo = (Button) findViewById(R.id.btn_info);

        // Computed once in onCreate, so every theme button on this screen instance picks from the
        // same memory tier.
        mSmallMemory = Utils.smallDeviceMemory(this);

        mBtnFlorida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, on a device where smallDeviceMemory returned true, this assigns
                // overlayFloridaLowMem; otherwise it assigns overlayFlorida.
                OverlayImages.overlayResources = mSmallMemory ? OverlayImages.overlayFloridaLowMem : OverlayImages.overlayFlorida;
                startCameraActivity();
            }
        });
        mBtnHoliday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OverlayImages.overlayResources = mSmallMemory ? OverlayImages.overlayHolidayLowMem : OverlayImages.overlayHoliday;
                startCameraActivity();
            }
        });
        mBtnSports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OverlayImages.overlayResources = mSmallMemory ? OverlayImages.overlaySportsLowMem : OverlayImages.overlaySports;
                startCameraActivity();
            }
        });
        mBtnEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OverlayImages.overlayResources = mSmallMemory ? OverlayImages.overlayEventLowMem : OverlayImages.overlayEvent;
                startCameraActivity();
            }
        });
        mBtnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoDialogFragment infoDialogFragment = new InfoDialogFragment();
                infoDialogFragment.show(getSupportFragmentManager(), "info");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on first display and again on every return, such as coming back from
        // CameraActivity, so any stored selection is overwritten with -1 each time. commit()
        // finishes the write before onResume returns.
        mSharedPreferences.edit().putInt(OVERLAY_SELECTION, -1).commit();
    }

    private void startCameraActivity() {
        // The intent carries no extras; the overlay choice is left in
        // OverlayImages.overlayResources by the caller.
        Intent cameraIntent = new Intent(this, CameraActivity.class);
        startActivity(cameraIntent);
    }

}
