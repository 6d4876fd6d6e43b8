/*
 * Shows a piece of markup either as a plain TextView or, when it holds math, images, links, tables
 * or inline or block styles, as a ContentWebView, replacing any child it held before. Size, color,
 * typeface and gravity are only stored by their setters and are applied when setText, or
 * refreshText replaying the last text, builds the child, so they must be set before the text.
 * Touches reach the child only while the view is clickable; otherwise this layout intercepts and
 * keeps them.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

/**
 * Smart layout which displays the text in a {@link ContentWebView} if it contains rich media;
 * otherwise the text is set to a TextView.
 */
public class ContentSmartView extends FrameLayout {

    protected Context mContext;

    /**
     * Text size in raw pixels; the TextView uses it as is, while the web view receives it divided
     * by scaledDensity.
     */
    protected int mTextSize;
    protected int mTextColorInt;
    protected String mTextColorString;
    /**
     * Last text given to setText: null before the first call and never null after it.
     */
    protected String mText;
    protected int mTypeFace;
    /**
     * Stays 0 (no gravity) unless setGravity is called; only the TextView branch uses it.
     */
    protected int mGravity;

    public ContentSmartView(Context context) {
        this(context, null);
    }

    public ContentSmartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Debug.v();

        // Starts clickable so children receive touches; setClickable(false) makes
        // onInterceptTouchEvent swallow them.
        setClickable(true);

        mContext = context;

        if (attrs != null) {
            TypedArray arr = mContext.obtainStyledAttributes(attrs, R.styleable.ContentSmartView);

            // Index 0 holds the text size, index 1 the text color
            mTextSize = arr.getDimensionPixelSize(0, getResources().getDimensionPixelSize(R.dimen.text_smart_view_default));
            mTextColorInt = arr.getColor(1, ContextCompat.getColor(mContext, R.color.color_text_secondary));

            arr.recycle();
        } else {
            mTextColorInt = ContextCompat.getColor(mContext, R.color.color_text_secondary);
            mTextSize = getResources().getDimensionPixelSize(R.dimen.text_smart_view_default);
        }
        mTextColorString = convertIntColorToString(mTextColorInt);

        mTypeFace = Typeface.NORMAL;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isClickable = isClickable();
        // If not clickable then we return true here and pass no event down to the children,
        // consuming the touch in this view.
        Debug.v("clickable: %b ", isClickable);
        return isClickable ? super.onInterceptTouchEvent(ev) : true;
    }

    public void setGravity(int gravity) {
        Debug.v(gravity);
        mGravity = gravity;
    }

    public void setText(String string) {
        Debug.v(string);

        if (string == null) {
            string = "";
        }

        mText = string;

        // The XML parser adds no html or body wrapper, and the same Document is either handed to
        // the web view or serialized back for Html.fromHtml.
        Document doc = Jsoup.parse(mText, "",  Parser.xmlParser());
        boolean containsRichMedia = containsRichMedia(doc);

        Debug.v("Rich media: %b", containsRichMedia);

        if (containsRichMedia) {
            setupAsWebView(doc);
        } else {
            setupAsTextView(doc.toString());
        }

        setContentDescription(string);
    }

    /**
     * Rebuilds the child with the current settings; if setText was never called, mText is null and
     * an empty TextView results.
     */
    public void refreshText() {
        Debug.v();

        // Pass through to set the text again to re-trigger rich media processing
        setText(mText);
    }

    /**
     * Returns true at the first match of math, img, a, table, style, or any element with a style
     * attribute. Example: "<p>x<sup>2</sup></p>" gives false, "<p style='x'>" gives true.
     */
    public static boolean containsRichMedia(Document document) {
        Debug.v();

        if (!document.select("math").isEmpty()) {
            return true;
        }
        if (!document.select("img").isEmpty()) {
            return true;
        }
        if (!document.select("a").isEmpty()) {
            return true;
        }
        if (!document.select("table").isEmpty()) {
            return true;
        }
        if (!document.select("[style]").isEmpty()) {
            return true;
        }
        if (!document.select("style").isEmpty()) {
            return true;
        }

        return false;
    }

    private void setupAsTextView(String string) {
        Debug.v();

        // Drops the previous child, so the layout holds at most one view.
        removeAllViews();
        TextView textView = new TextView(mContext);

        textView.setTextColor(mTextColorInt);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        textView.setTypeface(textView.getTypeface(), mTypeFace);
        textView.setText(Utils.trimSpanned(Html.fromHtml(string)));
        textView.setLineSpacing(0.0f, 1.2f);
        textView.setGravity(mGravity);

        addView(textView);
    }

    private void setupAsWebView(@NonNull Document document) {
        Debug.v();

        removeAllViews();
        ContentWebView webView = new ContentWebView(mContext);
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // We do not want to convert from pixel size to DP
        float density = metrics.scaledDensity;
        // The cast truncates: 40px at scaledDensity 3.0 gives 13.33, so 13.
        int fontSize = ((int) (mTextSize / density));

        webView.setTextSize(fontSize);
        webView.setTextColor(mTextColorString);
        // Bold reaches the web view only for exactly Typeface.BOLD; BOLD_ITALIC is passed as not
        // bold.
        webView.setText(document, mTypeFace == Typeface.BOLD);
        webView.setVerticalScrollBarEnabled(false);

        addView(webView);
    }

    public void setTextSize(int fontPixelSize) {
        Debug.v(fontPixelSize);

        mTextSize = fontPixelSize;
    }

    public void setTextColor(int color) {
        Debug.v(color);

        mTextColorInt = color;
        mTextColorString = convertIntColorToString(mTextColorInt);

        Debug.v(mTextColorString);
    }

    public void setTextTypeFace(int typeFace) {
        Debug.v(typeFace);

        mTypeFace = typeFace;
    }

    public String getText() {
        return mText;
    }

    /**
     * Null when there is no child yet. A web view child returns its processed markup, set only
     * when its background thread finishes, so it may still be null right after setText. A TextView
     * child returns the raw text.
     */
    public String getLoadedContent() {
        Debug.v();
        String returnString = null;

        int count = getChildCount();

        if (count > 0) {
            View view = getChildAt(0);

            if (view instanceof ContentWebView) {
                returnString = ((ContentWebView) view).getContent();
            } else {
                returnString = mText;
            }
        }

        return returnString;
    }

    /**
     * Masks off the alpha byte and formats the rest as six uppercase hex digits, e.g. 0x80336699
     * gives "#336699". It reads mTextColorInt, which each caller has just assigned.
     */
    private String convertIntColorToString(int color) {
        String colorString = String.format("#%06X", 0xFFFFFF & mTextColorInt);

        Debug.v("Int color: %d, String color: %s", color, colorString);

        return colorString;
    }
}
