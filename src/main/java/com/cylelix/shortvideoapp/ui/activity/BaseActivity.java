/*
 * The base the app's plain screens extend: it is the locale-applying activity under the name those
 * screens use.
 */
package com.cylelix.shortvideoapp.ui.activity;

public abstract class BaseActivity extends LocaleActivity {
}
