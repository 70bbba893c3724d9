package com.prinotro.qiandan;

import org.altavo.android.support.v4.app.BaseFragmentActivity;

/**
 * Base of the app's activities: the library's activity base, with its handler, toast and progress
 * dialog helpers.
 */
public class BaseActivity extends BaseFragmentActivity {
}
