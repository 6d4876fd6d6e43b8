package com.qualadex.android.ui;

/**
 * How a CompoundMathButton draws and toggles: single or multiple choice, with plain or lettered
 * icons, or as a cell of a blank text completion row.
 */
public enum AnswerButtonType {
    TYPE_RADIO,
    TYPE_CHECKBOX,
    TYPE_ABCD_RADIO,
    TYPE_ABCD_CHECKBOX,
    TYPE_BLANK_TEXT_COMPLETION
}
