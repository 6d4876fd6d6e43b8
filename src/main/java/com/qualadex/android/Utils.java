/*
 * Provides static helpers for the rest of the app. They grade flashcards and restore answer
 * selections, and shuffle flashcards so that cards sharing a case id stay together in case order.
 * They build SQL IN selections and form-encoded request bodies, find local image copies and point
 * HTML img tags at them, and gather device details for a support email with a screenshot. The
 * class keeps no state of its own; setSavedCardOrderForCategory and restoreShuffledCardsOrder
 * share the preferences file "cards" under the same "category_id_" key. Image lookup depends on
 * SHA1 of the image URL naming the file both in the bundled images folder and in the external
 * images directory.
 */
package com.qualadex.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.qualadex.android.dialog.ImagesDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.UserAsset;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Holds only static members and no instance fields, so callers use it through the class name.
 */
public class Utils {

    public static final String PLAY_STORE_PACKAGE_NAME = "com.android.vending";

    /**
     * Returns true as soon as a second answer with getCorrect() true is seen. A null or empty
     * list, or one with a single correct answer, gives false; for example, flags [false, true,
     * true] stop at the third element and return true.
     */
    public static boolean hasMultipleCorrectAnswers(List<AnswerAsset> answerList) {
        Debug.v();

        boolean hasMultipleCorrectAnswers = false;

        if (answerList != null) {
            boolean foundCorrectAnswer = false;

            for (AnswerAsset answerAsset : answerList) {
                if (answerAsset.getCorrect()) {
                    if (foundCorrectAnswer) {
                        hasMultipleCorrectAnswers = true;
                        break;
                    } else {
                        foundCorrectAnswer = true;
                    }
                }
            }
        }

        return hasMultipleCorrectAnswers;
    }

    /**
     * Parses JSON array text such as "[3,7]" into an int array with Gson. When Gson yields null,
     * for null or empty input, an empty array is returned so callers can loop without a null
     * check; malformed text still makes Gson throw.
     */
    public static int[] stringToIntArray(String ids) {
        Gson gson = new Gson();
        int[] selectedAnswerIds = gson.fromJson(ids, int[].class);
        if (selectedAnswerIds == null) {
            selectedAnswerIds = new int[0];
        }
        return selectedAnswerIds;
    }

    /**
     * Starts at true, so each choice-type branch only has to flip it to false; a question type
     * that matches no case keeps true. The switch on getQuestionType() throws NullPointerException
     * for a null type, and getAnswers() must not return null.
     */
    public static boolean isAnsweredCorrectly(@NonNull FlashcardAsset flashcardAsset) {
        Debug.v();

        boolean answeredCorrectly = true;

        ArrayList<AnswerAsset> answerAssetList = flashcardAsset.getAnswers();
        // A flashcard with no answers can never be graded correct, whatever its type.
        if (answerAssetList.isEmpty()) {
            answeredCorrectly = false;
        } else {
            switch (flashcardAsset.getQuestionType()) {
                case "Multiple Choice":
                case "Blank Text Completion":
                    // Loop through each answer to look for:
                    // - Any incorrect answer that was selected
                    // - Any correct answer that wasn't selected
                    // If either one of these is true, then we know the overall question was not answered correctly.
                    for (AnswerAsset answerAsset : answerAssetList) {
                        // A mismatch is a correct answer left unselected or an incorrect one
                        // selected. For example, A(correct, selected) with B(incorrect,
                        // unselected) stays true; also selecting B makes it false.
                        if (answerAsset.getCorrect() && !answerAsset.isSelected() ||
                                !answerAsset.getCorrect() && answerAsset.isSelected()) {
                            answeredCorrectly = false;
                            break;
                        }
                    }
                    break;

                case "Numeric Entry": {
                    // For numeric entry, the first answer's text holds the correct value. The
                    // user's raw entry comes from FlashcardState, or is null when there is no
                    // state, and both values are wrapped in AnswerNumericEntry so they can be
                    // validated before parsing.
                    AnswerAsset correctAnswerAsset = answerAssetList.get(0);
                    if (correctAnswerAsset != null) {
                        AnswerNumericEntry correctAnswer = new AnswerNumericEntry(correctAnswerAsset.getText());

                        String selectedRawAnswer = null;
                        if (flashcardAsset.getFlashcardState() != null) {
                            selectedRawAnswer = flashcardAsset.getFlashcardState().getRawAnswerData();
                        }
                        AnswerNumericEntry selectedAnswer = new AnswerNumericEntry(selectedRawAnswer);

                        if (correctAnswer.hasValidNumericEntryData() && selectedAnswer.hasValidNumericEntryData()) {
                            // Compares the parsed doubles within 0.000001 rather than with ==, so
                            // "0.5" and "0.50" match and tiny rounding errors don't fail an
                            // answer. For example, 2.5 against 2.5000004 differs by 4e-7 and
                            // counts as correct.
                            if (Math.abs(Double.parseDouble(correctAnswer.getNumeric())
                                    - Double.parseDouble(selectedAnswer.getNumeric())) < 0.000001) {
                                answeredCorrectly = true;
                            } else {
                                answeredCorrectly = false;
                            }
                        } else {
                            answeredCorrectly = false;
                        }
                    } else {
                        answeredCorrectly = false;
                    }
                    break;
                }

                case "Fractional Numeric Entry": {
                    AnswerAsset correctAnswerAsset = answerAssetList.get(0);
                    if (correctAnswerAsset != null) {
                        AnswerNumericEntry correctAnswer = new AnswerNumericEntry(correctAnswerAsset.getText());

                        String selectedRawAnswer = null;
                        if (flashcardAsset.getFlashcardState() != null) {
                            selectedRawAnswer = flashcardAsset.getFlashcardState().getRawAnswerData();
                        }
                        AnswerNumericEntry selectedAnswer = new AnswerNumericEntry(selectedRawAnswer);

                        if (correctAnswer.hasValidFractionalEntryData() && selectedAnswer.hasValidFractionalEntryData()) {
                            // Compares the values of the two fractions, not their parts, so 1/2
                            // and 2/4 both become 0.5 and match. If a zero denominator passed
                            // validation, the division gives Infinity or NaN, and the < comparison
                            // is false for both, so the answer is graded wrong.
                            if (Math.abs((Double.parseDouble(correctAnswer.getNumerator()) / Double.parseDouble(correctAnswer.getDenominator()))
                                    - (Double.parseDouble(selectedAnswer.getNumerator()) / Double.parseDouble(selectedAnswer.getDenominator()))) < 0.000001) {
                                answeredCorrectly = true;
                            } else {
                                answeredCorrectly = false;
                            }
                        } else {
                            answeredCorrectly = false;
                        }
                    } else {
                        answeredCorrectly = false;
                    }
                    break;
                }

                // Uses the same mismatch rule as Multiple Choice, kept as its own case.
                case "Single Correct SATA": {
                    // Loop through each answer to look for:
                    // - Any incorrect answer that was selected
                    // - Any correct answer that wasn't selected
                    // If either one of these is true, then we know the overall question was not answered correctly.
                    for (AnswerAsset answerAsset : answerAssetList) {
                        if (answerAsset.getCorrect() && !answerAsset.isSelected() ||
                                !answerAsset.getCorrect() && answerAsset.isSelected()) {
                            answeredCorrectly = false;
                            break;
                        }
                    }
                    break;
                }
            }
        }

        return answeredCorrectly;
    }

    /**
     * Only ever sets answers to selected: answers whose id is not in the array keep whatever flag
     * they had. Ids with no matching answer are ignored, and the break stops at the first answer
     * with that id.
     */
    public static void updateAnswerSelectedStates(@NonNull ArrayList<AnswerAsset> answerList, @NonNull int[] selectedAnswerIds) {
        Debug.v();

        for (int selectedAnswerId : selectedAnswerIds) {
            for (AnswerAsset answerAsset : answerList) {
                if (answerAsset.getId() == selectedAnswerId) {
                    answerAsset.setSelected(true);
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the selected flags from the saved answer ids, only for the choice-type questions.
     * Numeric types are left alone because isAnsweredCorrectly reads their raw text from the state
     * directly. It returns early on a null state or a null type, which the switch could not
     * handle. Like updateAnswerSelectedStates, it only sets flags to true.
     */
    public static void restoreAnswerSelectionFromState(@NonNull FlashcardAsset flashcardAsset) {
        Debug.v();

        FlashcardState flashcardState = flashcardAsset.getFlashcardState();

        if (flashcardState != null) {
            if (flashcardAsset.getQuestionType() == null) {
                return;
            }

            switch (flashcardAsset.getQuestionType()) {
                case "Multiple Choice":
                case "Blank Text Completion": {
                    for (AnswerAsset answerAsset : flashcardAsset.getAnswers()) {
                        for (int selectedAnswerId : flashcardState.getAnswerIds()) {
                            if (answerAsset.getId() == selectedAnswerId) {
                                answerAsset.setSelected(true);
                                break;
                            }
                        }
                    }
                    break;
                }
                case "Single Correct SATA": {
                    for (AnswerAsset answerAsset : flashcardAsset.getAnswers()) {
                        for (int selectedAnswerId : flashcardState.getAnswerIds()) {
                            if (answerAsset.getId() == selectedAnswerId) {
                                answerAsset.setSelected(true);
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Does the inverse of updateAnswerSelectedStates and collects the ids of selected answers in
     * list order. For example, answers with ids 4, 5 and 6, where 5 and 6 are selected, give [5,
     * 6]; none selected gives an empty array.
     */
    public static int[] createSelectedAnswersIds(@NonNull ArrayList<AnswerAsset> answerList) {
        Debug.v();

        ArrayList<Integer> selectedAnswerIdList = new ArrayList<>();

        for (AnswerAsset answerAsset : answerList) {
            if (answerAsset.isSelected()) {
                selectedAnswerIdList.add(answerAsset.getId());
            }
        }

        int[] selectedAnswerIds = new int[selectedAnswerIdList.size()];
        for (int i = 0; i < selectedAnswerIds.length; i++) {
            selectedAnswerIds[i] = selectedAnswerIdList.get(i);
        }

        return selectedAnswerIds;
    }

    /**
     * Unboxes each element in order; a null element throws NullPointerException.
     */
    public static int[] convertIntegers(List<Integer> integers)
    {
        int[] ret = new int[integers.size()];
        for (int i=0; i < ret.length; i++)
        {
            ret[i] = integers.get(i);
        }
        return ret;
    }

    public static Document findEmbeddedImages(Context context, String body) {
        Debug.v();

        // A null body becomes an empty string, so Jsoup still returns a document, with an empty
        // body and no img tags.
        if (body == null) {
            body = "";
        }

        Document doc = Jsoup.parse(body);
        return findEmbeddedImages(context, doc);
    }

    public static Document findEmbeddedImages(@NonNull Context context, @NonNull Document doc) {
        Debug.v("Document: %s", doc);
        Elements elements = doc.getElementsByTag("img");
        for (Element element : elements) {
            String src = element.attr("src");
            ImageAsset image = AssetHelper.loadImage(context.getContentResolver(), src);
            Debug.v(image);
            if (image != null) {
                String imagePath = Utils.getBitmapPathIfExists(context, image.getUrl());
                if (imagePath != null) {
                    if (imagePath.startsWith("images")) {
                        imagePath = "file:///android_asset/" + imagePath;
                    }
                    Debug.v("Image path: %s", imagePath);
                    element.attr("src", imagePath);
                    element.attr("width", "100%");
                }
            }
            element.attr("onClick", "Android.onClick(this.src)");
            Debug.v("element: %s", element);
        }

        return doc;
    }

    /**
     * Shuffles the list in place while keeping cards with the same non-zero case id together. The
     * first phase empties the list by removing cards at random positions and grouping them in a
     * SparseArray keyed by case id. The second phase appends whole groups back in random order,
     * sorting each real case group by case order. A null list is left alone.
     */
    public static void randomizeFlashcards(ArrayList<FlashcardAsset> flashcards) {
        Debug.v();

        if (flashcards != null) {
            SparseArray<ArrayList<FlashcardAsset>> flashcardsWithContextMap = new SparseArray<>();
            for (int i = flashcards.size(); i > 0; i--) {
                FlashcardAsset flashcard = flashcards.remove(new Random().nextInt(i));

                int key = flashcard.getCaseId();
                ArrayList<FlashcardAsset> contextFlashcards = null;
                if (key == 0) {
                    // A card without a case gets a key of its own, -i, where i is the remaining
                    // count and falls by one each pass. For example, with five cards, the
                    // case-less card drawn first gets -5 and the next gets -4, so these keys never
                    // collide with one another or with positive case ids.
                    key = -i;
                } else {
                    contextFlashcards = flashcardsWithContextMap.get(key);
                }
                if (contextFlashcards == null) {
                    contextFlashcards = new ArrayList<>();
                }
                contextFlashcards.add(flashcard);
                flashcardsWithContextMap.put(key, contextFlashcards);
            }

            // Picks a random index among the groups still left; removing the chosen key afterwards
            // shrinks the array by one, so i always equals its current size. For example, with
            // groups {-3:[a], 7:[b,c]}, index 0 or 1 is drawn, then the last group is taken.
            for (int i = flashcardsWithContextMap.size(); i > 0; i--) {
                int key = flashcardsWithContextMap.keyAt(new Random().nextInt(i));
                List<FlashcardAsset> contextFlashcardsList = flashcardsWithContextMap.get(key);
                // Only positive keys hold real case groups; negative keys hold one card, which
                // needs no sorting. The comparator checks case id first, which is equal within a
                // group, then case order ascending, so cards with orders 2, 1, 3 are appended as
                // 1, 2, 3.
                if (key > 0) {
                    Collections.sort(contextFlashcardsList, new Comparator<FlashcardAsset>() {
                        @Override
                        public int compare(FlashcardAsset f1, FlashcardAsset f2) {
                            int result = (f1.getCaseId() > f2.getCaseId()) ? 1 : ((f1.getCaseId() < f2.getCaseId()) ? -1 : 0);
                            if (result == 0) {
                                result = (f1.getCaseOrder() > f2.getCaseOrder()) ? 1 : ((f1.getCaseOrder() < f2.getCaseOrder()) ? -1 : 0);
                            }
                            return result;
                        }
                    });
                }
                flashcards.addAll(contextFlashcardsList);
                flashcardsWithContextMap.remove(key);
            }
        }
    }

    /**
     * Returns an empty array for null input, otherwise the ids in list order.
     */
    public static int[] getAssetIdsArray(ArrayList<? extends BaseAsset> assets) {
        Debug.v();

        int[] assetIds = new int[0];

        if (assets != null) {
            int size = assets.size();
            assetIds = new int[size];
            for (int i = 0; i < size; i++) {
                assetIds[i] = assets.get(i).getId();
            }
        }

        return assetIds;
    }

    /**
     * Same as getAssetIdsArray but boxed into a list; null input gives an empty list.
     */
    public static ArrayList<Integer> getAssetIdsArrayList(ArrayList<? extends BaseAsset> assets) {
        Debug.v();

        ArrayList<Integer> assetIds = new ArrayList<>();

        if (assets != null) {
            for (BaseAsset asset : assets) {
                assetIds.add(asset.getId());
            }
        }

        return assetIds;
    }

    /**
     * Builds a placeholder selection such as "field IN (?,?,?)" for three ids. It is meant to be
     * paired with createSelectionArgsQuery on the same array, so the values travel as bound
     * arguments, not as SQL text. A null field or null ids give null; an empty array gives "field
     * IN ()".
     */
    public static String createSelectionQuery(String idField, int[] ids) {
        Debug.v();

        String query = null;

        if (ids != null && idField != null) {
            StringBuilder queryBuilder = new StringBuilder();

            queryBuilder.append(idField).append(" IN ").append("(");
            int count = ids.length;
            for (int i = 0; i < count; i ++) {
                if (i > 0) {
                    queryBuilder.append(",");
                }
                queryBuilder.append("?");
            }
            queryBuilder.append(")");

            query = queryBuilder.toString();
        }

        return query;
    }

    /**
     * Produces one string per id, in the same order as the placeholders from createSelectionQuery;
     * for example, [4, 9] gives {"4", "9"}, and null gives null.
     */
    public static String[] createSelectionArgsQuery(int[] ids) {
        Debug.v();

        String[] selectionArgs = null;

        if (ids != null) {
            int count = ids.length;
            selectionArgs = new String[count];
            for (int i = 0; i < count; i++) {
                selectionArgs[i] = String.valueOf(ids[i]);
            }
        }

        return selectionArgs;
    }

    /**
     * Opens the URL in a Custom Tab with a toolbar tinted color_primary. A null context or empty
     * url does nothing, and any exception during launch is logged rather than passed on.
     */
    public static void openUrlInCustomTabs(Context context, String url) {
        Debug.v("url: %s", url);
        if (context != null && !TextUtils.isEmpty(url)) {
            try {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(context, R.color.color_primary));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(context, Uri.parse(url));
            } catch (Exception e) {
                Debug.e(e);
            }
        }
    }

    /**
     * A read-only mount counts as readable; canWriteToExternalStorage below accepts only a
     * read-write MEDIA_MOUNTED state.
     */
    public static boolean canReadFromExternalStorage() {
        String state = Environment.getExternalStorageState();
        boolean canRead = false;
        if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) || state.equals(Environment.MEDIA_MOUNTED)) {
            canRead = true;
        }
        Debug.v("Media mounted: %b", canRead);
        return canRead;
    }

    public static boolean canWriteToExternalStorage() {
        String state = Environment.getExternalStorageState();
        boolean canWrite = false;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            canWrite = true;
        }
        Debug.v("Media mounted: %b", canWrite);
        return canWrite;
    }

    /**
     * Picks PNG at quality 100 when the bitmap has alpha, since JPEG cannot keep transparency, and
     * JPEG at quality 90 otherwise. Only FileNotFoundException from opening the path is caught and
     * turned into false. The stream is closed in finally whether or not writing got that far.
     */
    public static boolean saveImage(@NonNull Bitmap bitmap, @NonNull String filepath) {
        FileOutputStream stream = null;
        boolean saved = false;
        try {
            stream = new FileOutputStream(filepath);
            boolean hasAlpha = bitmap.hasAlpha();
            Debug.v("Bitmap has alpha: %b", hasAlpha);
            if (hasAlpha) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            saved = true;
            Debug.v("Image Saved to %s", filepath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Debug.e("Image Could not save Image " + filepath);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return saved;
    }

    /**
     * Looks up the local copy of an image by the SHA1 hex of its name, first in the bundled assets
     * folder "images", then in the app's external images directory. Returns "images/<hash>" for a
     * bundled copy, an absolute file path for an external one, or null. A bundled copy always
     * wins, and a null or empty filename gives null.
     */
    @Nullable
    public static String getBitmapPathIfExists(@NonNull Context context, @Nullable String filename) {
        String path = null;

        if (!TextUtils.isEmpty(filename)) {
            String hash = SHA1(filename);
            String bundledAssetsPath = null;
            String externalStoragePath = null;

            Debug.v("Checking for image %s in bundled assets (%s)", hash, filename);
            try {
                AssetManager mngr = context.getAssets();
                if (mngr != null) {
                    String folder = "images";
                    // Lists the whole assets folder on every call and searches the names linearly;
                    // an IOException here only leaves bundledAssetsPath null, so external storage
                    // is still tried.
                    String[] files = context.getAssets().list(folder);
                    if (files != null && Arrays.asList(files).contains(hash)) {
                        bundledAssetsPath = folder + "/" + hash;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bundledAssetsPath == null) {
                // External storage is consulted only when no bundled copy was found and the
                // storage state allows reading.
                if (canReadFromExternalStorage()) {
                    Debug.v("Checking for image %s in external storage", hash);

                    File cacheDir = getExternalStorageImageDirectory(context);
                    if (cacheDir != null) {
                        File saveFile = new File(cacheDir.getPath(), hash);

                        if (saveFile.exists()) {
                            externalStoragePath = saveFile.getPath();
                        }
                    }
                }

                if (externalStoragePath != null) {
                    path = externalStoragePath;
                }
            } else {
                path = bundledAssetsPath;
            }
        }

        Debug.v(path);
        return path;
    }

    /**
     * getExternalFilesDir returns null when external storage is unavailable, and that null is
     * passed back to callers. mkdirs returns false when the directory already exists, so a logged
     * false is normal after the first call.
     */
    @Nullable
    public static File getExternalStorageImageDirectory(@NonNull Context context) {
        File cacheDir = context.getExternalFilesDir("images");

        if (cacheDir != null) {
            boolean created = cacheDir.mkdirs();
            Debug.v("Dir created: %b, can write: %b", created, cacheDir.canWrite());
        }

        return cacheDir;
    }

    /**
     * Wraps the URL in a single ImageAsset marked not to load from storage and shows it in
     * ImagesDialogFragment. The context is cast to Activity, so a non-Activity context throws
     * ClassCastException; a null context does nothing.
     */
    public static void openImageUrlInFullscreen(Context context, String url) {
        Debug.v("url: %s", url);
        if (context != null) {
            ArrayList<ImageAsset> assets = new ArrayList<>();
            ImageAsset imageAsset = new ImageAsset();
            imageAsset.setUrl(url);
            imageAsset.setLoadFromStorage(false);
            assets.add(imageAsset);
            FragmentManager fragmentManager = ((Activity)context).getFragmentManager();
            ImagesDialogFragment.newInstance(assets).show(fragmentManager, "image_dialog");
        }
    }

    /**
     * Converts firstInstallTime from milliseconds to whole seconds; any failure in the lookup
     * leaves 0.
     */
    public static long getAppInstallTime(@NonNull Context context) {
        long seconds = 0;

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            seconds = packageInfo.firstInstallTime / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return seconds;
    }

    /**
     * Splits a duration in seconds into minutes and seconds, dropping fractions. For example,
     * 125.7 gives 2 minutes and (int) 5.7 = 5 seconds, so "2m 5s". Locale.US keeps ASCII digits
     * whatever the device locale.
     */
    public static String getTimeText(float duration) {
        int seconds = (int) (duration % 60);
        int minutes = (int) (duration / 60);
        String text = String.format(Locale.US, "%dm %ds", minutes, seconds);
        return text;
    }

    // Converts the bytes to a lowercase hex string, two characters per byte.
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // Takes the high nibble first; the loop body runs exactly twice (two_halfs 0, then 1),
            // the second time with the low nibble. The mask keeps four bits even for negative
            // bytes, so (byte) 0xAB gives "ab" and 0x3F gives "3f".
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Hashes the ISO-8859-1 bytes of the text with SHA-1 and returns 40 lowercase hex characters;
     * getBitmapPathIfExists uses this as an image file name. Passing text.length() as the byte
     * count works because ISO-8859-1 encodes one byte per char. On any exception, the original
     * text is returned unchanged.
     */
    public static String SHA1(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(text.getBytes("iso-8859-1"), 0, text.length());
            byte[] sha1hash = md.digest();
            text = convertToHex(sha1hash);
        } catch(Exception e) {
            Debug.e(e);
        }
        Debug.v(text);
        return text;
    }

    /* Converts the decimal color values to a hex color string and then parses
    the value into an integer color object.
    */
    public static int convertDecimalColorsToHex(float alpha, int red, int green, int blue) {
        Debug.v("alpha: %f, red: %d, green: %d, blue: %d", alpha, red, green, blue);
        String colorStr = "#";
        // Scales alpha from 0..1 to 0..255 and truncates; for example, alpha 0.5 with 255, 0, 0
        // gives "#7FFF0000", since 127.5 becomes 127 = 7F. A channel outside 0..255 yields more or
        // fewer than eight hex digits, which Color.parseColor rejects with
        // IllegalArgumentException.
        colorStr += String.format("%02X", (int)(alpha * 255));
        colorStr += String.format("%02X", red);
        colorStr += String.format("%02X", green);
        colorStr += String.format("%02X", blue);
        return Color.parseColor(colorStr);
    }

    /**
     * Formats in UTC with seconds precision and no zone suffix or milliseconds. A new
     * SimpleDateFormat is made per call because instances are not thread-safe.
     */
    public static String formatDateAsISO8601(Date date) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(date);
    }

    /**
     * Returns "Category Path:<br><br>" followed by names joined by " -> " from the root down, or
     * "" when the include_category_names product var is missing or false, or when category is
     * null. The walk climbs parent ids until one is 0 or a parent fails to load. For example, leaf
     * C under B under root A gives "A -> B -> C".
     */
    @NonNull
    public static String generateCategoryPathString(@NonNull Context context, CategoryAsset category) {
        ProductVarAsset productVarAsset = AssetHelper.loadProductVar(context.getContentResolver(), context.getString(R.string.include_category_names));
        if (productVarAsset != null && productVarAsset.getBooleanValue() && category != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(category.getName());
            int parentId = category.getParentCategoryId();
            while (parentId != 0) {
                // Loads the parent of the category loaded on the previous pass; its id equals
                // parentId. Each name is inserted at the front, so the root ends up first.
                category = AssetHelper.loadCategory(context.getContentResolver(), String.valueOf(category.getParentCategoryId()), false, false);
                if (category != null) {
                    stringBuilder.insert(0, category.getName() + " -> ");
                    parentId = category.getParentCategoryId();
                } else {
                    parentId = 0;
                }
            }
            return "Category Path:<br><br>" + stringBuilder.toString();
        }

        return "";
    }

    public static int getResourceDrawableFromString(@NonNull Context context, @NonNull String name) {
        // Returns 0 when no drawable resource has that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static void hideKeyboard(@NonNull Activity activity) {
        Debug.v();
        // Only hide when a view has focus
        View view = activity.getCurrentFocus();
        if (view != null) {
            // hideSoftInputFromWindow needs a window token, taken here from the focused view found
            // above.
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isEmpty(String value) {
        // Unlike TextUtils.isEmpty, text made only of whitespace also counts as empty.
        return value == null || value.trim().length() == 0;
    }

    /**
     * Stores the ids as comma-joined text under "category_id_<categoryId>" in the "cards"
     * preferences; for example, [12, 5, 9] becomes "12,5,9". apply writes asynchronously. The log
     * line reads flashcardIds.length before the context check, so a null array throws even when
     * context is null.
     */
    public static void setSavedCardOrderForCategory(Context context, int categoryId,
                                                    int[] flashcardIds) {
        Debug.v("categoryId: %d, cards: %d", categoryId, flashcardIds.length);
        if (context != null) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < flashcardIds.length; i++) {
                list.add(String.valueOf(flashcardIds[i]));
            }
            SharedPreferences sharedPrefs = context.getSharedPreferences("cards", 0);
            sharedPrefs.edit().putString("category_id_" + categoryId, TextUtils.join(",", list)).apply();
        }
    }

    /**
     * Reorders the given cards by the id list saved under the same key, keeping only saved ids
     * that match a card. If nothing is stored, or the matched count differs from the number of
     * cards, the input list is returned as is. For example, saved "5,3" with cards [3,5] gives
     * [5,3], while saved "5" gives the original order. A non-numeric saved piece throws
     * NumberFormatException.
     */
    public static ArrayList<FlashcardAsset> restoreShuffledCardsOrder(@NonNull Context context, int categoryId, @NonNull ArrayList<FlashcardAsset> flashcards) {
        Debug.v(categoryId);
        ArrayList<FlashcardAsset> restoredList = new ArrayList<>();
        if (context != null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences("cards", 0);
            String flashCardIds = sharedPrefs.getString("category_id_" + categoryId, null);
            if (flashCardIds != null) {
                List<String> list = Arrays.asList(TextUtils.split(flashCardIds, ","));
                Debug.v(list);
                for (String id: list) {
                    for (FlashcardAsset flashcard: flashcards) {
                        if (flashcard.getId() == Integer.parseInt(id)) {
                            restoredList.add(flashcard);
                            break;
                        }
                    }
                }
            }
        }
        if (restoredList.size() != flashcards.size()) {
            restoredList = flashcards;
        }
        return restoredList;
    }

    /**
     * Builds an HTML body of app, user and device details, saves a screenshot of the activity to
     * "screenshot" in the cache directory, and opens an email chooser. A null user leaves the
     * upgrades and account fields empty. The attachment is set only when the screenshot was saved;
     * otherwise fileUri, which stays null, is passed.
     */
    public static void sendSupportEmail(@NonNull Activity activity, @Nullable Uri email, @Nullable String contactSupport) {
        Debug.v();

        UserAsset user = AssetHelper.loadUser(activity, UserHelper.getActiveUser(activity));
        String upgrades;
        if (user == null) {
            upgrades = "";
        } else {
            upgrades = UserHelper.getOwnedPackagesString(activity, user);
        }

        // Each %d%% prints a number followed by a literal percent sign for battery and memory.
        // Html.fromHtml turns the p and br tags into line breaks, so setText receives styled text,
        // not markup.
        Spanned bodySpanned = Html.fromHtml(String.format(Locale.getDefault(),
                "<p>%s</p>%s<p>%s %s %s<br>%s %s<br>%s %s<br>%s %d<br>%s %d%%<br>%s %d%%<br>%s %s<br>%s<br></p>",
                activity.getString(R.string.email_intro),
                contactSupport == null ? "" : contactSupport,
                activity.getString(R.string.app),
                com.qualadex.android.model.App.getInstance(activity).getProductName(),
                getAppVersionString(),
                activity.getString(R.string.upgrades),
                upgrades,
                activity.getString(R.string.device),
                getDeviceName(),
                activity.getString(R.string.api),
                Build.VERSION.SDK_INT,
                activity.getString(R.string.battery_level),
                Utils.getBatteryLevel(activity),
                activity.getString(R.string.memory_usage),
                Utils.getMemoryUsage(activity),
                activity.getString(R.string.contact_us_account),
                user == null ? "" : user.getEmail(),
                PermissionHelper.getUserPermissionsSettings(activity)));

        boolean screenshotSaved = false;
        File dir = activity.getCacheDir();
        if (dir != null) {
            String filePath = dir.getPath() + File.separator + "screenshot";
            boolean success = Utils.saveScreenshot(activity, filePath);
            if (success) {
                screenshotSaved = true;
            }
        }

        // Create the Email Intent
        String emailAddress;
        Uri fileUri = null;
        if (email != null) {
            // For a mailto Uri, the scheme-specific part is the address after the scheme; with no
            // Uri, the product email from App is used.
            emailAddress = email.getSchemeSpecificPart();
        } else {
            emailAddress = com.qualadex.android.model.App.getInstance(activity).getProductEmail();
        }
        ShareCompat.IntentBuilder.from(activity)
                .addEmailTo(emailAddress)
                .setType("text/plain")
                .setSubject(String.format(Locale.getDefault(), "%s %s",
                        com.qualadex.android.model.App.getInstance(activity).getProductName(),
                        activity.getString(R.string.feedback)))
                .setText(bodySpanned)
                .setStream(screenshotSaved ? Uri.parse("content://com.gwhizmobile.langemedicalflashcards.pathology.cache" + File.separator + "screenshot") : fileUri)
                .startChooser();
    }

    /**
     * Builds a market: scheme view intent for this app's package; the caller decides how to start
     * it.
     */
    public static Intent getRateIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        return intent;
    }

    /**
     * Returns the model alone, capitalized, when it already begins with the manufacturer name
     * (case-sensitive), and "Manufacturer model" otherwise. Null Build fields become "", and an
     * empty manufacturer prefixes every model, so only the model is returned.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) {
            manufacturer = "";
        }

        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static int getBatteryLevel(Context context) {
        // Registering a null receiver registers nothing but returns the last sticky battery
        // intent. Missing extras give 50; otherwise the percent is truncated, so level 3 on scale
        // 4 gives 75.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if (level == -1 || scale == -1) {
            return 50;
        }

        return (int) ((((float)level / (float)scale) * 100.0f));
    }

    /**
     * totalMem needs API level 16, hence the TargetApi marker. The used share is (total -
     * available) * 100 / total, truncated; for example, 4000 total and 1000 available give 75.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static int getMemoryUsage(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        return (int) (((mi.totalMem - mi.availMem) * 100.0f) / mi.totalMem);
    }

    public static String capitalize(String s) {
        // Null or empty input gives ""; only the first character is uppercased, and the rest is
        // left as is.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private static NetworkInfo getNetworkInfo(@NonNull Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns the active network, or null when there is none.
        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(@NonNull Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        // Requires both an active network and a connected state.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isWifiConnected(@NonNull Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        // Checks only the type of the active network, not whether it is connected.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Reports only the largest non-zero unit, truncated. For example, 90,061,000 ms (1 day, 1
     * hour, 1 minute, 1 second) gives "1 day", and 59,999 ms gives "59 seconds".
     */
    public static String convertTimeDiffToTimeAgo(long timeDiff) {
        long seconds = (timeDiff / 1000) % 60;
        long minutes = (timeDiff / 1000 / 60) % 60;
        long hours = (timeDiff / 1000 / 60 / 60) % 24;
        long days = (timeDiff / 1000 / 60 / 60 / 24);

        StringBuilder out = new StringBuilder();
        if(days > 0) {
            out.append(days + " day" + checkPlural(days));
        } else if(hours > 0) {
            out.append(hours + " hour" + checkPlural(hours));
        } else if(minutes > 0) {
            out.append(minutes + " minute" + checkPlural(minutes));
        } else {
            out.append(seconds + " second" + checkPlural(seconds));
        }
        return out.toString();
    }

    private static String checkPlural(long value) {
        // Adds "s" only for values above 1, so 0 gives "0 second" and 1 gives "1 minute".
        return value > 1 ? "s" : "";
    }

    public static String createUserParams(String email) {
        // Sends only the email by passing null for both the password and the token.
        return createUserParams(email, null, null);
    }

    /**
     * The password is included only when the email is non-empty; the access token is added
     * independently. Email and password are trimmed, the token is not. The pairs come out in
     * whatever order ContentValues iterates them, not the order they were put.
     */
    public static String createUserParams(String email, String password, String facebookToken) {
        Debug.v();
        ContentValues cv = new ContentValues();
        Debug.v("email: %s", email);
        if (!TextUtils.isEmpty(email)) {
            cv.put("user[email]", email.trim());
            if (!TextUtils.isEmpty(password)) {
                cv.put("user[password]", password.trim());
            }
        }
        Debug.v("facebook token present: %b", !TextUtils.isEmpty(facebookToken));
        if (!TextUtils.isEmpty(facebookToken)) {
            cv.put("access_token", facebookToken);
        }

        return getParams(cv);
    }

    public static String createUpdatePasswordParams(String resetPasswordToken, String password, String passwordConfirmation) {
        Debug.v();
        ContentValues cv = new ContentValues();
        cv.put("user[reset_password_token]", resetPasswordToken);
        // A null password or confirmation throws NullPointerException from trim; the reset token
        // is put without trimming.
        cv.put("user[password]", password.trim());
        cv.put("user[password_confirmation]", passwordConfirmation.trim());

        return getParams(cv);
    }

    /**
     * URL-encodes each key and value as UTF-8 and joins the pairs with "&"; for example, the key
     * user[email] becomes user%5Bemail%5D. first is cleared only after a pair is written, so a
     * failed pair leaves no stray "&". A null value throws at toString.
     */
    private static String getParams(ContentValues params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            boolean first = true;
            for (Map.Entry<String, Object> entry : params.valueSet()) {
                try {
                    if (!first) {
                        builder.append("&");
                    }

                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append("=")
                            .append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));

                    first = false;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return builder.toString();
    }

    public static boolean saveScreenshot(@NonNull Activity activity, @NonNull  String filepath) {
        Debug.v();

        boolean success = false;

        View rootView = activity.getWindow().getDecorView().getRootView();
        if (rootView != null) {
            // Turning on the drawing cache lets getDrawingCache return a bitmap of the whole decor
            // view. Saving happens before the cache is turned off, because turning it off destroys
            // that cached bitmap.
            rootView.setDrawingCacheEnabled(true);
            Bitmap bitmap = rootView.getDrawingCache();
            if (bitmap != null) {
                success = Utils.saveImage(bitmap, filepath);
            }
            rootView.setDrawingCacheEnabled(false);
        }

        return success;
    }

    /**
     * Appends each argument's toString in order; a null argument appends "null".
     */
    public static String buildString(Object... args) {
        StringBuilder builder = new StringBuilder();
        for (Object arg : args) {
            builder.append(arg);
        }
        return builder.toString();
    }

    /**
     * Formats with the default locale, so digits and decimal marks follow the device settings.
     */
    public static String format(String text, Object... args) {
        return String.format(Locale.getDefault(), text, args);
    }

    /**
     * Adds locale grouping; for example, 12345 becomes "12,345" in an English locale.
     */
    public static String numberFormat(int number) {
        return NumberFormat.getNumberInstance(Locale.getDefault()).format(number);
    }

    /**
     * Returns fixed text rather than reading the version from the package manager.
     */
    @NonNull
    public static String getAppVersionString() {
        return "4.70.2291";
    }

    public static void addArrays(Object[] arr1, Object[] arr2)
    {
        Object[] arrResult = new Object[arr1.length + arr2.length];

        int iCtr = 0;
        for (int i = 0; i < arr1.length; i++) {
            arrResult[iCtr] = arr1[i];
            iCtr++;
        }

        for (int j = 0; j < arr2.length; j++) {
            arrResult[iCtr] = arr2[j];
            iCtr++;
        }
    }

    /**
     * Looks up a color resource by name. An unknown name gives id 0, and then 0 is returned, the
     * same int as fully transparent black.
     */
    @ColorInt
    public static int getColor(Context context, String colorId) {
        int colorResourceId = context.getResources().getIdentifier(colorId, "color", context.getPackageName());
        int color = colorResourceId == 0 ? 0 : getColor(context, colorResourceId);
        return color;
    }

    @ColorInt
    public static int getColor(Context context, int colorResourceId) {
        return ContextCompat.getColor(context, colorResourceId);
    }

    /**
     * Strips every character except digits, '.', ',' and '-', then parses with the default-locale
     * NumberFormat. For example, "$1,299.99" in an English locale becomes 1299.99, while a
     * comma-decimal locale reads the separators the other way round. Null input, or text that
     * fails to parse such as "", gives 0.0.
     */
    public static double convertPriceStringToDouble(@Nullable String priceStringValue) {
        Double priceNumber = null;
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        try {
            if (priceStringValue != null) {
                priceNumber = nf.parse(priceStringValue.replaceAll("[^0-9.,-]+", "")).doubleValue();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (priceNumber == null) {
            priceNumber = 0.0;
        }
        Debug.v("Price: %s", priceNumber);
        return priceNumber;
    }

    /**
     * Returns null unless the Uri passes isDeeplinkUri. Otherwise it returns an asset whose
     * destination is path segment 2 and whose resource id comes from segment 3 when numeric. For
     * example, /deeplinks/<package>/category/42 gives destination "category" and resource 42, and
     * a non-numeric id is skipped.
     */
    @Nullable
    public static NavigationItemAsset getNavigationItemAssetFromUri(@Nullable Uri data) {
        Debug.v("data: %s", data);
        NavigationItemAsset navigationItemAsset = null;

        if (data != null && isDeeplinkUri(data)) {
            navigationItemAsset = new NavigationItemAsset();

            List<String> pathSegments = data.getPathSegments();
            if (pathSegments != null) {
                int pathSegmentsCount = pathSegments.size();

                // | deeplinks | <package name> | <action> | <resource> |
                //      0               1             2          3

                if (pathSegmentsCount > 2) {
                    navigationItemAsset.setNavigationDestination(pathSegments.get(2));
                }

                if (pathSegmentsCount > 3) {
                    try {
                        navigationItemAsset.setResourceId(Integer.parseInt(pathSegments.get(3)));
                    } catch (NumberFormatException e) {
                        // Do nothing
                    }
                }
            }

            Debug.v("Deeplink destination: %s, resource: %s",
                    navigationItemAsset.getNavigationDestination(),
                    navigationItemAsset.getResourceId());
        }

        return navigationItemAsset;
    }

    /**
     * Requires the https scheme, one fixed host and a path prefix for one package; any null part
     * gives false.
     */
    private static boolean isDeeplinkUri(@NonNull Uri uri) {
        Debug.v("uri: %s", uri);
        boolean isDeeplink = false;

        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        Debug.v("scheme: %s", scheme);
        Debug.v("host: %s", host);
        Debug.v("path: %s", path);

        if (scheme != null && host != null && path != null) {
            isDeeplink = scheme.equals("https") &&
                    host.equals("app.vendor.example") &&
                    path.startsWith("/deeplinks/com.gwhizmobile.langepathologyfc/");
        }

        Debug.v("isDeeplink: %b", isDeeplink);
        return isDeeplink;
    }

    /**
     * Trims leading and trailing whitespace. Because subSequence of a Spanned keeps its spans, the
     * styling survives; for example, "  hi \n" gives "hi". Empty input is returned as is.
     */
    public static CharSequence trimSpanned(Spanned text) {
        Debug.v(text);
        int start = 0;
        int end = text.length();

        if (end == 0) {
            return text;
        }

        // Get rid of white space before the spanned text
        while (Character.isWhitespace(text.charAt(start))) {
            start++;

            // All-whitespace text returns "" here. This guarantees a non-whitespace character at
            // start, so the loop below can never move end past it.
            if (start == end) {
                return "";
            }
        }

        // Get rid of white space at the end of the spanned text
        while (Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }

        return text.subSequence(start, end);
    }
}
