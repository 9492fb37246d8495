/*
 * Fills a TextView with a prefix followed by two tappable phrases joined by " & ". Each phrase
 * opens ArticleWebViewActivity with its own CylelixAppConstants URL, passed as the loading_url
 * extra.
 */
package com.cylelix.shortvideoapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.cylelix.shortvideoapp.ui.activity.ArticleWebViewActivity;

import unnamed.CylelixAppConstants;

public class TermsLinkHelper {

    /**
     * privacypolicy and termsofservice are only display text; the URLs opened come from constants.
     * Any exception, such as from a null argument, is printed, and the view keeps its old text
     * because setText comes last.
     */
    public static void setTermsLinks(final Activity activity, TextView textView, String prefix, final String privacypolicy, final String termsofservice){
        try {
            final SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(prefix);
            sb.append(privacypolicy);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                        Intent intent=new Intent(activity, ArticleWebViewActivity.class);
                        intent.putExtra("loading_url", CylelixAppConstants.privacyPolicyUrl);
                        activity.startActivity(intent);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    // Both phrases use the same fixed link color with no underline.
                    ds.setColor(Color.parseColor("#2795fc"));
                    ds.setUnderlineText(false);
                }
            };
            // Each span is set right after its phrase is appended, so it covers the last
            // privacypolicy.length() characters. With prefix "Read " and phrase "Privacy", the
            // span runs from 5 to 12.
            sb.setSpan(clickableSpan, sb.length()-privacypolicy.length(), sb.length(),  0);
            String termOf=" & ";
            sb.append(termOf);
            sb.append(termsofservice);
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent=new Intent(activity, ArticleWebViewActivity.class);
                    intent.putExtra("loading_url", CylelixAppConstants.termsOfServiceUrl);
                    activity.startActivity(intent);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#2795fc"));
                    ds.setUnderlineText(false);
                }
            };
            sb.setSpan(clickableSpan1, sb.length()-termsofservice.length(), sb.length(),  0);

            // Without LinkMovementMethod the spans are drawn, but taps never reach onClick.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(sb, TextView.BufferType.SPANNABLE);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setupTermsText(final Activity activity, TextView textView, String prefix, final String privacypolicy, final String termsofservice) {
        setTermsLinks(activity, textView, prefix, privacypolicy, termsofservice);
    }
}
