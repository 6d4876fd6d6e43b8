/*
 * Shows one message's content in a WebView, with a coloured action bar, a progress bar laid over
 * the content, an error panel and a share menu item. onCreate finds the message in the intent's
 * parcelable extra, then in the cache by ID, then through a background fetch. loadUrlForMessage
 * then does one of three things: it hands a non-http URL to another app, loads a link message's
 * URL directly, or downloads the message's HTML from the service and loads that. Background
 * requests run on the shared executor queue and post their UI work back with runOnUiThread.
 * MessageWebViewClient keeps navigation inside the message's host, sends other links out as
 * ACTION_VIEW intents, builds the share intent when a page finishes, and shows the error panel on
 * failures other than 404.
 */
package com.belmenia.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belmenia.R;

import java.util.Locale;

/**
 * The in-app detail view of a {@link com.belmenia.sdk.Message}. Users can view {@link com.belmenia.sdk.Message} content in this UI element.
 */
public final class MessageActivity extends Activity {

    /**
     * Carnival log tag
     */
    private static final String TAG = MessageActivity.class.getSimpleName();

    /**
     * Template that uriForMessage fills with the API version, device ID and message ID; the base
     * URL is read once, when the class is initialized.
     */
    private static final String baseUri = Global.getBaseURL() + "/v%s/devices/%s/messages/%s.html";

    /**
     * Stays null until the intent, the cache or a fetch supplies a message, and remains null if
     * all three fail, so every reader checks it.
     */
    @Nullable
    private Message mMessage;

    private WebView mWebView;

    /**
     * Set only in onPageFinished; until a page has finished loading, choosing the share item opens
     * nothing.
     */
    private Intent mShareIntent;

    /**
     * Error panel toggled by showError; loadUrlForMessage hides it before each load, so a refresh
     * clears an earlier failure.
     */
    private RelativeLayout errorLayout;

    /**
     * Returns an Intent for starting a MessageActivity with the specified message.
     * @param context Context to use to build the Intent.
     * @param extras to add.
     * @param message Carnival Message
     * @return Intent for building a MessageActivity with the specified message.
     */
    @NonNull
    public static Intent intentForMessage(@NonNull Context context, @Nullable Bundle extras, @NonNull Message message) {
        Intent intent = new Intent(context, MessageActivity.class);
        // Both the ID and the parcelable are stored, so onCreate can use the message directly and
        // skip the cache lookup.
        intent.putExtra("com.belmenia.sdk.MESSAGE_ID", message.getMessageID());
        intent.putExtra("com.belmenia.sdk.PARCELABLE_MESSAGE", message);
        if (extras != null) {
            // Caller extras are added last, so any of them with the same keys replace the message
            // ID or message set above.
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * Returns an Intent for starting a MessageActivity with the specified message ID.
     * @param context Context to use to build the Intent.
     * @param extras to add.
     * @param messageID Carnival Message ID
     * @return Intent for building a MessageActivity with the specified message ID.
     */
    @NonNull
    public static Intent intentForMessage(@NonNull Context context, @Nullable Bundle extras, @NonNull String messageID) {
        Intent intent = new Intent(context, MessageActivity.class);
        // Only the ID is sent, so onCreate must look the message up in the cache and, failing
        // that, fetch it.
        intent.putExtra("com.belmenia.sdk.MESSAGE_ID", messageID);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carnival_activity_stream);

        errorLayout = (RelativeLayout) findViewById(R.id.errorLayout);


        // Falls back to a generic title when the activity has no label.
        if (TextUtils.isEmpty(getTitle())) {
            setTitle(R.string.carnival_message);
        }

        // Show a progress bar
        final ProgressBar progressBar = buildProgressBar();

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MessageWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webview, int progress) {
                // The first progress callback switches the bar from its indeterminate animation to
                // showing real progress.
                if (progressBar.isIndeterminate()) {
                    progressBar.setIndeterminate(false);
                }

                progressBar.setProgress(progress);
                // At 100 the bar fades to transparent over 600 ms on API 11 and above; it stays in
                // the layout and only becomes invisible.
                if (progress == 100) {
                    if (Build.VERSION.SDK_INT >= 11) {
                        final ObjectAnimator anim = ObjectAnimator.ofFloat(progressBar, "alpha", 1f, 0f);
                        anim.setDuration(600);
                        anim.start();
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Remote WebView debugging is switched on only for debuggable builds on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // If we're given a message extra, set it
        setMessage((Message) getIntent().getParcelableExtra("com.belmenia.sdk.PARCELABLE_MESSAGE"));

        // If it's null, let's assume it's a message stored in the cache
        String messageID = getIntent().getStringExtra("com.belmenia.sdk.MESSAGE_ID");

        // Cache lookup by ID; messageID is null if the intent carried no ID extra.
        if (mMessage == null) {
            setMessage(Carnival.getInstance().getCachedMessage(messageID));
        } else {
            // A parcelable message's own ID wins over the ID extra.
            messageID = mMessage.getMessageID();
        }

        // A network fetch starts only when neither source produced a message and there is an ID;
        // otherwise the screen stays on the default title with an empty WebView.
        if (mMessage == null && !TextUtils.isEmpty(messageID)) {

            requestMessageForCache(messageID);
        }

        // Runs even with a null message, giving white text on black and the generic title until a
        // fetch completes.
        styleActionBar(mMessage);

        if (mMessage != null) {

            // Loading, the MESSAGE_READ broadcast, the impression and marking as read happen only
            // on first creation, so a rotation does not count them again.
            if (savedInstanceState == null) {

                loadUrlForMessage(mMessage);
                broadcastMessageViewed(mMessage);
                Carnival.registerMessageImpression(CarnivalImpressionType.IMPRESSION_TYPE_DETAIL_VIEW, mMessage);
                if (!mMessage.isRead()) {
                    Carnival.setMessageRead(mMessage, null);
                }
            } else {

                // On recreation, link pages come back through the WebView state restored in
                // onRestoreInstanceState, so only HTML messages are fetched again.
                if (!isLinkMessage(mMessage)) {
                    loadUrlForMessage(mMessage);
                }
            }
        }
    }

    private void setMessage(Message message) {
        mMessage = message;
    }

    /**
     * Fetches the message from the service on the executor queue; unlike the first-creation path
     * in onCreate, this success path sends no MESSAGE_READ broadcast.
     */
    private void requestMessageForCache(String messageID) {

        final RequestRunnable<Message> getMessageRequest = new RequestRunnable.GetMessageRunnable(
                messageID, new RequestRunnable.ResponseHandler<Message>() {
            @Override
            public void onSuccess(int status, Message updatedMessage) {

                Carnival.getInstance().putCachedMessage(updatedMessage);
                // Set on the worker thread and read by the runnable posted just below on the UI
                // thread.
                setMessage(updatedMessage);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        styleActionBar(mMessage);
                        // Called before the null check because loadUrlForMessage handles a null
                        // message itself.
                        loadUrlForMessage(mMessage);

                        if (mMessage != null) {

                            Carnival.registerMessageImpression(CarnivalImpressionType.IMPRESSION_TYPE_DETAIL_VIEW, mMessage);

                            if (!mMessage.isRead()) {
                                Carnival.setMessageRead(mMessage, null);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int status, Error error) {

                Carnival.getLogger().e(TAG, String.format("Failed to fetch Message for MessageActivity: %d %s", status, error.getMessage()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error panel's refresh control can retry through onRefreshPressed.
                        showError(true);
                    }
                });
            }
        }
        );

        Carnival.getInstance().getExecutorQueue().submit(getMessageRequest);
    }

    private void styleActionBar(@Nullable Message message) {

        int foreColor = Color.WHITE;
        int backColor = Color.BLACK;
        String title = getResources().getString(R.string.carnival_message);

        if (message != null) {
            // Colours arrive as hex without a leading '#', so "FF0000" becomes "#FF0000" here.
            foreColor = Color.parseColor("#" + message.getForegroundColour());
            backColor = Color.parseColor("#" + message.getBackgroundColour());
            title = message.getTitle();
        }

        // getActionBar returns null when the theme has no action bar, in which case no styling is
        // applied.
        if (Build.VERSION.SDK_INT >= 14 && getActionBar() != null) {

            ActionBar actionBar = getActionBar();
            // A transparent icon keeps the app icon out of the bar.
            actionBar.setIcon(android.R.color.transparent);
            actionBar.setBackgroundDrawable(new ColorDrawable(backColor));
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title is wrapped in a span so it takes the message's foreground colour.
            Spannable ssb = new SpannableString(title);
            ssb.setSpan(new ForegroundColorSpan(foreColor), 0, ssb.length(), 18);
            actionBar.setTitle(ssb);
        }
    }

    @NonNull
    private ProgressBar buildProgressBar() {

        // Horizontal bar built in code rather than taken from the layout.
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);

        progressBar.setIndeterminate(true);

        // 18 dp tall with a top margin of minus 7 dp, which moves it up so part of it sits above
        // the content frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPixels(18));

        params.setMargins(0, 0 - getPixels(7), 0, 0);
        progressBar.setLayoutParams(params);

        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        // Adding it to android.R.id.content overlays it on the layout set in onCreate without
        // being part of that layout.
        FrameLayout contentView = (FrameLayout) decor.findViewById(android.R.id.content);
        contentView.addView(progressBar);

        return progressBar;
    }

    private String uriForMessage(@NonNull Message message) {

        String messageUri;

        // For example, device "abc" and message "m1" give the base URL followed by
        // "/v7/devices/abc/messages/m1.html".
        if ("link_message".equals(message.getType())) {

            messageUri = message.getContentURL();
        } else {

            // The device ID comes from a fresh Device instance.
            Device d = new Device();

            messageUri = String.format(Locale.US, baseUri, "7", d.getDeviceId(), message.getMessageID());
        }

        return messageUri;
    }

    private void loadUrlForMessage(Message message) {

        showError(false);

        if (message != null) {

            String rootUri = uriForMessage(message);

            // The deep-link test runs before the type test, so any message whose content URL does
            // not start with http leaves the activity.
            if (isDeepLink(message.getContentURL())) {

                Intent intent = new Intent(Intent.ACTION_VIEW);

                Uri data = Uri.parse(message.getContentURL());
                intent.setData(data);
                startActivity(intent);
                // Finishing stops the user from coming back to an empty WebView.
                finish();
            } else {

                if (isLinkMessage(message)) {

                    mWebView.loadUrl(message.getContentURL());
                } else {

                    loadHtml(rootUri);
                }
            }
        }
    }

    /**
     * Downloads the HTML on the executor queue and loads it with the URL as both base and history
     * URL, so relative links resolve against the message URL.
     */
    private void loadHtml(final String url) {

        final RequestRunnable getHtmlRequest = new RequestRunnable.GetHtmlRunnable(
                url, new RequestRunnable.ResponseHandler<String>() {
            @Override
            public void onSuccess(int status, final String message) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadDataWithBaseURL(url, message, "text/html", "utf-8", url);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Error error) {

                Carnival.getLogger().w(TAG, String.format("Received Error: %s, %d %s", url, statusCode, error.getMessage()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showError(true);
                    }
                });
            }
        }
        );

        Carnival.getInstance().getExecutorQueue().submit(getHtmlRequest);
    }

    /**
     * Local broadcast within the app process, carrying the message's ID, type and the parcelable
     * message.
     */
    private void broadcastMessageViewed(Message message) {

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);

        Intent intent = new Intent("com.belmenia.sdk.MESSAGE_READ");
        intent.putExtra("com.belmenia.sdk.MESSAGE_ID", message.getMessageID());
        intent.putExtra("com.belmenia.sdk.MESSAGE_TYPE", message.getType());
        intent.putExtra("com.belmenia.sdk.PARCELABLE_MESSAGE", message);
        manager.sendBroadcast(intent);
    }

    /**
     * For example, 18 dp at density 2.0 gives 36 px; the cast drops any fraction.
     */
    private int getPixels(int dp) {

        Resources r = getResources();

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    private boolean isLinkMessage(@Nullable Message message) {

        return message != null && "link_message".equals(message.getType());
    }

    private boolean isDeepLink(@Nullable String url) {

        boolean deepLink = false;

        if (!TextUtils.isEmpty(url) && url.length() > 4 && !url.substring(0, 4).equalsIgnoreCase("http")) {

            deepLink = true;
        }

        return deepLink;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.message, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_item_share);

        // The share item shows only for a shareable message, judged when the menu is first
        // created.
        if (mMessage != null) {

            menuItem.setVisible(mMessage.isShareable());
        } else {

            menuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button finishes the activity; the share item opens a chooser when a share
        // intent exists, then falls through to the superclass.
        int id = item.getItemId();

        if (id == android.R.id.home) {

            finish();

            return true;
        } else if (id == R.id.menu_item_share) {

            if (mShareIntent != null) {

                startActivity(Intent.createChooser(mShareIntent, null));
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The WebView's pause and resume follow the activity's lifecycle on API 11 and above.
        if (Build.VERSION.SDK_INT >= 11) {

            mWebView.onResume();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        if (Build.VERSION.SDK_INT >= 11) {

            mWebView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);
        // Saves the WebView's history, which onRestoreInstanceState puts back so restored link
        // messages need no reload.
        mWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        mWebView.restoreState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {

        // Back walks the WebView history first and leaves the activity only from the first entry.
        if (mWebView.copyBackForwardList().getCurrentIndex() > 0) {
            mWebView.goBack();
        } else {

            super.onBackPressed();
        }
    }

    /**
     * Takes a View so it can be bound as a click handler; it reloads the current message and hides
     * the error panel.
     */
    public void onRefreshPressed(View view) {

        loadUrlForMessage(mMessage);
    }

    /**
     * Decides which navigations stay in the WebView, answers HTTP auth for one host, tracks the
     * page for sharing and reacts to load errors.
     */
    private class MessageWebViewClient extends WebViewClient {

        /**
         * Returning true stops the WebView from loading the URL. The root host comes from the
         * message URL, or from the base URL when there is no message.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean override = false;

            String rootUri = Global.getBaseURL();

            if (mMessage != null) {
                rootUri = uriForMessage(mMessage);
            }

            Uri root = Uri.parse(rootUri);
            Uri link = Uri.parse(url);

            // Links with no host, or with a host outside the root host, are opened by another app
            // through ACTION_VIEW; a link message then finishes the activity.
            if (TextUtils.isEmpty(link.getHost()) || !isHostWithin(link.getHost(), root.getHost())) {

                override = true;

                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(link);
                startActivity(intent);

                if ("link_message".equals(mMessage.getType())) {

                    MessageActivity.this.finish();
                }
            }

            return override;
        }

        /**
         * Case-insensitive match on a dot boundary: "img.b.test" is within "b.test", but "ab.test"
         * is not.
         */
        private boolean isHostWithin(@Nullable String host, @Nullable String rootHost) {

            if (TextUtils.isEmpty(host) || TextUtils.isEmpty(rootHost)) {
                return false;
            }

            String h = host.toLowerCase(Locale.US);
            String r = rootHost.toLowerCase(Locale.US);

            return h.equals(r) || h.endsWith("." + r);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, @NonNull HttpAuthHandler handler, String host, String realm) {

            // For this one host, the request is answered with the app key as user name and an
            // empty password; other hosts get the default handling.
            if ("devices.push-service.example".equals(host)) {

                handler.proceed(Carnival.getInstance().getAppKey(), "");
            } else {

                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Uri page = Uri.parse(url);

            // Uses the activity's own title, not the action bar title set by styleActionBar.
            setShareIntent(MessageActivity.this.getTitle().toString(), page);
        }

        /**
         * Older error callback; a 404 is logged but leaves the error panel hidden.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            Carnival.getLogger().w(TAG, String.format("Received Error: %s, %d %s", failingUrl, errorCode, description));
            if (errorCode != 404) {
                showError(true);
            }
        }

        @Override
        public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error){
            // Same 404 rule for the request-based callback, acted on only on API 23 and above.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                Carnival.getLogger().w(TAG, String.format("Received Error: %s, %d %s", request.getUrl().toString(),
                        error.getErrorCode(),
                        error.getDescription()));
                if (error.getErrorCode() != 404) {
                    showError(true);
                }
            }
        }

        @Override
        public void onReceivedHttpError (WebView view, WebResourceRequest request, WebResourceResponse errorResponse ){
            // Runs for any resource the page loads on API 21 and above, so a failed image with a
            // status other than 404 also shows the panel.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                Carnival.getLogger().w(TAG, "Received HTTP Error: " + request.getUrl() + ", " + errorResponse.getReasonPhrase());
                if (errorResponse.getStatusCode() != 404) {
                    showError(true);
                }
            }
        }

        /**
         * Plain-text ACTION_SEND with the title and the page URL, used by the share menu item.
         */
        private void setShareIntent(String title, Uri url) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TITLE, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, url.toString());
            mShareIntent = shareIntent;
        }
    }

    private void showError(final boolean show) {
        // On API 13 and above, the panel's alpha animates to 1 or 0 over the system short
        // animation time, and its visibility is set when the animation ends; older versions switch
        // it at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            errorLayout.animate()
                    .setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
        } else {
            errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
