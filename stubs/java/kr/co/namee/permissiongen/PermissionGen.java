// Stand-in for the PermissionGen library (kr.co.namee.permissiongen): asks for the permissions not yet granted
// with ActivityCompat.requestPermissions and, once answered (or at once when all are already granted), calls by
// reflection the activity's method annotated @PermissionSuccess or @PermissionFail with the request code.
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionGen {
    private Activity activity;
    private int requestCode;
    private String[] permissions;

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        needPermission(activity, requestCode, permissions);
    }

    public static void needPermission(Activity activity, int requestCode, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            call(activity, true, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // an empty answer means the request was cancelled: that counts as refused
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        call(activity, granted, requestCode);
    }

    private static void call(Activity activity, boolean success, int requestCode) {
        for (Method method : activity.getClass().getDeclaredMethods()) {
            PermissionSuccess onSuccess = method.getAnnotation(PermissionSuccess.class);
            PermissionFail onFail = method.getAnnotation(PermissionFail.class);
            boolean match = success
                    ? onSuccess != null && onSuccess.requestCode() == requestCode
                    : onFail != null && onFail.requestCode() == requestCode;
            if (match) {
                try {
                    method.setAccessible(true);
                    method.invoke(activity);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                }
                return;
            }
        }
    }
}
