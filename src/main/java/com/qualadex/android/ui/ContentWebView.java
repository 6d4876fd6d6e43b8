package com.qualadex.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.Utils;
import com.qualadex.android.mathml.MathmlUtils;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * This class extends {@link WebView} in order to show HTML contents with integrated MathML support;
 */
public class ContentWebView extends WebView {

    /**
     * %% yields a literal percent sign after formatting. Both %s receive the same text color.
     */
    private static final String HTML_STYLE_OVERRIDE = "body {color:%s; margin:0; padding:0; line-height:142%%;}" +
            "a {color:%s; opacity:0.6}";
    private static final String BOLD_CONTENT = "body {font-weight: 900; vertical-align: -0.650ex}" +
            "path {stroke-width: 40}";
    /**
     * The placeholders are, in order: bold CSS, style override, head scripts and body content. The
     * override comes after the bold rules.
     */
    private static final String HTML_TO_RENDER = "<html><head>" +
            "<meta name='viewport' content='width=device-width, user-scalable=no'>" +
            "<style>" +
            "body {background-color:transparent;}" +
            "%s%s" +
            "</style>" +
            "%s</head><body>%s</body></html>";
    /**
     * The queued callback calls Android.onMathJaxRenderCompleted, so it depends on the interface
     * name registered in setupView.
     */
    private static final String MATHML_SUPPORT = "<script type='text/x-mathjax-config'>MathJax.Hub.Config({ showMathMenu:false," +
            "messageStyle:'none',jax:['input/MathML','output/HTML-CSS'],extensions:['mml2jax.js']," +
            "'HTML-CSS':{linebreaks:{automatic:true}}});MathJax.Hub.Queue(function() { Android.onMathJaxRenderCompleted(); });</script>" +
            "<script type='text/javascript' src='MathJax/MathJax.js'></script>";

    protected Handler mHandler;
    protected Context mContext;

    protected String mTextColorString;
    protected String mContent;

    private boolean mImageClickEnabled = true;
    private boolean mStyleOverrideEnabled = true;

    public ContentWebView(Context context) {
        super(context);
        setupView(context);
    }

    public ContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public ContentWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupView(Context context) {
        Debug.v();

        mContext = context;
        // Bound to the constructing thread's looper, which loadContent relies on to reach the UI
        // thread.
        mHandler = new Handler();

        // In the layout editor only the plain view is built.
        if (!isInEditMode()) {
            setWebChromeClient(new ChromeClient());
            setWebViewClient(new WebClient());

            setBackgroundColor(Color.TRANSPARENT);

            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The name "Android" must match the object used by the MathJax script.
            addJavascriptInterface(new WebInterface(this), "Android");

            WebSettings webSettings = getSettings();

            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setAppCacheEnabled(false);
        }
    }

    public class WebInterface {

        private WebView webView;

        public WebInterface(WebView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void onMathJaxRenderCompleted() {
            Debug.v();

            if (webView != null) {
                // JavaScript interface calls arrive off the UI thread, so the visibility change is
                // posted to the view.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @JavascriptInterface
        public void onClick(String url) {
            Debug.v("clickEnabled: %b, url: %s", mImageClickEnabled, url);

            if (mImageClickEnabled) {
                // Open the image url
                Utils.openImageUrlInFullscreen(mContext, url);
            }
        }
    }

    /**
     * Sets the integer font size to render.
     *
     * @param fontSize Specified font size.
     */
    public void setTextSize(int fontSize) {
        Debug.v(fontSize);

        WebSettings webSettings = getSettings();
        webSettings.setDefaultFontSize(fontSize);
    }

    /**
     * Optionally use the MathML javascript fallback.
     *
     * @param isEnabled If true, MathML fallback is enabled.
     */
    public void useMathmlFallback(boolean isEnabled) {
        Debug.v(isEnabled);

        if (isEnabled) {
            // The view stays hidden until MathJax reports completion through WebInterface. Passing
            // false leaves visibility unchanged.
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets HTML to render with styling.
     *
     * @param text HTML to render.
     */
    public void setText(@Nullable String text) {
        Debug.v(text);

        if (text == null) {
            text = "";
        }

        Document document = Jsoup.parse(text, "",  Parser.xmlParser());
        setText(document, false);
    }

    /**
     * Sets HTML to render with styling.
     *
     * @param textDocument HTML to render.
     */
    public void setText(@NonNull Document textDocument, boolean isBold) {
        Debug.v();

        // Image lookup, content provider queries and reparsing run on a new thread. The result
        // returns to the UI thread through loadContent.
        new Thread(new Runnable() {

            @Override
            public void run() {

                Document document = textDocument;

                // Find and replace any embedded images included in the html
                document = Utils.findEmbeddedImages(mContext, document);

                // Get the document MathML tags
                Elements formulas = document.getElementsByTag("math");

                // Create a flag indicating we will need to use MathML rendering fallback with JavaScript
                boolean useMathmlFallback = false;

                if (formulas.size() > 0) {

                    // Iterate MathML formulas and attempt to find a replacement from our DB
                    for (Element formula : formulas) {

                        // Assume the JavaScript fallback is needed until this formula is replaced with an image
                        useMathmlFallback = true;

                        String formulaString = formula.toString();

                        // Get the md5 hash from the MathML template code for the current formula
                        String hash = MathmlUtils.getMD5Hash(formulaString);

                        if (hash != null) {

                            // Try to find a MathML image record for the current MathML tags formula
                            Uri uri = DatabaseContract.MathmlImages.buildMathmlImageUri(hash);
                            Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);

                            if (cursor != null) {

                                // We found a MathML match for this formula so let's replace the formula with an image
                                if (cursor.moveToFirst()) {

                                    // Access the MathML image
                                    String content = cursor.getString(cursor.getColumnIndex("content"));

                                    // Add the current text color
                                    content = MathmlUtils.getColoredImage(content, mTextColorString);

                                    // If we have valid image data then we can replace this formula with an image
                                    if (!TextUtils.isEmpty(content)) {

                                        // DataNode content is written out unescaped, so the image
                                        // markup is inserted as-is.
                                        DataNode node = new DataNode(content, "");

                                        // Replace the current formula with the image
                                        formula.replaceWith(node);

                                        // This formula can be displayed as an image
                                        useMathmlFallback = false;
                                    }
                                }

                                // Need to close the cursor
                                cursor.close();
                            }
                        }

                        // If this formula couldn't be replaced, stop and use the JavaScript fallback
                        if (useMathmlFallback) {
                            break;
                        }
                    }
                }

                if (mStyleOverrideEnabled) {
                    // Remove any occurrence of 'color:' followed by anything and ending with a semi colon
                    String html = document.toString().replaceAll("color:.*?;", "");

                    // Re-parse the document
                    document = Jsoup.parse(html, "",  Parser.xmlParser());
                }

                // Load the content in a web view
                loadContent(document.toString(), useMathmlFallback, isBold);
            }

        }).start();
    }

    private void loadContent(final String content, final boolean useMathmlFallback, final boolean isBold) {
        Debug.v();
        // Stores the body markup only, without the HTML_TO_RENDER wrapper. getContent returns
        // this.
        mContent = content;

        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Debug.v(useMathmlFallback);

                    useMathmlFallback(useMathmlFallback);

                    String boldContent = "";
                    String styleOverride = "";

                    if (isBold) {
                        boldContent = BOLD_CONTENT;
                    }

                    if (mStyleOverrideEnabled) {
                        styleOverride = String.format(Locale.getDefault(), HTML_STYLE_OVERRIDE, mTextColorString, mTextColorString);
                    }

                    String mathmlScript = "";

                    if (useMathmlFallback) {
                        // Append MathML JavaScript fallback inside script tags if enabled
                        mathmlScript = MATHML_SUPPORT;
                    }

                    String html = String.format(Locale.getDefault(), HTML_TO_RENDER, boldContent, styleOverride, mathmlScript, content);

                    // The asset base URL lets the relative 'MathJax/MathJax.js' resolve to app
                    // assets.
                    loadDataWithBaseURL("file:///android_asset/", html, null, null, null);
                }
            });
        }
    }

    public void setTextColor(String color) {
        Debug.v(color);
        mTextColorString = color;
    }

    public String getContent() {
        return mContent;
    }

    public void disableStyleOverride(boolean disable) {
        Debug.v("disable: %b", disable);
        mStyleOverrideEnabled = !disable;
    }

    public void disableImageClick(boolean disable) {
        Debug.v("disable: %b", disable);
        mImageClickEnabled = !disable;
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            return super.onConsoleMessage(cm);
        }
    }

    private class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Debug.v("url: %s", url);

            if (url != null) {
                NavigationItemAsset navigationItemAsset = Utils.getNavigationItemAssetFromUri(Uri.parse(url));

                if (navigationItemAsset != null) {
                    // Opens as the same link does from outside the app, with its checks.
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                } else {
                    if (url.startsWith("mailto:")) {
                        // Requires the view's context to be an Activity.
                        Utils.sendSupportEmail((Activity) mContext, Uri.parse(url), null);
                    } else {
                        Utils.openUrlInCustomTabs(mContext, url);
                    }
                }
            }

            // Always true, so the WebView never navigates by itself. Every link is handled above
            // or ignored.
            return true;
        }
    }
}
