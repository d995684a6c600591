package com.os.future.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.os.future.R;
import com.os.future.application.App;
import com.os.future.config.Config;
import com.os.future.views.BaseView.Env;
import com.os.future.views.activity.SignInActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: dialogs, snackbars, dates, images and device checks.
 */
public class Util {

    private static final String DATE_TIME_PATTERN = "EEE dd MMM yyyy hh:mm:ss a";

    private static ProgressDialog proDialog;

    private Util() {
    }

    /**
     * Shows a red Snackbar on anchor, or on the activity's content view when anchor is null.
     */
    public static void showErrorSnackBar(View anchor, String msg, Activity activity) {
        showSnackBar(anchor, msg, activity, Color.parseColor("#D32F2F"));
    }

    /**
     * Shows a green Snackbar on anchor, or on the activity's content view when anchor is null.
     */
    public static void showSuccessSnackBar(View anchor, String msg, Activity activity) {
        showSnackBar(anchor, msg, activity, Color.parseColor("#388E3C"));
    }

    private static void showSnackBar(View anchor, String msg, Activity activity, int color) {
        try {
            View view = anchor != null ? anchor : activity.findViewById(android.R.id.content);
            Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(color);
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the shared modal progress dialog, replacing any previous one.
     */
    public static void showProDialog(Activity activity) {
        try {
            dismissProDialog();
            proDialog = new ProgressDialog(activity);
            proDialog.setMessage("Please wait...");
            proDialog.setCancelable(false);
            proDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the progress dialog if one is showing; does nothing otherwise.
     */
    public static void dismissProDialog() {
        try {
            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        proDialog = null;
    }

    /**
     * True when the active network is connected.
     */
    public static boolean hasInternet(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A short Toast in the centre of the screen.
     */
    public static void showCenteredToast(String msg) {
        Context context = Env.currentActivity != null ? Env.currentActivity : App.getContext();
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Clears the session and opens sign-in in a new task; the caller finishes itself.
     */
    public static void doLogOut(Activity activity) {
        Config.clearPreferences();
        Intent intent = new Intent(activity, SignInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Decodes the image at uri, sampled down by powers of two towards reqWidth x reqHeight.
     * Returns null when it cannot be read.
     */
    public static Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth, int reqHeight, Activity activity) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = activity.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            if (in != null) {
                in.close();
            }
            int inSampleSize = 1;
            if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
                int halfHeight = options.outHeight / 2;
                int halfWidth = options.outWidth / 2;
                while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }
            }
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            in = activity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (in != null) {
                in.close();
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rotates bitmap upright according to the EXIF orientation of the file at path
     * (90, 180 or 270 degrees). Returns bitmap unchanged when there is nothing to do.
     */
    public static Bitmap rotateImageBitmap(String path, Bitmap bitmap) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            } else {
                return bitmap;
            }
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Now, formatted with pattern.
     */
    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    /**
     * The file path behind a content Uri (MediaStore DATA column), else uri.getPath().
     */
    public static String getRealPathFromURI(Activity activity, Uri uri) {
        String path = null;
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = activity.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path != null ? path : uri.getPath();
    }

    /**
     * Writes a 816x612-bounded JPEG copy (quality 80) of imageFile into the app's storage and
     * returns it. The copy gets a new, time-based name, so compressing a copy again is safe.
     */
    public static File compressImage(Activity activity, File imageFile) throws IOException {
        File dir = activity.getExternalFilesDir(null);
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        String destinationPath = dir.getAbsolutePath() + File.separator + "compressed"
                + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg";
        return ImageUtil.compressImage(imageFile, 816, 612, Bitmap.CompressFormat.JPEG, 80, destinationPath);
    }

    /**
     * A number with at least two digits, e.g. 5 gives "05".
     */
    public static String setZeroNumber(int number) {
        return String.format(Locale.ENGLISH, "%02d", number);
    }

    /**
     * Formats epoch milliseconds as "EEE dd MMM yyyy hh:mm:ss a".
     */
    public static String getDateFromTimeStamp(long millis) {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * True when email looks like an e-mail address.
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Shows a message dialog whose views txtOk_auth (text ok) and txtNo_auth (text no) both call
     * listener; the caller dismisses the returned dialog.
     */
    public static Dialog showOkDialog(View.OnClickListener listener, String msg, boolean cancelable, String ok, String no) {
        Dialog dialog = new Dialog(Env.currentActivity);
        try {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_ok);
            dialog.setCancelable(cancelable);
            ((TextView) dialog.findViewById(R.id.txtMessage_auth)).setText(msg);
            TextView txtOk = (TextView) dialog.findViewById(R.id.txtOk_auth);
            TextView txtNo = (TextView) dialog.findViewById(R.id.txtNo_auth);
            txtOk.setText(ok);
            txtNo.setText(no);
            txtOk.setOnClickListener(listener);
            txtNo.setOnClickListener(listener);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Whole calendar days from `from` to `to` (both parsed with pattern): 0 on the same day,
     * 1 when `from` was yesterday, negative when `from` is later. -1 when a date cannot be parsed.
     */
    public static int getDateDiffTotal(String pattern, String from, String to) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            Calendar fromDay = startOfDay(format.parse(from));
            Calendar toDay = startOfDay(format.parse(to));
            long diff = toDay.getTimeInMillis() - fromDay.getTimeInMillis();
            // Rounding absorbs the hour gained or lost on a daylight-saving change.
            return (int) Math.round(diff / (24d * 60 * 60 * 1000));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The installed app's versionName.
     */
    public static String getVersionName(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * True when version name a is later than b, compared number by number, so 1.10 is later than 1.9
     * and 1.0.0 equals 1.0.
     */
    public static boolean isLaterVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    /**
     * A non-cancelable prompt whose button opens the app's store page.
     */
    public static void showUpdateDialog(final Activity activity) {
        try {
            new AlertDialog.Builder(activity)
                    .setTitle("Update available")
                    .setMessage("A new version of the app is available. Please update to continue.")
                    .setCancelable(false)
                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + activity.getPackageName())));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Labels ("Mon", ...) of the last seven days: index 0 is six days ago, index 6 is today.
     */
    public static String[] getLastDays() {
        String[] days = new String[7];
        SimpleDateFormat format = new SimpleDateFormat("EEE", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        for (int i = 6; i >= 0; i--) {
            days[i] = format.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        return days;
    }

    /**
     * Hides the soft keyboard from view's window.
     */
    public static void hideKeyBoardMethod(Activity activity, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
