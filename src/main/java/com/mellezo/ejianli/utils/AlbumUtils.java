/*
 * Turns the Intent returned by a gallery pick or camera capture into a local file path. getPhoto
 * saves the camera's thumbnail bitmap as a JPEG file; with no bitmap in the extras it falls back
 * to getAlbumPath, which reads file URIs directly and asks the content resolver for the DATA
 * column otherwise.
 */
package com.mellezo.ejianli.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 相册、相机返回结果转文件路径
 */
public class AlbumUtils {

    /**
     * 相册(ACTION_PICK)返回的图片路径，取不到时返回 null
     */
    public static String getAlbumPath(Intent data, Context context) {
        if (data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 相机(ACTION_IMAGE_CAPTURE，未指定输出文件)返回的图片存成 jpg，返回其路径；
     * 相机返回的是地址时按相册处理；都没有时返回 null
     */
    public static String getPhoto(Intent data, Context context) {
        if (data == null) {
            return null;
        }
        // Without EXTRA_OUTPUT the camera puts a small Bitmap under "data" in the extras.
        Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
        if (bitmap == null) {
            return getAlbumPath(data, context);
        }
        // Falls back to the internal cache folder when no external cache folder is available.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality; the path is computed first, and finally
            // closes the stream before the method returns.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
