/*
 * Builds an HTML share body that lists the message, the URL as link text and a fixed share line in
 * an unbulleted list. Both arguments are concatenated as given, so any markup they contain becomes
 * part of the document.
 */
package com.cylelix.shortvideoapp.utils;

import android.os.Build;

public class ShareHtmlBuilder {

    /**
     * A fixed closing line appended to every body after the link.
     */
    static String shareText="Check out Cylelix - Short videos app!";

    public static String buildHtmlBody(String message,String messageURL)

    {
        String htmlString="";

        // Above API 23, empty list items separate the entries; on API 23 and below, <br> tags do.
        // The list layout is otherwise the same.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
  htmlString="<!DOCTYPE html>\n" +
          "<html>\n" +
          "<body>\n" +
          "  <div >\n" +
          "    <ul style=\"list-style-type:none;\">\n" +
          "      <li>\n" +
          message +
          "      </li>\n" +
          "      <li></li>" +
          "      <li>\n" +
          "        <a href=\"\">" + messageURL + "\n" +
          "        </a>\n" +
          "      </li>\n" +
          "      <li></li>        <br> <span>" +
          shareText + "<br>" +
          "      <li>\n" +
          "      </li>" +
          "    </ul>" +
          "  </div>\n" +
          "</body>\n" +
          "</html>";
        }else {
            htmlString="<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<body>\n" +
                    "  <div >\n" +
                    "    <ul style=\"list-style-type:none;\">\n" +
                    "      <li>\n" +
                    message +
                    "      </li>\n" +
                    "      <br>" +
                    "      <br>" +
                    "      <li>\n" +
                    "        <a href=\"\">" + messageURL + "\n" +
                    "        </a>\n" +
                    "      </li>\n" +
                    "        <br> <span>" +
                    shareText + "<br>" +
                    "      <li>\n" +
                    "      </li>" +
                    "    </ul>" +
                    "  </div>\n" +
                    "</body>\n" +
                    "</html>";
        }

        return htmlString;
    }

    public static String buildShareText(String message, String messageURL) {
        return buildHtmlBody(message, messageURL);
    }
}
