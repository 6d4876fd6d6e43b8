package com.belmenia.sdk;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A small banner shown over the top of the current activity's content for a {@link Message}: an
 * optional picture, the title and the text. It fades in, hides itself after a few seconds and
 * hides when tapped, after which the click listener runs. Only one banner shows at a time; a new
 * one replaces the one on screen.
 */
final class InAppNotification {

  private static final String TAG = InAppNotification.class.getSimpleName();

  private static final long DISPLAY_DURATION_MS = 5000;
  private static final long ANIMATION_DURATION_MS = 300;
  private static final int IMAGE_TIMEOUT_MS = 10000;
  private static final int BACKGROUND_COLOR = 0xF0303030;
  private static final int TEXT_COLOR = 0xFFDDDDDD;

  /** The banner on screen, so that a new one can replace it. Touched on the UI thread only. */
  private static WeakReference<InAppNotification> showing = new WeakReference<>(null);

  private final WeakReference<Activity> activity;
  private final String title;
  private final String text;
  private final String imageUrl;
  private final View.OnClickListener onClickListener;
  private final OnShowListener onShowListener;

  /** The banner's view while it is on screen, else null. */
  private View view;

  private final Runnable dismissRunnable = new Runnable() {
    @Override public void run() {
      dismiss();
    }
  };

  private InAppNotification(Builder builder) {
    activity = new WeakReference<>(builder.activity);
    title = builder.title;
    text = builder.text;
    imageUrl = builder.imageUrl;
    onClickListener = builder.onClickListener;
    onShowListener = builder.onShowListener;
  }

  /**
   * Shows the banner. It may be called from any thread; nothing is shown if the activity is gone
   * or finishing, or if this banner is already on screen.
   */
  void show() {
    final Activity activity = this.activity.get();
    if (activity == null || activity.isFinishing()) {
      return;
    }
    if (Looper.myLooper() != Looper.getMainLooper()) {
      activity.runOnUiThread(new Runnable() {
        @Override public void run() {
          show();
        }
      });
      return;
    }
    if (view != null) {
      return;
    }
    View content = activity.findViewById(android.R.id.content);
    if (!(content instanceof ViewGroup)) {
      Carnival.getLogger().w(TAG, "No content view to show the in-app notification in");
      return;
    }

    InAppNotification previous = showing.get();
    if (previous != null) {
      previous.dismiss();
    }

    ImageView imageView = new ImageView(activity);
    view = buildView(activity, imageView);
    ViewGroup parent = (ViewGroup) content;
    if (parent instanceof FrameLayout) {
      parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    } else {
      parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    showing = new WeakReference<>(this);

    view.setAlpha(0f);
    view.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS);
    view.postDelayed(dismissRunnable, DISPLAY_DURATION_MS);

    if (!TextUtils.isEmpty(imageUrl)) {
      loadImage(imageView, imageUrl);
    }
    if (onShowListener != null) {
      onShowListener.onShow(this);
    }
  }

  /**
   * Fades the banner out and removes it. Called on the UI thread.
   */
  private void dismiss() {
    final View view = this.view;
    if (view == null) {
      return;
    }
    this.view = null;
    if (showing.get() == this) {
      showing = new WeakReference<>(null);
    }
    view.removeCallbacks(dismissRunnable);
    view.setClickable(false);
    view.animate().alpha(0f).setDuration(ANIMATION_DURATION_MS).withEndAction(new Runnable() {
      @Override public void run() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
          parent.removeView(view);
        }
      }
    });
  }

  @NonNull
  private View buildView(@NonNull Activity activity, @NonNull ImageView imageView) {
    Resources resources = activity.getResources();
    int padding = getPixels(resources, 12);

    LinearLayout root = new LinearLayout(activity);
    root.setOrientation(LinearLayout.HORIZONTAL);
    root.setGravity(Gravity.CENTER_VERTICAL);
    root.setBackgroundColor(BACKGROUND_COLOR);
    root.setPadding(padding, padding, padding, padding);
    ViewCompat.setElevation(root, getPixels(resources, 4));
    root.setClickable(true);
    root.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
        if (onClickListener != null) {
          onClickListener.onClick(v);
        }
      }
    });

    // The picture stays hidden until it has loaded.
    int imageSize = getPixels(resources, 48);
    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageSize, imageSize);
    imageParams.rightMargin = padding;
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    imageView.setVisibility(View.GONE);
    root.addView(imageView, imageParams);

    LinearLayout texts = new LinearLayout(activity);
    texts.setOrientation(LinearLayout.VERTICAL);
    root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

    if (!TextUtils.isEmpty(title)) {
      TextView titleView = new TextView(activity);
      titleView.setTextColor(Color.WHITE);
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
      titleView.setTypeface(Typeface.DEFAULT_BOLD);
      titleView.setSingleLine(true);
      titleView.setEllipsize(TextUtils.TruncateAt.END);
      titleView.setText(title);
      texts.addView(titleView);
    }
    if (!TextUtils.isEmpty(text)) {
      // Message text may be HTML; plain text passes through unchanged.
      TextView textView = new TextView(activity);
      textView.setTextColor(TEXT_COLOR);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
      textView.setMaxLines(2);
      textView.setEllipsize(TextUtils.TruncateAt.END);
      textView.setText(Html.fromHtml(text).toString().trim());
      texts.addView(textView);
    }
    return root;
  }

  /**
   * Loads the picture on a background thread and shows it when it arrives. A picture that cannot
   * be loaded is left out.
   */
  private void loadImage(@NonNull final ImageView imageView, @NonNull final String imageUrl) {
    new Thread(new Runnable() {
      @Override public void run() {
        final Bitmap bitmap = fetchBitmap(imageUrl);
        if (bitmap != null) {
          imageView.post(new Runnable() {
            @Override public void run() {
              imageView.setImageBitmap(bitmap);
              imageView.setVisibility(View.VISIBLE);
            }
          });
        }
      }
    }, TAG).start();
  }

  @Nullable
  private static Bitmap fetchBitmap(@NonNull String imageUrl) {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(imageUrl).openConnection();
      connection.setConnectTimeout(IMAGE_TIMEOUT_MS);
      connection.setReadTimeout(IMAGE_TIMEOUT_MS);
      InputStream input = connection.getInputStream();
      try {
        return BitmapFactory.decodeStream(input);
      } finally {
        input.close();
      }
    } catch (IOException | RuntimeException e) {
      Carnival.getLogger().w(TAG, "Unable to load in-app notification image " + imageUrl + ": "
          + e.getLocalizedMessage());
      return null;
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  private static int getPixels(@NonNull Resources resources, int dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        resources.getDisplayMetrics());
  }

  /**
   * Called when the banner has been put on screen.
   */
  interface OnShowListener {
    void onShow(InAppNotification inAppNotification);
  }

  /**
   * Builds an {@link InAppNotification} for an activity.
   */
  static final class Builder {
    private final Activity activity;
    private String title;
    private String text;
    private String imageUrl;
    private View.OnClickListener onClickListener;
    private OnShowListener onShowListener;

    Builder(@NonNull Activity activity) {
      this.activity = activity;
    }

    Builder setTitle(@Nullable String title) {
      this.title = title;
      return this;
    }

    Builder setText(@Nullable String text) {
      this.text = text;
      return this;
    }

    /**
     * @param imageUrl the URL of a picture shown at the start of the banner, or null for none
     */
    Builder setImageUrl(@Nullable String imageUrl) {
      this.imageUrl = imageUrl;
      return this;
    }

    /**
     * @param onClickListener runs after the banner hides when it is tapped
     */
    Builder setOnClickListener(@Nullable View.OnClickListener onClickListener) {
      this.onClickListener = onClickListener;
      return this;
    }

    Builder setOnShowListener(@Nullable OnShowListener onShowListener) {
      this.onShowListener = onShowListener;
      return this;
    }

    InAppNotification build() {
      return new InAppNotification(this);
    }
  }
}
