/*
 * Runs an activity's ads: a network banner plus in-house image or gif ads that are cached on disk
 * and rotated, along with Play update prompts, a rate dialog and sharing of screenshots.
 * startAdsDelayed fires fetchConfig, loadAds and checkForAppUpdate. fetchConfig turns a remote
 * config into image/link pairs, filters and caches them, and saves them to preferences. loadAds
 * reads the saved pairs, picks one through showRandomAd and requests a banner; if the banner
 * fails, the in-house ad is shown. The fields adUrls, adType, adScheduled and paused link these
 * steps. The onCreate path must set prefs before fetchConfig, createService or showRandomAd run.
 */
package app.ads;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.blogspot.fentaro.targetnumber.R;
import com.blogspot.fentaro.targetnumber.model.PerApp;
import com.blogspot.fentaro.targetnumber.model.Result;
import com.blogspot.fentaro.targetnumber.ui.GifView;
import com.blogspot.fentaro.targetnumber.util.RestService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import app.util.AppUtils;
import app.util.Logger;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Subclasses supply onOverflowRequested for the menu key. Their layout must provide the ids looked
 * up here, since loadAds uses the ads container and banner view without null checks.
 */
public abstract class BaseAdActivity extends FragmentHostActivity {
    public AdView adView;
    public View adContainer;
    public ImageView adImage;
    public GifView adGif;
    public View adText;

    /**
     * True while refreshRunnable is posted. scheduleAdRefresh returns early while it is set, so
     * the runnable is never queued twice. onPause and refreshRunnable clear it.
     */
    public boolean adScheduled;
    /**
     * Set in onPause and cleared in onResume; refreshRunnable does nothing while it is true.
     */
    public boolean paused;
    /**
     * Set from the per-app config (r equal to 1) in checkVersionUpdate; when false, showRateDialog
     * falls back to the stored preference.
     */
    public boolean showRate;

    /**
     * Request code passed to startUpdateFlowForResult, so the result comes back to
     * onActivityResult under this value.
     */
    private static final int UPDATE_REQ = 187;

    public Handler handler;
    public SharedPreferences prefs;
    public RestService service;
    /**
     * Flat list of pairs: an even index holds an image URL, whose guessed file name is the cache
     * file, and the next index holds the link that becomes the view tag.
     */
    public List adUrls;
    /**
     * Same pair layout as adUrls; fetchConfig rebuilds it and saves it pipe-joined under the key
     * el.
     */
    public List extraLinks;
    /**
     * 0 means the network banner, 1 a cached png/jpg in adImage, 2 a cached gif in adGif;
     * showCachedAd sets it and showAd reads it.
     */
    public int adType;

    /**
     * One rotation step: picks another cached ad, shows it, then reposts itself one minute later.
     */
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // When the activity is finishing or paused, nothing is reposted, so the loop ends;
            // onResume starts it again.
            if (!isFinishing()) {
                if (!paused) {
                    showRandomAd();
                    showAd(adType);
                    // showAd has just called scheduleAdRefresh, which returned early because the
                    // flag was still set; clearing the flag here lets the next call post again,
                    // and without it the rotation would stop after one round.
                    adScheduled = false;
                    scheduleAdRefresh();
                }
            }
        }
    };

    /**
     * Install listener for flexible updates: every state other than DOWNLOADED is ignored, and
     * once the download finishes the restart snackbar is offered.
     */
    private void onInstallStateChanged(final AppUpdateManager updateManager, InstallState installState) {
        if (installState.installStatus() != InstallStatus.DOWNLOADED) {
            return;
        }
        showUpdateSnackbar(updateManager);
    }

    /**
     * Flexible is chosen over immediate when both are allowed; if neither is allowed, or no update
     * is available, the method returns without starting a flow.
     */
    private void onUpdateAvailable(final AppUpdateManager updateManager, AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) return;

        // The library's update type constants are non-negative, so -1 marks that no type was
        // allowed.
        int updateMode = -1;
        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            updateMode = AppUpdateType.FLEXIBLE;
        } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            updateMode = AppUpdateType.IMMEDIATE;
        }
        if (updateMode < 0) return;

        if (updateMode == AppUpdateType.FLEXIBLE) {
            // The listener is registered only for flexible updates, because only that mode needs
            // the snackbar step to finish the install.
            updateManager.registerListener(state -> onInstallStateChanged(updateManager, state));
        }

        try {
            // If the flow cannot start, the SendIntentException is only logged and the user sees
            // nothing.
            updateManager.startUpdateFlowForResult(appUpdateInfo, updateMode, this, UPDATE_REQ);
        } catch (IntentSender.SendIntentException e) {
            Logger.logThrowable(e);
        }
    }

    /**
     * Asks the update manager to install the flexible update that has finished downloading; the
     * snackbar action calls it with the clicked view.
     */
    public static void completeUpdate(AppUpdateManager updateManager, View view) {
        updateManager.completeUpdate();
    }

    /**
     * Tries the store app's publisher search first; openUrlThen runs the web-page fallback only if
     * no activity resolves the market URI.
     */
    public void openDeveloperPage() {
        openUrlThen("market://search?q=pub:Jane%20Sample", new Runnable() {
            @Override
            public void run() {
                openUrl("https://play.google.com/store/apps/developer?id=Jane%20Sample");
            }
        });
    }

    /**
     * Opens this app's store listing: first the market scheme, then the web listing on the same
     * intent. If neither resolves, it silently does nothing.
     */
    public void openAppStore() {
        if (isFinishing()) {
            return;
        }

        final String packageName = getPackageName();
        if (packageName == null || packageName.length() < 1) {
            return;
        }
        final String uriStr = "market://details?id=" + packageName;
        final Uri uri = Uri.parse(uriStr);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // No history keeps the store page out of the back stack, and new document with multiple
        // task opens it as a separate task.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;

        intent.addFlags(flags);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            // Only the data URI changes; the flags added above stay on the intent.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    public void openUrl(String url) {
        openUrlThen(url, null);
    }

    /**
     * A null URL, one of four characters or fewer, or one with no handling activity runs onFailure
     * if it is given. For example, "abc" goes straight to onFailure. On success the method returns
     * before reaching it.
     */
    public final void openUrlThen(String url, Runnable onFailure) {
        if (url != null && url.length() > 4) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                return;
            }
        }

        if (null != onFailure) {
            onFailure.run();
        }
    }

    public final void showUpdateSnackbar(final AppUpdateManager manager) {
        // The indefinite snackbar, anchored to R.id.wrap, stays until the user taps restart or it
        // is replaced.
        Snackbar snackbar = Snackbar.make(
                findViewById(R.id.wrap), R.string.update_downloaded, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.restart, view -> completeUpdate(manager, view));
        snackbar.setActionTextColor(-12285697);
        snackbar.show();
    }

    /**
     * Writes the bitmap as PNG into the files directory, or the cache directory if that is
     * missing. It returns a FileProvider URI only when share is true; otherwise it returns null
     * even after a good write. After the write attempt the bitmap is recycled, so callers must not
     * draw with it again.
     */
    public final Uri saveBitmap(Bitmap imageData, boolean share) {
        if (imageData == null) return null;

        Uri res = null;
        try {
            File path = getFilesDir();
            if (path == null || !path.exists()) {
                path = getCacheDir();
            }
            if (null == path || !path.exists()) {
                return null;
            }
            File newFile = new File(path, share ? "TargetNumber.png" : "ad.png");
            // Removes the previous share image before writing; the ad file is simply overwritten.
            if (share && newFile.exists()) {
                newFile.delete();
            }

            try (FileOutputStream fileStream = new FileOutputStream(newFile)) {
                // PNG is lossless, so the quality argument has no effect here.
                imageData.compress(Bitmap.CompressFormat.PNG, 100, fileStream);
                fileStream.flush();
            }

            if (share) {
                // The authority is the package name plus ".file" and must match a FileProvider
                // declared for the app, otherwise getUriForFile throws and the exception is
                // logged.
                res = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".file", newFile);
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        imageData.recycle();

        return res;
    }

    /**
     * Draws the view into a bitmap of the same size, overlays a credit line at the top-left and
     * saves it for sharing. A zero width or height makes createBitmap throw, and any exception
     * yields null after a log.
     */
    public final Uri captureViewToUri(View view) {
        System.gc();
        try {
            Bitmap src = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(src);
            view.draw(canvas);

            // extra draw
            String text = getString(R.string.by_me);
            // The credit string is a format that receives the app name; a resource of 9 characters
            // or fewer skips the overlay.
            if (null != text && text.length() > 9) {
                final String appname = getString(R.string.app_name);
                text = String.format(text, appname);

                TextPaint tp = new TextPaint();
                tp.setAntiAlias(true);
                tp.setTextSize(15.0f);
                tp.setColor(Color.BLACK);
                // The layout width is the measured width of the whole text at 15 px, so it
                // normally fits on one line; the newer builder also caps it at two lines.
                int w = (int)tp.measureText(text);
                StaticLayout layout = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    StaticLayout.Builder b = StaticLayout.Builder.obtain(text, 0, text.length(), tp, w)
                            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                            .setLineSpacing(0.0f, 1.0f)
                            .setIncludePad(false)
                            .setMaxLines(2);
                    //noinspection NewApi
                    layout = b.build();
                } else {
                    layout = new StaticLayout(text, tp, w, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                }
                if (layout != null) {
                    layout.draw(canvas);
                }
            }
            // The sharing file name is used, so a URI comes back; saveBitmap has already recycled
            // src by this point.
            Uri uri = saveBitmap(src, true);
            src.recycle();
            return uri;
        } catch (Exception e) {
            Logger.logThrowable(e);
            System.gc();
        }

        return null;
    }

    /**
     * Hides the ads and swaps the placeholder for the progress view, renders the view on a
     * background thread, then on the UI thread opens a share chooser and restores the views. A
     * null URI only restores the views, without a chooser.
     */
    public void shareView(View view, final View progress, final View placeholder) {
        if (null == view) {
            return;
        }

        hideAds();
        if (null != progress) {
            progress.setVisibility(View.VISIBLE);
        }
        if (null != placeholder) {
            placeholder.setVisibility(View.INVISIBLE);
        }
        // AsyncTask.execute runs on the serial executor, so shares queue one after another instead
        // of overlapping.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final Uri uri = captureViewToUri(view);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != uri) {
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/png");
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            // Adds the app's store link as text beside the image.
                            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                            PackageManager manager = getPackageManager();
                            // Read and write access is granted to every app that can receive the
                            // share, because the user's pick in the chooser is not known
                            // beforehand.
                            List<ResolveInfo> resInfoList = manager.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            startActivity(Intent.createChooser(share, getString(R.string.share_with)));
                        }
                        if (null != progress) {
                            progress.setVisibility(View.INVISIBLE);
                        }
                        if (null != placeholder) {
                            placeholder.setVisibility(View.VISIBLE);
                        }
                        // Shows whichever ad type was active before hideAds ran.
                        showAd(adType);
                    }
                });
            }
        });
    }

    /**
     * Writes a response body to a file off the main thread, then runs the callback on the main
     * thread. It is a static nested class, so it holds no implicit reference to the activity,
     * though its callback may.
     */
    public static class FileDownloadTask extends AsyncTask<Void, String, Boolean> {
        public final File file;
        public final ResponseBody body;
        public final Runnable callback;
        public FileDownloadTask(File file, ResponseBody body, Runnable runnable) {
            this.file = file;
            this.body = body;
            callback = runnable;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            return AppUtils.downloadToFile(file, body);
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The callback runs only on a true result; a failed download stays silent.
            if (null != result && result) {
                if (null != callback) {
                    callback.run();
                }
            }
        }
    }

    /**
     * Looks up the cache file by the same guessed name that cacheAd used. For example, a URL
     * ending in /banner.png maps to banner.png in the files directory. It loads the file into the
     * image or gif view, stores the link as the tag for openAdLink and sets adType. It changes no
     * visibility; showAd does that.
     */
    public final boolean showCachedAd(String src, String tag) {
        if (src == null || src.length() < 1 || tag == null || tag.length() < 1) {
            return false;
        }
        String filename = URLUtil.guessFileName(src, null, null);
        if (filename.length() < 1) {
            return false;
        }
        File file = new File(getFilesDir(), filename);
        // A zero-length file, such as one left by a failed write, counts as not cached.
        if (file.isFile() && file.exists() && file.length() >= 1 && file.getName() != null) {
            String lname = file.getName().toLowerCase();
            if (adImage != null && (lname.endsWith(".png") || lname.endsWith(".jpg"))) {
                adImage.setImageURI(Uri.fromFile(file));
                adImage.setTag(tag);
                adType = 1;
                return true;
            }
            if (adGif != null && lname.endsWith(".gif")) {
                adGif.setGifImageUri(file);
                adGif.setTag(tag);
                adType = 2;
                return true;
            }
        }
        return false;
    }

    /**
     * Appends complete non-null pairs to extraLinks; a trailing unpaired element is dropped.
     * extraLinks must already exist, which fetchConfig ensures.
     */
    public final void addLinks(String[] links) {
        if (null == links) return;
        for (int i = 0; i < links.length; i += 2) {
            String url = links[i];
            if (i + 1 < links.length) {
                String link = links[i + 1];
                if (null != url && null != link) {
                    extraLinks.add(url);
                    extraLinks.add(link);
                }
            }
        }
    }

    /**
     * Relative image URLs get urlPrefix. A relative link is treated as a package name and prefixed
     * with linkPrefix; an absolute link yields its package from the id query parameter. Pairs
     * whose package is installed and enabled are dropped; the rest are cached and appended.
     */
    public final void addConfigLinks(String[] links, boolean download, String urlPrefix, String linkPrefix, WeakReference manRef, List adUrls) {
        if (null == links) return;
        // A null list is replaced by a local one, so its entries reach only the cache, not the
        // caller.
        if (null == adUrls) {
            adUrls = new ArrayList();
        }

        // entries come in pairs: image url, then target link
        for (int i = 0; i < links.length; i += 2) {
            String url = links[i];
            if (i + 1 < links.length) {
                String link = links[i + 1];
                if (null != url && null != link) {
                    if (!isAbsoluteUrl(url) && urlPrefix != null) {
                        url = urlPrefix + url;
                    }
                    String pkgName;
                    if (!isAbsoluteUrl(link) && linkPrefix != null) {
                        pkgName = link;
                        link = linkPrefix + link;
                    } else {
                        pkgName = AppUtils.getQueryParameter(link, "id");
                    }
                    // If the package manager has been collected, the app counts as not installed
                    // and the pair is kept.
                    boolean hasApp = null != manRef && null != manRef.get() && AppUtils.isPackageEnabled(pkgName, (PackageManager)manRef.get());
                    if (!hasApp) {
                        // The show-after-download flag is true only for a pair ending exactly at
                        // the array end. With 6 entries it is true at i equal to 4; with 5 entries
                        // it is never true.
                        cacheAd(url, download, i + 2 == links.length);
                        adUrls.add(url);
                        adUrls.add(link);
                    }
                }
            }
        }
    }

    /**
     * Compares the config's c value, as a BigInteger, with the installed versionCode. For example,
     * c of 12 against versionCode 11 shows the update banner, while 11 against 11 does not. A
     * failed lookup is logged, and showRate is still set afterwards.
     */
    public final void checkVersionUpdate(PerApp configApp, PackageManager manager, String packageName) {
        if (isFinishing() || configApp == null) {
            return;
        }
        try {
            PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
            if (null != packageInfo && null != configApp.getC()) {
                if (configApp.getC().compareTo(BigInteger.valueOf(packageInfo.versionCode)) > 0) {
                    showUpdateBanner();
                }
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        showRate = null != configApp.getR() && 1 == configApp.getR();
    }

    public void destroyAd() {
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Creates the service on first use. Network failures and unsuccessful responses are dropped
     * silently; a good body goes to FileDownloadTask, which runs onDownloaded only if the write
     * succeeds.
     */
    public final void downloadAd(String url, final File file, final Runnable onDownloaded) {
        if (file == null || url == null) return;
        if (service == null) {
            createService();
        }
        service.downloadFileWithDynamicUrlAsync(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
            }

            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    new FileDownloadTask(file, response.body(), onDownloaded).execute();
                }
            }
        });
    }

    /**
     * Downloads only when force is set (the config version changed) or the file is missing. run
     * asks for a fresh random ad once this download lands, and only if an image view exists.
     */
    public void cacheAd(String url, boolean force, final boolean run) {
        String filename = URLUtil.guessFileName(url, null, null);
        final File file = new File(getFilesDir(), filename);
        if (force || !file.exists()) {
            downloadAd(url, file, new Runnable() {
                @Override
                public void run() {
                    if (adImage != null && run) {
                        showRandomAd();
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs must exist before any later step reads it, so it is set right after
        // super.onCreate.
        initPrefs();
        initScreenMetrics();
    }

    @Override
    public void onDestroy() {
        destroyAd();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // The menu key is consumed and routed to onOverflowRequested; all other keys go to the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                onOverflowRequested();
                return true;
        }
        return super.onKeyDown(keyCode, e);
    }

    @Override
    public void onPause() {
        // Removing the pending runnable and clearing adScheduled lets onResume post a fresh
        // one-minute timer.
        paused = true;
        if (adView != null) {
            adView.pause();
        }
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        adScheduled = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Scheduling happens before paused is cleared, which is fine because the runnable checks
        // paused only when it fires a minute later.
        scheduleAdRefresh();
        paused = false;
    }

    /**
     * Hides all ad views, then shows the one that matches the type. Type 0, or missing views for
     * types 1 and 2, ends at the banner. The rotation timer is scheduled only when an in-house ad
     * is shown.
     */
    public void showAd(int adType) {
        if (isFinishing()) {
            return;
        }
        hideAds();
        // a gif ad without its view falls back to the image view
        switch (adType) {
            case 2:
                if (adGif != null) {
                    adGif.setVisibility(View.VISIBLE);
                    if (adText != null) {
                        adText.setVisibility(View.VISIBLE);
                    }
                    scheduleAdRefresh();
                    return;
                }
            case 1:
                if (adImage != null) {
                    adImage.setVisibility(View.VISIBLE);
                    if (adText != null) {
                        adText.setVisibility(View.VISIBLE);
                    }
                    scheduleAdRefresh();
                    return;
                }
        }
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden ad views take no layout space.
     */
    public void hideAds() {
        if (isFinishing()) {
            return;
        }
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
        if (adImage != null) {
            adImage.setVisibility(View.GONE);
        }
        if (adGif != null) {
            adGif.setVisibility(View.GONE);
        }
        if (adText != null) {
            adText.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the link stored in the view's tag. Tags that are not strings or are shorter than 10
     * characters are ignored. There is no resolve check, so a missing handler throws, and that
     * exception is caught and logged.
     */
    public final void openAdLink(View view) {
        if (isFinishing() || view == null) {
            return;
        }
        Object tag = view.getTag();
        if (null != tag && (tag instanceof String)) {
            String url = (String)tag;
            if (null != url && url.length() >= 10) {
                try {
                    final Uri uri = Uri.parse(url);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    int flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
                    intent.addFlags(flags);
                    startActivity(intent);
                } catch (Throwable e) {
                    Logger.logThrowable(e);
                }
            }
        }
    }

    /**
     * Posts one refresh a minute ahead, but only while an in-house image or gif is visible. The
     * handler is created on the first call and bound to that thread's looper.
     */
    public final void scheduleAdRefresh() {
        if (adScheduled) {
            return;
        }
        if ((adImage != null && adImage.getVisibility() == View.VISIBLE) || (adGif != null && adGif.getVisibility() == View.VISIBLE)) {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(refreshRunnable, 60 * 1000);
            adScheduled = true;
        }
    }

    public abstract void onOverflowRequested();

    /**
     * Fetches the remote config. It rebuilds adUrls and extraLinks from the global entries, then
     * from the first per-app entry whose n matches this package ignoring case, and saves both
     * lists for the next loadAds. Request failures are ignored.
     */
    public void fetchConfig() {
        if (isFinishing()) {
            return;
        }

        // download version number
        if (service == null) {
            createService();
        }
        final WeakReference manRef = new WeakReference(getPackageManager());
        service.getVersion().enqueue(new Callback<Result>() {
            @Override
            public void onFailure(retrofit2.Call<Result> call, Throwable t) {
            }

            @Override
            public void onResponse(retrofit2.Call<Result> call, final Response<Result> response) {
                if (null != response && response.isSuccessful()) {
                    Result result = response.body();
                    if (null == result) {
                        return;
                    }

                    long oldVersion = prefs.getLong("versionId", 1);
                    // A changed server version forces every ad to download again. For example,
                    // stored 3 and server 4 sets download and stores 4; a missing v keeps the old
                    // value and downloads nothing new.
                    boolean download = null != result.getV() && result.getV().longValue() != oldVersion;
                    if (download) {
                        oldVersion = result.getV().longValue();
                        prefs.edit().putLong("versionId", oldVersion).apply();
                    }

                    String urlPrefix = result.getBi();
                    String linkPrefix = result.getBu();
                    adUrls = new ArrayList();
                    extraLinks = new ArrayList();
                    addConfigLinks(result.getMa(), download, urlPrefix, linkPrefix, manRef, adUrls);
                    addLinks(result.getEl());

                    String packageName = getPackageName();
                    if (packageName != null && packageName.length() > 0) {
                        PerApp[] apps = result.getPa();
                        if (apps != null) {
                            for (int i = 0; i < apps.length; ++i) {
                                PerApp appCf = apps[i];
                                if (appCf == null) {
                                    continue;
                                }
                                if (packageName.equalsIgnoreCase(appCf.getN())) {
                                    // If the weak reference has been cleared, getPackageInfo fails
                                    // inside checkVersionUpdate's try, and only showRate is
                                    // updated.
                                    checkVersionUpdate(appCf, (PackageManager)manRef.get(), packageName);
                                    addConfigLinks(appCf.getMa(), download, urlPrefix, linkPrefix, manRef, adUrls);
                                    addLinks(appCf.getEl());
                                    break;
                                }
                            }
                        }
                    }

                    // Pipe-joined so that loadAds can split them again on a later start, before a
                    // new config arrives.
                    prefs.edit().putString("ma", AppUtils.joinPipeList(adUrls)).putString("el", AppUtils.joinPipeList(extraLinks)).apply();
                }
            }
        });
    }

    /**
     * Only the success listener is attached, so a failed update query does nothing.
     */
    public final void checkForAppUpdate() {
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(data -> {
            onUpdateAvailable(appUpdateManager, data);
        });
    }

    public void startAdsDelayed() {
        // After a 1234 ms delay, the config fetch runs asynchronously while loadAds shows ads
        // cached by earlier runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchConfig();
                loadAds();
                checkForAppUpdate();
            }
        }, 1234);
    }

    /**
     * Binds the ad views and their click handlers. If an image or gif view exists, it restores the
     * saved pairs and shows one, then requests a banner. A failed banner load calls showAd with
     * the current adType, so a cached in-house ad takes its place.
     */
    public void loadAds() {
        adContainer = findViewById(R.id.ads);
        adImage = adContainer.findViewById(R.id.myAd);
        adGif = adContainer.findViewById(R.id.myAdGif);
        adText = adContainer.findViewById(R.id.myAdTxt);
        if (adImage != null) {
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAdLink(v);
                }
            });
        }
        if (adGif != null) {
            adGif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAdLink(v);
                }
            });
        }
        if (adGif != null || adImage != null) {
            adUrls = AppUtils.splitPipeList(prefs.getString("ma", null));
            showRandomAd();
        }

        adView = adContainer.findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() { }
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                showAd(adType);
            }

            @Override
            public void onAdClosed() { }
            @Override
            public void onAdClicked() { }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Makes up to 9 attempts. Each picks a random start pair in 0 to pairs count inclusive, then
     * scans forward for the first cached ad that is not the last one shown. For example, 6 entries
     * give max 4, and a start of 3 scans nothing. If no attempt succeeds, the last shown ad is
     * reused; an empty stored URL shows nothing.
     */
    public final void showRandomAd() {
        if (isFinishing() || (adImage == null && adGif == null)) {
            return;
        }
        File dir = getFilesDir();
        if (dir == null) {
            return;
        }

        final String lastAdUrl = prefs.getString("mau", "");
        Random random = new Random();
        int max = adUrls.size() / 2 + 1;
        int startPos;
        int maxI = 9;
        for (int i = 0; i < maxI; ++i) {
            startPos = random.nextInt(max);
            for (int j = startPos * 2; j < adUrls.size(); j += 2) {
                if (j + 1 < adUrls.size()) {
                    String adUrl = (String)adUrls.get(j);
                    // avoid repeating the last ad when there is more than one
                    if (adUrls.size() > 3 && adUrl != null && adUrl.equals(lastAdUrl)) {
                        continue;
                    }
                    if (showCachedAd(adUrl, (String)adUrls.get(j + 1))) {
                        // Records the shown ad and its link so the next call can avoid repeating
                        // it or fall back to it.
                        prefs.edit().putString("mau", adUrl).putString("mago", (String)adUrls.get(j + 1)).apply();
                        return;
                    }
                }
            }
        }
        showCachedAd(lastAdUrl, prefs.getString("mago", ""));
    }

    /**
     * Stores the display size, density and ad dimensions in static AppUtils fields for other code
     * to read.
     */
    public void initScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AppUtils.screenWidth = metrics.widthPixels;
        AppUtils.screenHeight = metrics.heightPixels;
        AppUtils.density = metrics.density;

        Resources resources = getResources();
        AppUtils.adWidth = resources.getDimensionPixelSize(R.dimen.ad_width);
        AppUtils.adHeight = resources.getDimensionPixelSize(R.dimen.ad_height);
    }

    public void initPrefs() {
        // Returns early if prefs is already set, so repeated calls keep the first instance.
        if (prefs != null) {
            return;
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * The base URL comes from the config_url preference, with a built-in default.
     */
    public void createService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(prefs.getString("config_url", "https://raw.githubusercontent.com"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(RestService.class);
    }

    public boolean isAbsoluteUrl(String url) {
        if (url != null && url.length() >= 8) {
            String lower = url.toLowerCase();
            if (lower.startsWith("http")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the rate prompt once. A config-set showRate overrides the stored flag; otherwise the
     * stored flag decides, defaulting to true. After showing, the stored flag becomes false, so
     * only the config can bring the prompt back.
     */
    public void showRateDialog() {
        if (isFinishing()) {
            return;
        }

        if (!showRate) {
            initPrefs();
            showRate = prefs.getBoolean("ASK_FOR_RATE", true);
        }
        if (!showRate) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.rate)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        openAppStore();
                    }
                })
                .setNegativeButton(R.string.no, null);
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
        Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setTextColor(-12285697);
        showRate = false;
        prefs.edit().putBoolean("ASK_FOR_RATE", false).apply();
    }

    public void showUpdateBanner() {
        try {
            View update = findViewById(R.id.stub_update);
            if (update != null) {
                update.setVisibility(View.VISIBLE);
            }
            View cancel = findViewById(R.id.skip);
            // Skip hides the button's parent view, the banner container.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getParent() == null) {
                        return;
                    }
                    ((View)v.getParent()).setVisibility(View.GONE);
                }
            });
            View updateButton = findViewById(R.id.update);
            if (updateButton != null) {
                updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAppStore();
                    }
                });
                // Hides the soft keyboard through the update button.
                AppUtils.hideKeyboardFromView(updateButton);
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
    }

    /**
     * Requests a new banner and shows it through type 0 without changing adType, so the next
     * rotation or failure handling still uses the in-house type.
     */
    public void reloadAd() {
        if (isFinishing()) {
            return;
        }
        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            showAd(0);
        }
    }
}
