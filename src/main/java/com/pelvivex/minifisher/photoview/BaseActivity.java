package com.pelvivex.minifisher.photoview;

import android.app.Activity;

/**
 * Common base of the photo and detail screens. They request their window features and set their
 * own content after calling super.onCreate, so nothing is set up here.
 */
public class BaseActivity extends Activity {
}
