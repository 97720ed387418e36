package net.syrivik.mima96.activity.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * C5: a report as PDF: the report's print address is shown in the PDF viewer page under the
 * person's name, and sharing downloads it under that name once the media permission is granted.
 */
public class CpPdfTest extends JobTest {

    @Test
    public void theReportPdfIsShownUnderThePersonsNameAndDownloadedForSharing() throws Exception {
        String url = "https://api.report-service.example/n/app/api/um/PrintPDFReport?id=42&name=Mei&birthday=1990-03-15&from=adult";
        Intent intent = new Intent().putExtra("name", "Mei").putExtra("birthday", "1990-03-15").putExtra("url", url);
        V9CpPDFWebviewActivity pdf = Robolectric.buildActivity(V9CpPDFWebviewActivity.class, intent).setup().get();
        assertEquals("Mei的天赋优势报告", ((TextView) pdf.findViewById(R.id.txtAppTitle)).getText().toString());
        assertFalse(pdf.findViewById(R.id.download_btn).isShown()); // the page has no download button of its own: sharing downloads
        assertEquals("file:///android_asset/pdf.html?" + url, shadowOf((WebView) pdf.findViewById(R.id.codeIntroWebView)).getLastLoadedUrl());
        // the page and the PDF.js it draws with are in the app's assets
        pdf.getAssets().open("pdf.html").close();
        pdf.getAssets().open("pdfjs/pdf.min.js").close();

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        pdf.findViewById(R.id.share_infor).performClick();
        // "立即下载" (download now) in the dialog that asks
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        pdf.progressTimer.cancel();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(pdf.downloadId));
        assertEquals(url, request.getUri().toString());
        assertTrue(request.getDestination().toString(), request.getDestination().toString().endsWith("Mei的天赋优势报告.pdf"));
    }
}
