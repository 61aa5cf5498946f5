/*
 * Reads image and video file paths from the Android media store on external storage and derives
 * the folders that hold them. Each query returns a fresh list ordered by modification date with
 * repeated paths dropped. getAlbumPath, scanAlbums and getImageAndVideoPath call both queries and
 * combine their results, so each of them runs two queries. No state is kept between calls.
 */
package com.calberio.service.backup;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.calberio.file.FileItem;
import com.calberio.file.LocalFileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描系统媒体库相册
 */
public class AlbumUtils {

    /**
     * 获得所有图片的路径
     */
    public static List<String> getImagesPath(ContentResolver mContentResolve) throws NullPointerException {
        // A null resolver fails here before any query runs, so callers get a NullPointerException
        // without a stack trace from the media store.
        if (mContentResolve == null) {
            throw new NullPointerException();
        }
        long start = System.currentTimeMillis();
        System.out.println("backup scanPic and scanVideo statr time ->" + start);
        List<String> paths = new ArrayList<String>();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // A null projection fetches every column, and sorting by DATE_MODIFIED with no direction
        // gives ascending order, oldest first.
        Cursor mCursor = mContentResolve.query(mImageUri, null, null, null, MediaStore.Images.Media.DATE_MODIFIED);
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // contains is a linear scan, so removing repeats costs time proportional to the
                // square of the row count.
                if (!paths.contains(path)) {
                    paths.add(path);
                }
            }
            mCursor.close();
            // The value printed is the elapsed milliseconds since start, not a clock time.
            System.out.println("backup scanPic and scanVideo end time ->" + (System.currentTimeMillis() - start));
            return paths;
        } else {
            // A null cursor, which the resolver returns when the provider cannot be reached, gives
            // an empty list rather than an error.
            return paths;
        }
    }

    /**
     * 获得所有视频的路径
     */
    public static List<String> getVideosPath(ContentResolver mContentResolver) throws NullPointerException {
        if (mContentResolver == null) {
            throw new NullPointerException();
        }
        List<String> paths = new ArrayList<String>();
        Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor mCursor = mContentResolver.query(mVideoUri, null, null, null,
                MediaStore.Video.Media.DATE_MODIFIED);
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                String path = mCursor.getString(mCursor
                        .getColumnIndex(MediaStore.Video.Media.DATA));
                if (!paths.contains(path)) {
                    paths.add(path);
                }
            }
            mCursor.close();
            return paths;
        } else {
            return paths;
        }
    }

    public static List<String> getAlbumPath(ContentResolver mContentResolver) throws NullPointerException {
        List<String> albumPaths = new ArrayList<String>();
        List<String> imagesPath = getImagesPath(mContentResolver);
        List<String> videosPath = getVideosPath(mContentResolver);
        // Appending to the image list is harmless because getImagesPath built it for this call
        // alone.
        imagesPath.addAll(videosPath);
        for (String path : imagesPath) {
            String parentPath = getParentPath(path);
            // Folders keep the order in which they first appear, image folders before video-only
            // folders.
            if (!albumPaths.contains(parentPath)) {
                albumPaths.add(parentPath);
            }
        }
        return albumPaths;
    }

    public static List<FileItem> scanAlbums(ContentResolver mContentResolver) {
        List<String> imageAndVideoPath = getAlbumPath(mContentResolver);
        List<FileItem> albums = new ArrayList<FileItem>();
        for (String path : imageAndVideoPath) {
            // Each distinct folder path becomes one LocalFileItem, in the order getAlbumPath
            // returned them.
            albums.add(new LocalFileItem(path));
        }
        return albums;
    }

    public static List<String> getImageAndVideoPath(ContentResolver mContentResolver) {
        List<String> imagesPath = getImagesPath(mContentResolver);
        List<String> videosPath = getVideosPath(mContentResolver);
        // Repeats are removed only within each half, so a path reported as both image and video
        // would appear twice.
        imagesPath.addAll(videosPath);
        return imagesPath;
    }

    /**
     * Returns everything before the last slash after dropping one trailing slash:
     * "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM", and "/sdcard/DCIM/" gives "/sdcard". A path with
     * no slash makes lastIndexOf return -1, and substring then throws.
     */
    public static String getParentPath(String path) {
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        int endPoint = path.lastIndexOf("/");
        return path.substring(0, endPoint);
    }

}
