/*
 * A base activity that applies the app's chosen locale through LocaleHelper. attachBaseContext
 * wraps the localised context for layout inflation. getResources applies the locale to the base
 * context again on every call, so resource lookups follow it.
 */
package com.cylelix.shortvideoapp.ui.activity;

import android.content.Context;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.LayoutInflaterContextWrapper;
import unnamed.LocaleHelper;

abstract class LocaleActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LayoutInflaterContextWrapper.wrap(LocaleHelper.applyLocale(context)));
    }

    @Override
    public Resources getResources() {
        return LocaleHelper.applyLocale(getBaseContext()).getResources();
    }
}
