/*
 * Holds a typed numeric answer as strings, either a plain number with an optional unit or a
 * fraction. It can be built from separate parts or parsed from a JSON object, checked for whether
 * the parts parse as numbers, and written back as JSON holding only the numeric value or only the
 * numerator and denominator.
 */
package com.qualadex.android.model;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerNumericEntry {
    private static String KEY_NUMERIC = "numeric";
    private static String KEY_UNIT = "unit";
    private static String KEY_NUMERATOR = "numerator";
    private static String KEY_DENOMINATOR = "denominator";

    private String numeric;
    private String unit;
    private String numerator;
    private String denominator;
    public AnswerNumericEntry(@Nullable String numeric, @Nullable String unit, @Nullable String numerator, @Nullable String denominator) {
        this.numeric = numeric;
        this.unit = unit;
        this.numerator = numerator;
        this.denominator = denominator;
    }
    /**
     * A null argument or malformed JSON leaves every field null; for valid JSON, optString gives
     * an empty string for each missing key, which the validity checks then reject.
     */
    public AnswerNumericEntry(String numericEntryAsJson) {
        if (numericEntryAsJson!=null) {
            try {
                JSONObject jsonObj = new JSONObject(numericEntryAsJson);
                numeric = jsonObj.optString(KEY_NUMERIC);
                unit = jsonObj.optString(KEY_UNIT);

                numerator = jsonObj.optString(KEY_NUMERATOR);
                denominator = jsonObj.optString(KEY_DENOMINATOR);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    public boolean hasValidNumericEntryData() {
        boolean toRet = false;

        // Valid only when numeric parses as a double: "3.5" or "-2e3" pass, while null, "" or
        // "1/2" throw and give false.
        try {
            Double.parseDouble(this.numeric);
            toRet = true;
        }
        catch (Exception ignored) {}

        return toRet;
    }
    public boolean hasValidFractionalEntryData() {
        boolean toRet = false;

        // Both parts must parse: "1" over "4" passes, a missing numerator fails, and a denominator
        // of "0" still passes since only parsing is checked.
        try {
            Double.parseDouble(this.numerator);
            Double.parseDouble(this.denominator);
            toRet = true;
        }
        catch (Exception ignored) {}

        return toRet;
    }

    public String toJSONNumericEntry() {
        JSONObject obj = new JSONObject();
        try {
            // The unit is not written; a null numeric makes put drop the key, giving "{}".
            obj.put(KEY_NUMERIC, this.numeric);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    public String toJSONFractionEntry() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_NUMERATOR, this.numerator);
            obj.put(KEY_DENOMINATOR, this.denominator);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    public String getDenominator() {
        return denominator;
    }

    public void setDenominator(String denominator) {
        this.denominator = denominator;
    }

    public String getNumerator() {
        return numerator;
    }

    public void setNumerator(String numerator) {
        this.numerator = numerator;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getNumeric() {
        return numeric;
    }

    public void setNumeric(String numeric) {
        this.numeric = numeric;
    }
}
