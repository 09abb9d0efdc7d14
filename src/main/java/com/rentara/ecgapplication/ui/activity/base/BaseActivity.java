package com.rentara.ecgapplication.ui.activity.base;

import androidx.appcompat.app.AppCompatActivity;

import com.rentara.ecgapplication.app.ECGApplication;

import java.util.concurrent.ExecutorService;

/**
 * Root of the app's activities; shares the application's worker pool.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * This pool is static and shared, so every activity hands its work to the same application
     * pool.
     */
    public static ExecutorService mCachedService = ECGApplication.mCachedService;
}
