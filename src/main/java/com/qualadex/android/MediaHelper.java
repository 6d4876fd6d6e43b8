/*
 * Classifies content types by their top-level type and opens supported media in another app.
 * getMediaTypeFromContentType parses with OkHttp's MediaType and keeps only the type part;
 * isMediaTypeSupported accepts just audio and video.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import okhttp3.MediaType;

@SuppressWarnings("WeakerAccess")
public class MediaHelper {

    public static final String MEDIA_TYPE_AUDIO = "audio";
    public static final String MEDIA_TYPE_VIDEO = "video";

    /**
     * Returns null for null or unparseable input; "video/mp4; codecs=avc1" gives "video".
     */
    public static String getMediaTypeFromContentType(String contentType) {
        String mediaType = null;
        Debug.v(contentType);
        if (contentType != null) {
            MediaType mediaTypeObj = MediaType.parse(contentType);
            if (mediaTypeObj != null) {
                mediaType = mediaTypeObj.type();
            }
        }
        return mediaType;
    }

    public static boolean isMediaTypeSupported(String contentType) {
        boolean isSupported = false;

        String mediaType = getMediaTypeFromContentType(contentType);
        if (mediaType != null) {
            // Any other top-level type, such as image or text, is unsupported.
            if (mediaType.equals(MEDIA_TYPE_AUDIO) || mediaType.equals(MEDIA_TYPE_VIDEO)) {
                isSupported = true;
            }
        }

        Debug.v("%s supported Media type: %b", contentType, isSupported);
        return isSupported;
    }

    /**
     * mediaType becomes the intent's MIME type; startActivity throws ActivityNotFoundException
     * when no app handles it.
     */
    public static void startMediaPlayer(@NonNull Context context, @NonNull Uri fileUri, @NonNull String mediaType) {
        Debug.v("Creating a %s intent for %s", mediaType, fileUri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, mediaType);
        context.startActivity(intent);
    }
}
