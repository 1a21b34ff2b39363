/*
 * Checks the static helpers of AppUtils and Logger.format2: operator symbols, pipe-joined lists,
 * descending sort, object and download files, package state, HTML spans, the clipboard and
 * formatting errors.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void operatorSymbolsPipeListsAndSort() {
        // Actions 1 to 4 map to the plus, en dash, multiplication and division signs, each padded
        // by a space on both sides.
        assertEquals(" + ", AppUtils.getOperatorSymbol(1));
        assertEquals(" \u2013 ", AppUtils.getOperatorSymbol(2));
        assertEquals(" \u00d7 ", AppUtils.getOperatorSymbol(3));
        assertEquals(" \u00f7 ", AppUtils.getOperatorSymbol(4));
        // An action outside 1 to 4, here 9, falls back to plus.
        assertEquals(" + ", AppUtils.getOperatorSymbol(9));

        // A null element joins as an empty field, giving two pipes in a row; a null list joins to
        // "".
        assertEquals("a||b", AppUtils.joinPipeList(Arrays.asList("a", null, "b")));
        assertEquals("", AppUtils.joinPipeList(null));
        // Inner empty fields survive the split, but trailing ones are dropped, so "a||" yields
        // only "a"; null yields an empty list.
        assertEquals(Arrays.asList("a", "", "b"), AppUtils.splitPipeList("a||b"));
        assertEquals(Collections.singletonList("a"), AppUtils.splitPipeList("a||"));
        assertTrue(AppUtils.splitPipeList(null).isEmpty());

        int[] numbers = {3, 7, 5, 7};
        // The array is sorted in place and the same instance is returned; both of the equal 7s are
        // kept.
        assertSame(numbers, AppUtils.sortDescending(numbers));
        assertArrayEquals(new int[] {7, 7, 5, 3}, numbers);
    }

    @Test
    public void objectFilesAndDownloads() throws Exception {
        // The list written out comes back equal by content; a name with no file reads as null
        // rather than throwing.
        AppUtils.writeObjectToFile(context, new ArrayList<>(Arrays.asList(1, "two")), "obj");
        assertEquals(Arrays.asList(1, "two"), AppUtils.readObjectFromFile(context, "obj"));
        assertNull(AppUtils.readObjectFromFile(context, "missing"));

        byte[] data = new byte[10000];
        Arrays.fill(data, (byte) 7);
        File file = new File(context.getFilesDir(), "body.bin");
        // A 10000-byte body is written whole, and the call reports true.
        assertTrue(AppUtils.downloadToFile(file, ResponseBody.create(MediaType.parse("image/png"), data)));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // False comes back for a null body, and also for a target under a regular file, where the
        // target cannot be created.
        assertFalse(AppUtils.downloadToFile(file, null));
        assertFalse(AppUtils.downloadToFile(new File(file, "ad.png"), ResponseBody.create(MediaType.parse("image/png"), data)));
    }

    @Test
    public void packagesHtmlAndClipboard() {
        PackageManager manager = context.getPackageManager();
        PackageInfo off = new PackageInfo();
        off.packageName = "com.example.off";
        off.applicationInfo = new ApplicationInfo();
        off.applicationInfo.packageName = off.packageName;
        off.applicationInfo.enabled = false;
        shadowOf(manager).installPackage(off);
        // The app's own package and a null name both count as enabled; an installed but disabled
        // package and one not installed do not.
        assertTrue(AppUtils.isPackageEnabled(context.getPackageName(), manager));
        assertTrue(AppUtils.isPackageEnabled(null, manager));
        assertFalse(AppUtils.isPackageEnabled("com.example.off", manager));
        assertFalse(AppUtils.isPackageEnabled("com.example.absent", manager));

        Spanned html = AppUtils.fromHtml("<b>bold</b> text");
        assertEquals("bold text", html.toString());
        // The tags are stripped from the text, and the span over the first four characters,
        // "bold", carries the BOLD style.
        assertEquals(Typeface.BOLD, html.getSpans(0, 4, StyleSpan.class)[0].getStyle());

        AppUtils.copyToClipboard(context, "1 + 2 = 3");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1 + 2 = 3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void format2FormatsOrReportsTheError() {
        assertEquals("7 of 9", Logger.format2("%d of %s", 7, "9"));
        assertEquals("", Logger.format2(""));
        // When the conversion fails (%d given a string), the result is the fixed error prefix
        // followed by the pattern, instead of an exception.
        assertEquals("Error while trying to format: %d", Logger.format2("%d", "x"));
    }
}
