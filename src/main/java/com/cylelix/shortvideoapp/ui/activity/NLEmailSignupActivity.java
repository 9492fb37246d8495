/*
 * Empty screen with no behaviour beyond the AppCompatActivity defaults.
 */
package com.cylelix.shortvideoapp.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

public class NLEmailSignupActivity extends AppCompatActivity {}
