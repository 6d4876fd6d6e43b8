/*
 * Groups lists of user, flashcard and category states and purchase receipts. Each list is exposed
 * under a JSON key equal to its field name, and a list missing from the JSON stays null.
 */
package com.qualadex.android.model;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.ArrayList;

@Api(path = "user_states")
public class StatesHolder {

    @Expose
    public ArrayList<UserState> user_states;

    @Expose
    public ArrayList<FlashcardState> flashcard_states;

    @Expose
    public ArrayList<CategoryState> category_states;

    @Expose
    public ArrayList<PurchaseReceiptAsset> purchase_receipts;

}
