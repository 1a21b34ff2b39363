/*
 * Static helpers for the app's screens: display metrics and theme values in shared static fields,
 * clipboard and keyboard handling, HTML parsing, arithmetic operator symbols, pipe-separated
 * lists, object files in app storage and saving a response body to a file. The static fields keep
 * their defaults until loadDisplayMetrics fills them from resources, so code that reads them
 * earlier sees placeholder sizes and colors. Many helpers return early or return a fallback value
 * on null input or failure instead of throwing.
 */
package app.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.blogspot.fentaro.targetnumber.R;

import androidx.core.content.ContextCompat;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AppUtils {

    /**
     * Shared mutable values written by loadDisplayMetrics; until then they hold these defaults,
     * and adWidth and adHeight stay 0.
     */
    public static float density = 1f;
    public static int screenHeight = 1;
    public static int screenWidth = 1;
    public static int adWidth;
    public static int adHeight;
    public static int margin = 8;
    public static int marginSmall = 4;
    public static int marginXSmall = 2;
    public static int primaryColor = Color.BLUE;
    public static int pageSize = 6;
    public static Typeface typeface;

    public static void copyToClipboard(Context context, CharSequence text) {
        if(context == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label describes the clip to the system; the text itself is copied as plain text.
        ClipData clip = ClipData.newPlainText("TargetNumber", text);
        clipboard.setPrimaryClip(clip);
    }

    public static Spanned fromHtml(String s) {
        // API 24 and above need a mode flag; legacy mode matches the older single-argument
        // conversion.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY) :
                //noinspection deprecation
                Html.fromHtml(s);

    }

    // 2: subtraction, 3: multiplication, 4: division, anything else: addition
    public static String getOperatorSymbol(int operator) {
        switch (operator) {
            case 2:
                // U+2013 is an en dash, used here as the minus sign; every symbol is padded with
                // one space on each side.
                return " " + '\u2013' + " ";
            case 3:
                return " " + '\u00d7' + " ";
            case 4:
                return " " + '\u00f7' + " ";
            default:
                return " + ";
        }
    }

    public static String getQueryParameter(String url, String param) {
        // Returns null for a null url or when the parameter is absent; Uri decodes the value it
        // returns.
        return url == null ? null : Uri.parse(url).getQueryParameter(param);
    }

    public static void hideKeyboard(Activity activity) {
        // A focused view is required, because its window token picks the window whose keyboard is
        // hidden.
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

    public static void hideKeyboardFromView(View view) {
        if(view == null) {
            return;
        }
        // Focus moves to the view first; its window token then picks the window whose keyboard is
        // hidden.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void loadDisplayMetrics(Activity activity) {
        // A finishing activity is skipped, so values from the last successful call stay in place.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Resources resources = activity.getResources();
        if(resources == null) {
            return;
        }
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The dimension sizes below are already scaled for this screen; getDimensionPixelSize
        // rounds them to whole pixels.
        density = metrics.density;
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        margin = resources.getDimensionPixelSize(R.dimen.margin);
        marginSmall = resources.getDimensionPixelSize(R.dimen.margin_s);
        marginXSmall = resources.getDimensionPixelSize(R.dimen.margin_xs);

        adWidth = resources.getDimensionPixelSize(R.dimen.ad_width);
        adHeight = resources.getDimensionPixelSize(R.dimen.ad_height);

        primaryColor = ContextCompat.getColor(activity, R.color.colorPrimary);
    }

    public static boolean isPackageEnabled(String pkgName, PackageManager pm) {
        // A null or empty package name counts as enabled; a name that cannot be looked up counts
        // as disabled.
        if (pkgName == null || pkgName.length() < 1) {
            return true;
        }
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
            return appInfo.enabled;
        } catch (Exception ex) {
            return false;
        }
    }

    public static Object readObjectFromFile(Context context, String key) {
        ObjectInputStream input;
        Object res = null;
        // Any failure, such as a missing file or an unreadable class, yields null, so callers
        // cannot tell a missing file from a stored null.
        try (FileInputStream fis = context.openFileInput(key)) {
            input = new ObjectInputStream(fis);
            res = input.readObject();
            input.close();
        } catch (Exception ignored) {
        }
        return res;
    }

    public static void writeObjectToFile(Context context, Object object, String key) {
        ObjectOutputStream output;
        try {
            // MODE_PRIVATE replaces any earlier file under the same key; errors are swallowed, so
            // callers get no sign of whether the write succeeded.
            FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
            output = new ObjectOutputStream(fos);
            output.writeObject(object);
            output.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Exchange sort in place, O(n²), returning the same array; e.g. {3,7,5}: i=0 swaps 3 and 7 to
     * {7,3,5}, i=1 swaps 3 and 5 to {7,5,3}.
     */
    public static int[] sortDescending(int[] input) {
        for (int i = 0; i < input.length; i++) {
            for (int j = i + 1; j < input.length; j++) {
                if (input[i] < input[j]) {
                    int temp = input[i];
                    input[i] = input[j];
                    input[j] = temp;
                }
            }
        }
        return input;
    }

    public static List splitPipeList(String pipeSeparatedString) {
        if (pipeSeparatedString == null) {
            return new ArrayList();
        }
        // Arrays.asList returns a fixed-size list, so adding to it throws, while the null case
        // returns a growable list. split drops trailing empty items, so "a|b|" gives [a, b], but
        // "" gives one empty item.
        return Arrays.asList(pipeSeparatedString.split("\\|"));
    }

    public static String joinPipeList(List list) {
        if (list == null){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i ++) {
            // Items must be strings; a null item is written as empty, e.g. [a, null, b] gives
            // "a||b". An item that contains '|' splits into several items when read back.
            String item = (String) list.get(i);
            sb.append(item == null ? "" : item);
            if (i < list.size() - 1) {
                sb.append('|');
            }
        }
        return sb.toString();
    }

    public static boolean downloadToFile(File file, ResponseBody body) {
        try {
            if(file == null || body == null) {
                return false;
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // The body is copied in 4 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[4096];
                body.contentLength();

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);
                }

                outputStream.flush();
            } catch (Exception ex) {
                // A copy error is logged and reported as false; the file may already hold partial
                // data.
                Logger.logThrowable(ex);
                return false;
            } finally {
                // a failure while closing is handled by the outer catch
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }

            return true;
        } catch (Exception ex) {
            Logger.logThrowable(ex);
            return false;
        }
    }

}
