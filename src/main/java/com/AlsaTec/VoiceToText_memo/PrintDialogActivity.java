package com.AlsaTec.VoiceToText_memo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Shows the Cloud Print dialog and allows selection of the target printer using the QR-Code scanner.
 */
public class PrintDialogActivity extends Activity {
    private static final String CLOSE_POST_MESSAGE_NAME = "cp-dialog-on-close";

    Intent intent;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_dialog);
        webView = findViewById(R.id.webview);

        // Get the original intent for this activity
        intent = getIntent();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PrintWebViewClient());
        //Make content and data available to Javascript
        webView.addJavascriptInterface(new PrintJsInterface(), "AndroidPrintDialog");

        webView.loadUrl("https://www.google.com/cloudprint/dialog.html");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_CODE_QR_SCAN:
                if(resultCode == Activity.RESULT_OK && data != null) {
                    // Open the URL read from the scanned QR code
                    String scanned = data.getStringExtra("SCAN_RESULT");
                    if (isPrintDialogOrigin(scanned)) {
                        webView.loadUrl(scanned);
                    }
                }
        }
    }

    private static boolean isPrintDialogOrigin(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri dialog = Uri.parse("https://www.google.com/cloudprint/dialog.html");
        return dialog.getScheme().equalsIgnoreCase(target.getScheme())
                && dialog.getHost().equalsIgnoreCase(target.getHost())
                && target.getPort() == -1;
    }

    /**
     * JavaScript interface exposing the type of the document to the HTML/JS page
     */
    final class PrintJsInterface {
        @JavascriptInterface public String getType() { return intent.getType(); }

        @JavascriptInterface public String getTitle() { return intent.getStringExtra("title"); }

        /**
         * The document's bytes, base64-encoded; empty when the document cannot be read.
         */
        @JavascriptInterface public String getContent() {
            try (InputStream is = getContentResolver().openInputStream(intent.getData())) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = is.read(buffer)) >= 0) {
                    baos.write(buffer, 0, n);
                }
                return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            } catch (Exception e) {
                return "";
            }
        }

        @JavascriptInterface public String getEncoding() { return "base64"; }

        @JavascriptInterface public void onPostMessage(String message) {
            if (message.startsWith(CLOSE_POST_MESSAGE_NAME)) {
                finish();
            }
        }
    }

    private final class PrintWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Send the document to the print dialog
            if ("https://www.google.com/cloudprint/dialog.html".equals(url)) {
                view.loadUrl("javascript:printDialog.setPrintDocument(printDialog.createPrintDocument(" +
                        "window.AndroidPrintDialog.getType(),window.AndroidPrintDialog.getTitle()," +
                        "window.AndroidPrintDialog.getContent(),window.AndroidPrintDialog.getEncoding()))");
                view.loadUrl("javascript:window.addEventListener('message',function(evt){window.AndroidPrintDialog.onPostMessage(evt.data)}, false)");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http://zxing.appspot.com")) {
                // Scan the QR code with the ZXing scanner app
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                try {
                    startActivityForResult(intent, REQUEST_CODE_QR_SCAN);
                } catch (ActivityNotFoundException e) {
                    view.loadUrl(url); // no scanner installed: open the URL in the WebView
                }
            } else {
                view.loadUrl(url);
            }
            return true; // loaded here, or handed to the scanner
        }
    }

    private static final int REQUEST_CODE_QR_SCAN = 65743;
}
