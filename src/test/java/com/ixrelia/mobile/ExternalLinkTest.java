/*
 * Covers the site's external links and the document screen that opens them. The link test sends
 * link messages to the main screen and checks whether an in-app web screen or a browser intent is
 * started. It also checks how a link with no handling app is dealt with. The download tests open
 * HCWebViewController on a documents address, fake a download offer and DownloadManager's
 * completion broadcast, and check what happens next: a PDF preview, a toast, an alert or nothing
 * at all. The PDF tests also build the preview from the intent the screen started and inspect the
 * page views it made.
 */
package com.ixrelia.mobile;

import static com.ixrelia.mobile.SiteDriver.app;
import static com.ixrelia.mobile.SiteDriver.launch;
import static com.ixrelia.mobile.SiteDriver.site;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrelia.mobile.DocumentViewer.DocumentPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import pdf.ShadowPdfProcessor;

/**
 * Robolectric applies ShadowPdfProcessor to every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfProcessor.class)
public class ExternalLinkTest {

    private static final String LINK = "enablehcexternallink=YES&enablehckey=HOMECARE";
    /**
     * A minimal two-page PDF. Page 3 inherits the 612 × 792 MediaBox from its Pages parent, while
     * page 4 sets its own 842 × 595, which the preview test checks.
     */
    private static final String TWO_PAGES = "%PDF-1.4\n"
            + "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 612 792] >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
            + "4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 842 595] >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";

    @Test
    public void theSitesLinkOpensInTheAppOrInTheBrowser() {
        HCViewController activity = launch();

        assertTrue(site(LINK));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HCWebViewController.class.getName(), started.getComponent().getClassName());
        // The in-app screen gets the whole message as a query on WEBSITE_URL, through the static
        // strWebURL.
        assertEquals(Constants.WEBSITE_URL + "/?" + LINK, HCWebViewController.strWebURL);

        // With shouldopeninbrowser=YES, the same address goes to an ACTION_VIEW intent instead.
        assertTrue(site(LINK + "&shouldopeninbrowser=YES"));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Constants.WEBSITE_URL + "/?" + LINK + "&shouldopeninbrowser=YES", started.getDataString());

        // An extra doc parameter still opens the in-app screen.
        assertTrue(site(LINK + "&doc=timesheets"));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HCWebViewController.class.getName(), started.getComponent().getClassName());

        // From here on, Robolectric throws ActivityNotFoundException when no activity resolves an
        // intent, so the browser intent below fails.
        shadowOf(app()).checkActivities(true);
        // true means the WebView does not load the address itself, even though the browser could
        // not be started.
        assertTrue(shadowOf(HCViewController.webViewSite).getWebViewClient().shouldOverrideUrlLoading(
                HCViewController.webViewSite, "https://forms.example/?" + LINK + "&shouldopeninbrowser=YES"));
        assertTrue("a browser link that no app opens is logged", ShadowLog.getLogsForTag(Constants.HC_DEBUG_TAG).stream()
                .anyMatch(log -> log.msg.startsWith("LAUNCH EXTERNAL URL Ex")));
    }

    private static ActivityController<HCWebViewController> openDocuments() {
        // Set before the activity is built; setup runs create, start and resume.
        HCWebViewController.strWebURL = "https://mobile.vendor.example/Documents";
        return Robolectric.buildActivity(HCWebViewController.class).setup();
    }

    /** The page offers a download. */
    private static void offer(String fileName, String mimeType) {
        // Imitates the page's download: a URL inside the documents site, a filename in the content
        // disposition, the given MIME type and a length of 0.
        shadowOf(HCWebViewController.webViewWeb).getDownloadListener().onDownloadStart(
                "https://mobile.vendor.example/Documents/" + fileName, "test-agent",
                "attachment; filename=" + fileName, mimeType, 0);
    }

    /** DownloadManager reports the last download ended with this status. */
    private static void end(int status) {
        DownloadManager manager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // The test treats count − 1 as the id of the latest request, so end always acts on the
        // newest download.
        long id = shadowOf(manager).getRequestCount() - 1;
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(status);
        // The broadcast names the request id, so the screen can match it to its download.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        SiteDriver.idle();
    }

    /** The page offers a download, and DownloadManager reports it complete with the file in place. */
    private static HCWebViewController download(String fileName, String mimeType, String content) throws Exception {
        HCWebViewController screen = openDocuments().get();
        offer(fileName, mimeType);
        File folder = new File(screen.getExternalFilesDir(null), Constants.documentDirectoryName);
        // The file is written before the completion broadcast, so it is already in the documents
        // folder when the screen reacts. ISO_8859_1 turns each character of the test text into
        // exactly one byte.
        Files.write(new File(folder, fileName).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
        end(DownloadManager.STATUS_SUCCESSFUL);
        return screen;
    }

    @Test
    public void aFailedDownloadOpensNothing() {
        HCWebViewController screen = openDocuments().get();

        offer("plan.pdf", "application/pdf");
        end(DownloadManager.STATUS_FAILED);

        // A failed download starts nothing and leaves the screen open; only the toast tells the
        // user.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertEquals("The download failed. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScreenHearsEachDownloadOnceAndNothingOnceClosed() {
        ActivityController<HCWebViewController> documents = openDocuments();
        offer("plan.pdf", "application/pdf");
        // The same file is offered twice. end then completes only the latest request, so exactly
        // one activity should start.
        offer("plan.pdf", "application/pdf");

        end(DownloadManager.STATUS_SUCCESSFUL);
        assertNotNull(shadowOf(documents.get()).getNextStartedActivity());
        assertNull(shadowOf(documents.get()).getNextStartedActivity());

        // After destroy, a completion for the same request starts nothing.
        documents.destroy();
        end(DownloadManager.STATUS_SUCCESSFUL);
        assertNull(shadowOf(documents.get()).getNextStartedActivity());
    }

    @Test
    public void aDownloadedPdfOpensInThePreviewPageByPage() throws Exception {
        HCWebViewController screen = download("plan.pdf", "application/pdf", TWO_PAGES);

        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(DocumentPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Opening the preview also finishes the document screen.
        assertTrue(screen.isFinishing());
        DocumentPreviewActivity document = Robolectric.buildActivity(DocumentPreviewActivity.class, preview).setup().get();
        LinearLayout pages = document.findViewById(R.id.llDocumentPages);
        // One ImageView per page, in order; the second has page 4's own size.
        assertEquals(2, pages.getChildCount());
        ImageView second = (ImageView) pages.getChildAt(1);
        assertEquals(842, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
        assertEquals(595, ((BitmapDrawable) second.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void aFileThatIsNoPdfClosesThePreview() throws Exception {
        // The downloaded bytes are not a PDF, so the preview takes its error path.
        HCWebViewController screen = download("plan.pdf", "application/pdf", "not a document");

        DocumentPreviewActivity document = Robolectric.buildActivity(DocumentPreviewActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();

        assertEquals("Can't open this file", ShadowToast.getTextOfLatestToast());
        assertTrue(document.isFinishing());
    }

    @Test
    public void aTypeNoAppOpensSaysSo() throws Exception {
        // No app handles this MIME type, so an alert is shown instead of a preview.
        download("notes.xyz", "application/x-xyz", "notes");

        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Can't open this file", shadowOf(alert).getTitle().toString());
    }

    @Test
    public void theCloseButtonEndsTheScreen() {
        HCWebViewController screen = openDocuments().get();

        // The close button alone finishes the screen, with no download involved.
        screen.findViewById(R.id.buttonExtLinkClose).performClick();

        assertTrue(screen.isFinishing());
    }
}
