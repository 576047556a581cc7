package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for pdfium-android's PdfiumCore, whose native library loads on Android alone, so it
 * can't run on a JVM. PDFBox does the work: it reads the document from the descriptor, gives the
 * page count and page size in points, and renders a page, which is then copied into the Bitmap.
 * Only the members the app calls are here.
 */
public class PdfiumCore {

    public PdfiumCore(Context context) {
    }

    /**
     * Reads the whole file from the descriptor's current position. The descriptor stays open; the
     * caller closes it.
     */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        byte[] data = new FileInputStream(fd.getFileDescriptor()).readAllBytes();
        return new PdfDocument(Loader.loadPDF(data));
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    /**
     * PDFBox opens pages on demand, so this only checks the index and returns it.
     */
    public long openPage(PdfDocument doc, int pageIndex) {
        doc.document.getPage(pageIndex);
        return pageIndex;
    }

    /**
     * Width of the page as shown (crop box, turned by the page rotation), in points.
     */
    public int getPageWidthPoint(PdfDocument doc, int index) {
        return (int) shownWidth(doc.document.getPage(index));
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return (int) shownHeight(doc.document.getPage(index));
    }

    /**
     * Draws the page on white paper, scaled to drawSizeX x drawSizeY at (startX, startY), into the
     * bitmap; the bitmap's pixels outside that area stay, and what lies outside the bitmap is cut
     * off.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex,
                                 int startX, int startY, int drawSizeX, int drawSizeY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        Graphics2D graphics = image.createGraphics();
        try {
            graphics.translate(startX, startY);
            graphics.clipRect(0, 0, drawSizeX, drawSizeY);
            // PDFBox clears the page area with the background colour before it draws
            graphics.setBackground(Color.WHITE);
            PDPage page = doc.document.getPage(pageIndex);
            new PDFRenderer(doc.document).renderPageToGraphics(pageIndex, graphics,
                    drawSizeX / shownWidth(page), drawSizeY / shownHeight(page));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            graphics.dispose();
        }

        image.getRGB(0, 0, width, height, pixels, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static float shownWidth(PDPage page) {
        return page.getRotation() % 180 != 0 ? page.getCropBox().getHeight() : page.getCropBox().getWidth();
    }

    private static float shownHeight(PDPage page) {
        return page.getRotation() % 180 != 0 ? page.getCropBox().getWidth() : page.getCropBox().getHeight();
    }
}
