/*
 * Stand-in for the tus Android client's upload of a content Uri (io.tus.android.client, not
 * served): a TusUpload of the served tus java client whose size, name and stream come from the
 * ContentResolver (or the file, for a file Uri); the fingerprint is the Uri and its size.
 */
package io.tus.android.client;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import io.tus.java.client.TusUpload;

public class TusAndroidUpload extends TusUpload {

    public TusAndroidUpload(Uri uri, Context context) throws FileNotFoundException {
        ContentResolver resolver = context.getContentResolver();
        long size = -1;
        String name = uri.getLastPathSegment();
        InputStream in;
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            File file = new File(uri.getPath());
            size = file.length();
            name = file.getName();
            in = new FileInputStream(file);
        } else {
            try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.SIZE, OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    if (!cursor.isNull(0)) size = cursor.getLong(0);
                    if (!cursor.isNull(1)) name = cursor.getString(1);
                }
            }
            in = resolver.openInputStream(uri);
            if (in == null) throw new FileNotFoundException(uri.toString());
        }
        setSize(size);
        setInputStream(in);
        setFingerprint(uri + "-" + size);
        Map<String, String> metadata = new HashMap<>();
        metadata.put("filename", name);
        setMetadata(metadata);
    }
}
