/*
 * Shows the page at the static strWebURL in a WebView and handles what the page hands off. Maps
 * links open in another app, and downloads go through the system DownloadManager into a documents
 * folder under the app's external files directory. A caller sets strWebURL before starting the
 * activity; onCreate loads it, and finishTask and onDestroy clear it. The isDownloadInProgress
 * flag keeps page events from hiding the loader while a download runs. The onComplete receiver,
 * registered on the first download, opens the finished file: PDFs in DocumentPreviewActivity,
 * other types through an app chooser, or else it offers the Play Store.
 */
package com.ixrelia.mobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.ixrelia.mobile.DocumentViewer.DocumentPreviewActivity;

import java.io.File;
import java.util.List;

/**
 * Implements OnClickListener only for the close button that onCreate wires to this activity.
 */
public class HCWebViewController extends Activity implements View.OnClickListener {

    /**
     * The views are held in static fields and reassigned by each onCreate, so a later instance
     * replaces what an earlier one set, and setLoaderEnabled acts on the last ones assigned.
     */
    public static WebView webViewWeb;
    /**
     * Read in onCreate and set back to null by finishTask and onDestroy, so it must be set again
     * before each launch of this screen.
     */
    public static String strWebURL;
    Button buttonWebClose = null;
    public static ProgressBar webViewProgressbar;
    public static TextView webViewProgressMessage;
    /**
     * Created on the first showWebAlert call and reused by every later call; being static, it
     * outlives the instance that built it.
     */
    public static AlertDialog alertConFailed;
    Context context;
    /**
     * Set to the current instance in onCreate; the WebViewClient callbacks and onComplete reach
     * setLoaderEnabled and the application context through it.
     */
    private static HCWebViewController hcWebViewControllerInstance;
    /**
     * Mapped MIME type of the latest download, set by overrideMimeType in onDownloadStart and read
     * by onComplete, canDisplayDocument and getFileTypeFromMimeType.
     */
    String mimeType;
    /**
     * Name of the latest download, used both as the DownloadManager destination name and to
     * rebuild the file path once the download completes.
     */
    String fileNameForDownload = "";

    /**
     * True from enqueueing a download until onComplete runs; while it is set, onPageFinished and
     * onReceivedError leave the loader showing.
     */
    private boolean isDownloadInProgress = false;
    /**
     * Lets onDownloadStart register the two receivers only once per instance, and lets onDestroy
     * unregister them only if they were registered.
     */
    private boolean areDownloadReceiversRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hcWebViewControllerInstance = this;

        context = this;
        Common.log("[HCWebViewController onCreate]...loading...!");
        setContentView(R.layout.website_web_view);
        webViewWeb = findViewById(R.id.webViewExtLinkId);
        webViewProgressbar = findViewById(R.id.extWebViewProgressBar);
        webViewProgressMessage = findViewById(R.id.extWebViewProgressMessage);

        webViewWeb.loadUrl(strWebURL);

        buttonWebClose = findViewById(R.id.buttonExtLinkClose);
        buttonWebClose.setOnClickListener(this);

        webViewWeb.setLongClickable(false);

        WebSettings webSettings = webViewWeb.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webViewWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Common.log("[HCWebViewController shouldOverrideUrlLoading] Web URL :" + url);

                // For a maps intent link, the target is taken from its link query parameter and
                // opened with ACTION_VIEW, and then this screen closes. Without that parameter
                // nothing happens, and the method still returns true, so the WebView does not load
                // the intent URL itself.
                if (url.contains("intent://maps.app")) {
                    Uri uri = Uri.parse(url);
                    String linkUrl = uri.getQueryParameter("link");
                    if (linkUrl != null) {

                    Intent mapsAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                    startActivity(mapsAppIntent);

                    finishTask();
                    }
                } else if (url.contains("intent://navlite.app.goo.gl")) {
                    Uri uri = Uri.parse(url);
                    String linkUrl = uri.getQueryParameter("link");
                    if (linkUrl != null) {

                    Intent mapsAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                    startActivity(mapsAppIntent);

                    finishTask();
                    }

                } else {
                    // Every other URL loads in this same WebView rather than in a browser; the
                    // true returned below tells the WebView the navigation was handled here.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A finished page hides the loader only when no download is pending, so during a
                // download the loader stays up until onComplete.
                if (!isDownloadInProgress) {
                    hcWebViewControllerInstance.setLoaderEnabled(false);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start shows the loader and makes the WebView unclickable until
                // onPageFinished or onReceivedError.
                hcWebViewControllerInstance.setLoaderEnabled(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
                // Errors follow the same rule as onPageFinished: the loader is hidden only if no
                // download is running.
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (!isDownloadInProgress) {
                    hcWebViewControllerInstance.setLoaderEnabled(false);
                }
            }
        });

        webViewWeb.getSettings().setJavaScriptEnabled(true);
        webViewWeb.getSettings().setGeolocationEnabled(true);

        try {
            // A null or blank URL is only logged, and no load is started here.
            if (strWebURL == null || strWebURL.trim().length() <= 0) {
                Common.log("[HCWebViewController onCreate] invalid Web URL :" + strWebURL);
            } else {

                // The load here happens only when Common.isConnectionAvailable reports a
                // connection.
                if (Common.isConnectionAvailable(this)) {
                    webViewWeb.loadUrl(strWebURL);
                }

            }
        } catch (Exception e) {
            Common.log("[HCWebViewController onCreate] Web Exception :" + e.getMessage());
        }
        webViewWeb.setDownloadListener(new DownloadListener() {


            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                String mimetype, long contentLength) {


                try {
                    // createDirectory deletes and recreates the documents folder first, so files
                    // from earlier downloads are removed before this one is written.
                    createDirectory();
                    overrideMimeType(mimetype);  // maps nonstandard .doc .xls .txt mime types to standard ones

                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    // The request keeps the server's original type; the mapped value stored in
                    // this.mimeType is used only after the download finishes.
                    request.setMimeType(mimetype);
                    // The WebView's cookies for this URL and the page's user agent are copied, so
                    // the download request carries the same session as the page.
                    String cookies = CookieManager.getInstance().getCookie(url);
                    request.addRequestHeader("cookie", cookies);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file...");


                    // URLUtil.guessFileName derives the name from the Content-Disposition header,
                    // the URL and the type; for example, a header filename of report.pdf gives
                    // report.pdf.
                    fileNameForDownload = URLUtil.guessFileName(url, contentDisposition, mimetype);
                    request.setTitle(fileNameForDownload);


                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(
                        DownloadManager.Request.VISIBILITY_VISIBLE);

                    // This is the same folder createDirectory prepared and the same path
                    // onComplete rebuilds from fileNameForDownload.
                    request.setDestinationInExternalFilesDir(context, Constants.documentDirectoryName, fileNameForDownload);

                    DownloadManager dm =
                        (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    // onComplete identifies the finished download from the id carried in the
                    // broadcast, not from a value kept here.
                    dm.enqueue(request);

                    // The flag and the loader stay set until onComplete clears them.
                    isDownloadInProgress = true;
                    setLoaderEnabled(true);
                    // Later downloads reuse the receivers registered here.
                    if (!areDownloadReceiversRegistered) {
                        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                        registerReceiver(onNotificationClick, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
                        areDownloadReceiversRegistered = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while building or enqueueing the request is reported as a
                    // missing permission. OK requests WRITE_EXTERNAL_STORAGE, and No closes the
                    // screen.
                    new AlertDialog.Builder(HCWebViewController.this)
                        .setMessage("You don't have proper permission to download files." +
                            "Please allow this permission and try again.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                requestPermission();
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finishTask();
                        }
                    })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                }
            }
        });
    }

    /**
     * Both branches make the same request with request code 1, the code onRequestPermissionsResult
     * matches.
     */
    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(HCWebViewController.this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(HCWebViewController.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            ActivityCompat.requestPermissions(HCWebViewController.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // Whether or not the permission is granted, the screen closes; a grant only adds a
                // toast, and only a refusal is passed on to the superclass. Request codes other
                // than 1 are ignored.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Permission granted. Please try again.", Toast.LENGTH_LONG).show();
                    finishTask();
                } else {
                    finishTask();
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }

                return;
            }
        }
    }

    /**
     * Deletes the documents folder with its contents, then creates it empty. Exceptions, such as a
     * null external files directory, are printed and swallowed, so onDownloadStart goes on to
     * enqueue anyway.
     */
    private void createDirectory() {
        try {
            File file = new File(getExternalFilesDir(null).getAbsolutePath(), Constants.documentDirectoryName);
            deleteRecursive(file);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissWebAlert() {
        if (alertConFailed != null && alertConFailed.isShowing()) {
            alertConFailed.dismiss();
        }
    }

    /**
     * The Refresh button's listener is replaced in onShow so that a tap does not close the dialog
     * by default. With a connection the tap dismisses the dialog; without one it calls
     * showWebAlert again, which does nothing because the dialog is still showing.
     */
    public void showWebAlert(Context context) {

        if (alertConFailed == null) {
            alertConFailed =
                Common.getAlert(context, Constants.TITLE_WARNING_MESSAGE, Constants.DESC_ERROR_NW_MESSAGE);
        }

        // Cancel settings are applied on every call, including to a dialog built by an earlier
        // instance.
        alertConFailed.setCancelable(false);
        alertConFailed.setCanceledOnTouchOutside(false);

        if (!alertConFailed.isShowing()) {

            // This empty listener only makes the positive button exist; its real click handling is
            // attached in onShow below.
            alertConFailed.setButton(AlertDialog.BUTTON_POSITIVE, "Refresh",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

            alertConFailed.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Common.log("[HCWebViewController DialogInterface OnKeyListener ] KEYCODE_BACK ........!");
                        // Disable dismiss of Dialog on BACK button
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            alertConFailed.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    Button refreshButton = alertConFailed.getButton(AlertDialog.BUTTON_POSITIVE);
                    refreshButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (Common.isConnectionAvailable(v.getContext())) {
                                Common.log(
                                    "HCWebViewController DialogInterface onClick.INSIDE  N/W Connection IS Available & Dismissing [Web PAGE]....!");
                                alertConFailed.dismiss();
                            } else {
                                Common.log(
                                    "HCWebViewController DialogInterface onClick.INSIDE  N/W Connection NOT Available....! [Web PAGE]....!");
                                // Re-entering while the dialog is showing skips the setup block,
                                // so the dialog simply stays open.
                                showWebAlert(v.getContext());
                            }

                        }
                    });
                }
            });

            alertConFailed.show();
        }
    }


    @Override
    public void onBackPressed() {
        Common.log("[HCWebViewController onBackPressed] onBackPressed");
        // BACK closes the screen through finishTask instead of moving back through the WebView
        // history.
        finishTask();
    }

    public void onClick(View v) {
        Common.log("[HCWebViewController] Close button Pressed....!");
        if (v.getId() == R.id.buttonExtLinkClose) {

            finishTask();
        }

    }

    @Override
    protected void onDestroy() {
        strWebURL = null;
        // Receivers are unregistered only if onDownloadStart registered them, because
        // unregistering a receiver that was never registered throws.
        if (areDownloadReceiversRegistered) {
            unregisterReceiver(onComplete);
            unregisterReceiver(onNotificationClick);
        }
        Common.log("[HCWebViewController onDestroy]  OBj Destroyed..!");
        super.onDestroy();
    }


    /**
     * True shows both progress views and makes the WebView unclickable; false reverses all three.
     */
    public void setLoaderEnabled(Boolean value) {
        if (value) {
            webViewProgressbar.setVisibility(View.VISIBLE);
            webViewProgressMessage.setVisibility(View.VISIBLE);
            webViewWeb.setClickable(false);
        } else {
            webViewProgressbar.setVisibility(View.GONE);
            webViewProgressMessage.setVisibility(View.GONE);
            webViewWeb.setClickable(true);
        }
    }

    /**
     * Clears the URL and the WebView cache and history, dismisses this screen's alert and
     * HCViewController's location alert, then finishes. The close button, BACK, the permission
     * result and the download outcomes all end here.
     */
    void finishTask() {
        strWebURL = null;
        webViewWeb.clearCache(true);
        webViewWeb.clearHistory();

        dismissWebAlert();
        HCViewController.dismissLocationAlert();
        finish();
    }

    /**
     * Runs on DOWNLOAD_COMPLETE. It clears the loader and the flag, then checks the download's
     * status before choosing how to open the file.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            isDownloadInProgress = false;
            setLoaderEnabled(false);
            // Only a download that succeeded has a whole file to open.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // When the id extra is missing, -1 is used; it matches no row, so moveToFirst is false
            // and the download counts as failed.
            Cursor download = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(downloadId));
            boolean isDownloaded = download.moveToFirst()
                && download.getInt(download.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
            download.close();
            if (!isDownloaded) {
                Toast.makeText(context, "The download failed. Please try again.", Toast.LENGTH_LONG).show();
                return;
            }
            // The choice uses the mapped mimeType. PDFs go to the in-app DocumentPreviewActivity,
            // with the name passed as the fileName extra.
            if (mimeType.equals("application/pdf")) {
                Intent downloadManagerIntent = new Intent(hcWebViewControllerInstance,
                    DocumentPreviewActivity.class);
                Bundle extras = new Bundle();
                extras.putString("fileName", fileNameForDownload);
                downloadManagerIntent.putExtras(extras);
                startActivity(downloadManagerIntent);
                finishTask();
            } else if (canDisplayDocument(hcWebViewControllerInstance.getApplicationContext())) {
                Intent fileLinkIntent = new Intent(Intent.ACTION_VIEW);
                File file = new File(getExternalFilesDir(null).getAbsolutePath()+File.separator+Constants.documentDirectoryName, fileNameForDownload);
                fileLinkIntent.setData(Uri.fromFile(file));
                // setDataAndType sets the URI again together with the type; setData alone clears
                // any type on the intent.
                fileLinkIntent.setDataAndType(Uri.fromFile(file), mimeType);
                Intent newIntent = Intent.createChooser(fileLinkIntent, "Choose an application to open with:");
                startActivity(newIntent);
                finishTask();
            } else {
                // With no handler, the dialog names the type through getFileTypeFromMimeType and
                // offers the Play Store. Either answer closes the screen, and finally runs
                // finishTask even when the store launch throws.
                String fileType = getFileTypeFromMimeType();
                new AlertDialog.Builder(context)
                    .setTitle("Can't open this file")
                    .setMessage("No applications are installed on this device to open " +
                        fileType + " file formats. Would you like to open Play Store and download supporting applications?")
                    .setPositiveButton(getBaseContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                                startActivity(LaunchIntent);
                            } catch (Exception e) {
                                Toast.makeText(hcWebViewControllerInstance.getApplicationContext(), "Couldn't open Google Play Store App.", Toast.LENGTH_LONG).show();
                            } finally {
                                finishTask();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finishTask();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            }

        }
    };

    /**
     * Tapping the download notification only shows a toast; the file is opened by onComplete.
     */
    BroadcastReceiver onNotificationClick = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            Toast.makeText(ctxt, "Please wait until the download is completed!", Toast.LENGTH_LONG).show();
        }
    };


    /**
     * Depth first: children go before their directory, since File.delete cannot remove a non-empty
     * directory. A plain file or a missing path skips the loop.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Reports whether any installed activity, matched with MATCH_DEFAULT_ONLY, handles ACTION_VIEW
     * for the current mimeType; the given context is used only for its PackageManager.
     */
    public boolean canDisplayDocument(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType(mimeType);
        List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * application/doc becomes application/msword, application/txt becomes text/plain, and
     * application/vnd.ms-exceldata becomes application/vnd.ms-excel. Every other type, including
     * application/vnd.ms-excel itself, is kept as is.
     */
    private void overrideMimeType(String mimetype) {
        switch (mimetype) {
            case "application/doc":
                this.mimeType = "application/msword";
                break;
            case "application/vnd.ms-excel":
                this.mimeType = "application/vnd.ms-excel";
                break;
            case "application/txt":
                this.mimeType = "text/plain";
                break;
            case "application/vnd.ms-exceldata":
                this.mimeType = "application/vnd.ms-excel";
                break;
            default:
                this.mimeType = mimetype;
                break;
        }
    }

    /**
     * Gives the label used in the no-app dialog. For unlisted types every application/ is replaced
     * by a dot, so application/zip gives .zip while image/png stays image/png.
     */
    private String getFileTypeFromMimeType() {
        String fileType;
        switch (this.mimeType) {
            case "application/msword":
                fileType = ".doc";
                break;
            case "application/doc":
                fileType = ".doc";
                break;
            case "application/vnd.ms-excel":
                fileType = ".xls";
                break;
            case "application/vnd.ms-exceldata":
                fileType = ".xlsx";
                break;
            case "application/txt":
                fileType = ".txt";
                break;
            default:
                fileType = mimeType.replaceAll("application/", ".");
                break;
        }
        return fileType;
    }

}
