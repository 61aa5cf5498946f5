/*
 * Groups Android runtime permissions into fixed arrays and asks the user only for those in a group
 * that the activity does not hold yet. Each verify method hands one array to checkPermissions,
 * which filters out granted permissions and issues a single request for the rest.
 */
package com.calberio.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.Vector;

public class CheckPermissionsUtils {

    // 权限标志
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    public static final int REQUEST_CAMERA           = 2;
    public static final int REQUEST_CONTACTS         = 3;
    public static final int REQUEST_UMSDK            = 4;


    private static String[] PERMISSIONS_CONTACTS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
    };

    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    private static String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA,
    };

    private static String[] mPermissionList = new String[]{

        Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_LOGS,Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP,
        Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS,
        Manifest.permission.WRITE_APN_SETTINGS};



    // 验证是否有联系人读写权限
    public static void verifyContactsPermissions(Activity activity) {
        checkPermissions(activity, PERMISSIONS_CONTACTS);
    }

    // 验证是否有读写权限
    public static void verifyStoragePermissions(Activity activity) {
        checkPermissions(activity, PERMISSIONS_STORAGE);
    }

    // 验证是否有相机权限
    public static void verifyStoragePermissionsCamera(Activity activity) {
        checkPermissions(activity, PERMISSIONS_CAMERA);
    }

    // 验证是否有授权
    public static void verifyUMSDKPermissions(Activity activity) {
        checkPermissions(activity, mPermissionList);
    }


    // 检测权限 并请求响应的权限
    public static void checkPermissions(Activity activity, String[] permissions) {
        // Gathers only the permissions not yet granted, in array order, so the request never
        // repeats ones already held.
        Vector<String> needPermissions = new Vector<String>();

        for (String permission : permissions) {
            // 检测所有权限的获取, 查看当前app是否拥有该权限
            int result = ActivityCompat.checkSelfPermission(activity, permission);

            // 权限还没有被获取
            if (result != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(permission);
            }
        }

        // 申请权限
        if (needPermissions.size() > 0) {
            String[] nl = needPermissions.toArray(new String[needPermissions.size()]);
            // REQUEST_UMSDK (4) is sent for every group, so the activity's permission result
            // callback receives 4 even when contacts, storage or camera were requested.
            ActivityCompat.requestPermissions(activity, nl,REQUEST_UMSDK);
        }
    }
}
