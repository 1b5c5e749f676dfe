/*
 * Runs the Android runtime permission flow for one activity. init stores the activity and a
 * callback, and requestPermissions asks the system, under request code 111, only for permissions
 * not yet held. onRequestPermissionsResult takes the system's answers and sorts the denials: those
 * for which a rationale may still be shown are asked again, and the rest are listed in a dialog
 * that opens the app's settings page or exits. The callback fires once nothing is left to ask, and
 * activity, callback and the requesting flag are shared state on a lazily made singleton.
 */
package app.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.permission.model.ResultMessages;
import app.permission.model.ShareManager;

import app.permission.request.PermissionRequester;
import app.permission.check.PermissionChecker;

import java.util.ArrayList;

public class PermissionManager {

  /**
   * Called when every asked permission is held, and also at once on pre-M devices or for an empty
   * list.
   */
  public interface PermissionCallback {
    void onAllGranted();
  }

  private static PermissionManager instance;
  private Activity activity;
  private PermissionCallback callback;
  private boolean requesting = false;

  /**
   * Lists the permissions for which shouldShowRationale returned false, one ResultMessages text
   * per line, under a heading asking the user to set them and reopen the game.
   */
  private void showSettingsDialog(ArrayList<String> deniedPermissions) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle("需要权限");

    StringBuilder str = new StringBuilder();
    str.append("设置以下权限后重新打开游戏\n");
    for (String deniedPermission : deniedPermissions) {
        str.append(ResultMessages.getPermissionMessage(deniedPermission));
        str.append("\n");
    }
    builder.setMessage(str.toString());

    // Both buttons end in exitApp, so the dialog has no way back into the running app.
    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        DeviceUtils.exitApp();
      }
    });

    builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // Opens this package's system details page, where permissions can be switched on, then
        // exits, which matches the message's request to reopen.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + DeviceUtils.getPackageName(PermissionManager.this.activity));
        intent.setData(uri);

        PermissionManager.this.activity.startActivity(intent);
        DeviceUtils.exitApp();
      }
    });

    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  private PermissionManager() {
  }

  /**
   * 单例模式
   *
   * @return 单例对象
   */
  public static PermissionManager getInstance() {
    if (instance == null) {
      synchronized (ShareManager.class) {
        if (instance == null) {
          instance = new PermissionManager();
        }
      }
    }
    return instance;
  }

  /**
   * Must run before the String-array overload, which reads activity and callback; it returns this
   * so that a request can be chained, as the two-argument overload does.
   */
  public PermissionManager init(Activity activity, PermissionCallback callback) {
    requesting = true;
    this.activity = activity;
    this.callback = callback;
    return this;
  }

  /**
   * init, then a request of the permissions that ResultMessages has texts for.
   */
  public void requestPermissions(Activity activity, PermissionCallback callback) {
    init(activity, callback).requestPermissions(ResultMessages.getPermissions());
  }

  public boolean isRequesting() {
    return requesting;
  }

  /**
   * Example: two denials, one where a rationale is allowed and one where it is not, re-request the
   * first and show the settings dialog for the second, both in the same call.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode != 111) {
      return;
    }

    // Below M, requestPermissions never asks the system, so no result is expected.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return;
    }

    ArrayList<String> retryPermissions = new ArrayList<String>();
    ArrayList<String> deniedPermissions = new ArrayList<String>();
    // A null array counts as an empty result and therefore reaches onAllGranted.
    int len = permissions != null ? permissions.length : 0;

    for (int i = 0; i < len; i++) {
      if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
        Log.d("NSDKPermission", "onRequestPermissionsResult grant:" + permissions[i]);
      } else {
        Log.d("NSDKPermission", "onRequestPermissionsResult deny:" + permissions[i]);
        if (PermissionRequester.shouldShowRationale(activity, permissions[i])) {
          retryPermissions.add(permissions[i]);
        } else {
          deniedPermissions.add(permissions[i]);
        }
      }
    }

    if (retryPermissions.isEmpty() && deniedPermissions.isEmpty()) {
      Log.d("NSDKPermission", "onRequestPermissionsResult grant all!");
      callback.onAllGranted();
      return;
    }

    String[] needRequestPermissions = new String[retryPermissions.size()];
    if (!retryPermissions.isEmpty()) {
      // Re-asking goes through the array overload, so permissions granted in the meantime are
      // filtered out again and code 111 is reused.
      requestPermissions(retryPermissions.toArray(needRequestPermissions));
    }

    if (!deniedPermissions.isEmpty()) {
      showSettingsDialog(deniedPermissions);
    }
  }

  public void requestPermissions(String[] permissions) {
    Log.d("NSDKPermission", "requestPermissions");
    // Below Android M, permissions are granted at install time, so there is nothing to ask.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions == null || permissions.length == 0) {
      callback.onAllGranted();
      return;
    }

    ArrayList<String> requestPermissions = new ArrayList<String>();
    for (String permission : permissions) {
      if (PermissionChecker.checkPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
        requestPermissions.add(permission);
      }
    }

    String[] needRequestPermissions = new String[requestPermissions.size()];
    // When all are already held, no system dialog is shown and the callback runs at once.
    if (requestPermissions.isEmpty()) {
      callback.onAllGranted();
    } else {
      PermissionRequester.requestPermissions(activity, requestPermissions.toArray(needRequestPermissions), 111);
    }
  }
}
