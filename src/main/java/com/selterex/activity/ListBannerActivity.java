/*
 * Declares an empty screen with only the behaviour it inherits from BaseActivity.
 */
package com.selterex.activity;

public class ListBannerActivity extends BaseActivity {
}
