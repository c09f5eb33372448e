/*
 * Requests go through ActivityCompat or Fragment requestPermissions, with an optional rationale
 * dialog in front. The outcome arrives only in the host's own onRequestPermissionsResult, which
 * has to pass the arrays and its receivers on to the static onRequestPermissionsResult here.
 * Cancel on the rationale builds an all-denied result and sends it to the same host callback, so
 * both paths end in one place. Annotated methods are found by reflection over each receiver's
 * class chain.
 */
package com.ixrovio.library.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests. A request shows the rationale first when the system says the user
 * needs it (OK asks, Cancel counts as denied). The host forwards its result to
 * onRequestPermissionsResult, which reports granted and denied permissions to the receivers and,
 * once all are granted, runs their no-argument @AfterPermissionGranted methods of that code.
 */
public class EasyPermissions {

    /**
     * Receivers that implement this get the granted and denied lists split out of one result. A
     * receiver that does not implement it can still have its annotated methods run.
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

        void onPermissionsGranted(int requestCode, @NonNull List<String> perms);

        void onPermissionsDenied(int requestCode, @NonNull List<String> perms);
    }

    /**
     * Asks directly unless the system wants a rationale for at least one permission. Example: for
     * camera and storage where only storage needs a rationale, the dialog is shown and covers the
     * whole request.
     */
    public static void requestPermissions(final Activity activity, String rationale,
                                          final int requestCode, final String... perms) {
        boolean showRationale = false;
        for (String perm : perms) {
            // The |= keeps the flag true once any permission needs a rationale.
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!showRationale) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        showRationale(activity, rationale, new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(activity, perms, requestCode);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Cancel reaches the activity only if it implements
                // OnRequestPermissionsResultCallback. Otherwise the cancel produces no result at
                // all.
                if (activity instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                    ((ActivityCompat.OnRequestPermissionsResultCallback) activity)
                            .onRequestPermissionsResult(requestCode, perms, denied(perms));
                }
            }
        });
    }

    public static void requestPermissions(final Fragment fragment, String rationale,
                                          final int requestCode, final String... perms) {
        boolean showRationale = false;
        for (String perm : perms) {
            showRationale |= fragment.shouldShowRequestPermissionRationale(perm);
        }
        // Without an attached activity no dialog can be built, so the request goes straight to the
        // fragment even when a rationale was wanted.
        if (!showRationale || fragment.getActivity() == null) {
            fragment.requestPermissions(perms, requestCode);
            return;
        }
        showRationale(fragment.getActivity(), rationale, new Runnable() {
            @Override
            public void run() {
                fragment.requestPermissions(perms, requestCode);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Cancel delivers an all-denied result to the fragment's own callback, so the host
                // handles it like a real denial.
                fragment.onRequestPermissionsResult(requestCode, perms, denied(perms));
            }
        });
    }

    /**
     * Pairs permissions with grantResults by index, stopping at the shorter array. Empty arrays
     * produce no callbacks and run no annotated methods.
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }

        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            // Annotated methods run for each receiver, whether or not it implements
            // PermissionCallbacks, but only when at least one permission was reported and none was
            // denied. Example: camera granted and storage denied calls
            // onPermissionsGranted([camera]) and onPermissionsDenied([storage]), but runs no
            // annotated method.
            if (!granted.isEmpty() && denied.isEmpty()) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    /**
     * Only methods without parameters can be run here; annotated methods that take arguments are
     * left to the receiver's onPermissionsGranted.
     */
    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        // Walks from the receiver's class up to, but not including, Object, so annotated methods
        // in superclasses also run. getDeclaredMethods includes private methods, which
        // setAccessible makes callable. Invoking a superclass's Method still dispatches to any
        // override in the receiver's class.
        for (Class<?> clazz = receiver.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
                if (annotation == null || annotation.value() != requestCode
                        || method.getParameterTypes().length != 0) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    // Rethrows the method's own exception unchecked. It surfaces from
                    // onRequestPermissionsResult and stops any remaining annotated methods and
                    // receivers.
                    throw new RuntimeException(e.getCause());
                }
            }
        }
    }

    private static void showRationale(Activity activity, String rationale,
                                      final Runnable onOk, final Runnable onCancel) {
        // The dialog is not cancelable, so back or an outside touch cannot close it. The user must
        // press OK or Cancel, and exactly one of the runnables runs.
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOk.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancel.run();
                    }
                })
                .show();
    }

    /**
     * Builds an array the same length as perms with every entry PERMISSION_DENIED; it stands in
     * for the system result on the Cancel path.
     */
    private static int[] denied(String[] perms) {
        int[] results = new int[perms.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = PackageManager.PERMISSION_DENIED;
        }
        return results;
    }
}
