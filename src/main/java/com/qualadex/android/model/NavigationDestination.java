/*
 * Holds the string keys that name navigation destinations, the static checks that sort a key into
 * a content family, and the parts of the deeplink address. Each check calls equals on its own
 * constants with the given key as argument, so a null key yields false instead of throwing, and an
 * unknown key matches no family. The families overlap in one place only: the quiz check also
 * accepts the quiz review key.
 */
package com.qualadex.android.model;

import android.support.annotation.NonNull;

public abstract class NavigationDestination {

    /**
     * Kept apart from the destination keys below; none of the family checks compare against it.
     */
    public static final String NAVIGATION_GROUP = "navigation_group";

    public static final String HOME = "home";
    public static final String USER_ACCOUNT = "user_account";
    public static final String CARNIVAL_MESSAGE_STREAM = "carnival_message_stream";
    public static final String CARNIVAL_MESSAGE = "carnival_message";
    public static final String PROGRESS = "progress";
    public static final String PURCHASE_ORDER = "purchase_order";
    public static final String ABOUT = "about";
    public static final String UPGRADE = "upgrade";
    public static final String UPGRADE_SUBSCRIPTION = "upgrade_subscription";
    public static final String EMAIL = "email";
    public static final String QUIZ = "quiz";
    public static final String QUIZ_CATEGORIES = "quiz_categories";
    public static final String QUIZZES = "quizzes";
    public static final String QUIZ_REVIEW = "quiz_review";
    public static final String FLASHCARD = "flashcard";
    public static final String FLASHCARDS = "flashcards";
    public static final String FLASHCARD_CATEGORIES = "flashcard_categories";
    public static final String MNEMONIC = "mnemonic";
    public static final String MNEMONICS = "mnemonics";
    public static final String MNEMONIC_CATEGORIES = "mnemonic_categories";
    public static final String TERM = "term";
    public static final String TERMINOLOGY = "terminology";
    public static final String TERM_CATEGORIES = "term_categories";
    public static final String FDB = "fdb";
    public static final String FDB_DRUG = "fdb_drug";
    public static final String EXAM_STRATEGY = "exam_strategy";
    public static final String EXAM_STRATEGIES = "exam_strategies";
    public static final String STUDY_STRATEGY = "study_strategy";
    public static final String STUDY_STRATEGIES = "study_strategies";
    public static final String ATTACHMENT = "attachment";
    public static final String ATTACHMENTS = "attachments";
    public static final String ATTACHMENT_CATEGORIES = "attachment_categories";
    public static final String WEB_PAGE = "web_page";
    public static final String WEB_PAGES = "web_pages";
    public static final String WEB_PAGE_CATEGORIES = "web_page_categories";

    /**
     * Accepts four keys: categories, list, single quiz and quiz review. Because review is
     * included, code that must treat a review differently has to call isQuizReview before this
     * check, or the review case is taken as an ordinary quiz.
     */
    public static boolean isQuiz(@NonNull String navigationDestination) {
        return QUIZ_CATEGORIES.equals(navigationDestination) || QUIZZES.equals(navigationDestination)
                || QUIZ.equals(navigationDestination) || QUIZ_REVIEW.equals(navigationDestination);
    }

    /**
     * Matches exactly one key, so every key it accepts is also accepted by isQuiz.
     */
    public static boolean isQuizReview(@NonNull String navigationDestination) {
        return QUIZ_REVIEW.equals(navigationDestination);
    }

    /**
     * Like the mnemonic, terminology and web page checks, this accepts three keys: the categories
     * screen, the list and the single item.
     */
    public static boolean isFlashcard(@NonNull String navigationDestination) {
        return FLASHCARD_CATEGORIES.equals(navigationDestination) || FLASHCARDS.equals(navigationDestination)
                || FLASHCARD.equals(navigationDestination);
    }

    public static boolean isMnemonic(@NonNull String navigationDestination) {
        return MNEMONIC_CATEGORIES.equals(navigationDestination) || MNEMONICS.equals(navigationDestination)
                || MNEMONIC.equals(navigationDestination);
    }

    public static boolean isTerminology(@NonNull String navigationDestination) {
        return TERM_CATEGORIES.equals(navigationDestination) || TERMINOLOGY.equals(navigationDestination)
                || TERM.equals(navigationDestination);
    }

    public static boolean isWebPage(@NonNull String navigationDestination) {
        return WEB_PAGE_CATEGORIES.equals(navigationDestination) || WEB_PAGES.equals(navigationDestination)
                || WEB_PAGE.equals(navigationDestination);
    }

    /**
     * Exam and study strategies have no categories key, so these two checks accept only the list
     * key and the single item key.
     */
    public static boolean isExamStrategy(@NonNull String navigationDestination) {
        return EXAM_STRATEGIES.equals(navigationDestination) || EXAM_STRATEGY.equals(navigationDestination);
    }

    public static boolean isStudyStrategy(@NonNull String navigationDestination) {
        return STUDY_STRATEGIES.equals(navigationDestination) || STUDY_STRATEGY.equals(navigationDestination);
    }

    /**
     * Splits the deeplink address into scheme, host and path; the path starts and ends with a
     * slash, so a further segment can follow it without adding one.
     */
    public static final class Deeplink {

        public static final String scheme = "https";

        public static final String host = "app.studyapp.example";

        public static final String path = "/deeplinks/";

    }

}
