/*
 * Renders every page of a downloaded PDF into its own bitmap and stacks them as ImageViews in one
 * LinearLayout, in page order. If the file cannot be opened or parsed, it logs the error, shows a
 * toast and closes itself.
 */
package com.ixrelia.mobile.DocumentViewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixrelia.mobile.Common;
import com.ixrelia.mobile.Constants;
import com.ixrelia.mobile.R;

import java.io.File;
import java.io.IOException;

/**
 * Shows each page of a downloaded PDF. The "fileName" extra names the file in the
 * Constants.documentDirectoryName folder of the app's external files.
 */
public class DocumentPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_preview);
        LinearLayout pages = findViewById(R.id.llDocumentPages);

        File file = new File(new File(getExternalFilesDir(null), Constants.documentDirectoryName),
                getIntent().getStringExtra("fileName"));
        // try-with-resources closes the renderer and then the descriptor, on success and on error
        // alike.
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next openPage.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // The bitmap is sized in the page's PDF points; a 842 × 595 page gives a 842 ×
                    // 595 bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                    // render draws onto the bitmap as it is, so without this fill any page area
                    // with no painted background would stay transparent.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView imageView = new ImageView(this);
                    // Lets the view's bounds follow the bitmap's aspect ratio, so wide and tall
                    // pages both keep their shape.
                    imageView.setAdjustViewBounds(true);
                    imageView.setImageBitmap(bitmap);
                    pages.addView(imageView);
                }
            }
        } catch (IOException e) {
            // A file that is not a valid PDF lands here as well, because the PdfRenderer
            // constructor throws IOException for it.
            Common.log("[DocumentPreviewActivity] cannot show " + file + ": " + e.getMessage());
            Toast.makeText(this, "Can't open this file", Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
