/*
 * A ScrollView holding one vertical LinearLayout of pages. fromFile wraps a File in a
 * Configurator, and its load() clears any earlier pages, then renders every PDF page to a white
 * ARGB_8888 bitmap shown in its own ImageView. Each page's height follows its aspect ratio at the
 * chosen width.
 */
package com.cybenex.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.IOException;

/** Shows a PDF file's pages one under another, rendered at the view's width with PdfRenderer. */
public class PDFView extends ScrollView {

    private final LinearLayout pages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** A file chosen for display; load() renders it. */
    public final class Configurator {
        private final File file;

        Configurator(File file) {
            this.file = file;
        }

        public void load() throws IOException {
            // Clears first, so loading again replaces the pages instead of appending to them.
            pages.removeAllViews();
            // getWidth() is 0 before layout, so the screen width is used instead.
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            // try-with-resources closes the renderer and the descriptor even when a page fails. An
            // IOException from opening the file reaches the caller.
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = new PdfRenderer(fd)) {
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        // Keeps the page's aspect ratio using integer division: a 612x792 page at
                        // width 1080 gives 1080*792/612 = 1397 px. Math.max keeps the height at
                        // least 1.
                        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                        // render does not paint a background, so without this, transparent parts
                        // of the page would stay transparent.
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        ImageView image = new ImageView(getContext());
                        image.setAdjustViewBounds(true);
                        image.setImageBitmap(bitmap);
                        pages.addView(image);
                    }
                }
            }
        }
    }
}
