package com.gardefen.general.base;

/**
 * Base of the activities that host fragments (platform fragments, through getFragmentManager()).
 * Same contract as BaseActivity: initializeView() runs inside onCreate.
 */
public abstract class BaseFragmentActivity extends BaseActivity {
}
