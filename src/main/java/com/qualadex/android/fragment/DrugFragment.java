/*
 * Builds a scrolling, read-only reference page for one GenericDrug record and lets the user jump
 * between its sections. onStart looks the drug up by the id passed through newInstance and
 * registers as its change listener, so onChange reruns updateView whenever the record changes;
 * onStop unregisters it. updateView clears the container, then walks the drug's related lists
 * section by section. It skips blank entries, removes repeated text, and turns each entry into an
 * inflated TextView through addItem. addItem records every section header title in mSectionTitles,
 * which then fills the spinner; choosing a spinner entry finds the header view by that title tag
 * and scrolls to it.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.fdb.FdbData;
import com.qualadex.android.fdb.model.Classification;
import com.qualadex.android.fdb.model.CounselingMessage;
import com.qualadex.android.fdb.model.DispensableGeneric;
import com.qualadex.android.fdb.model.DrugDiseaseContraindication;
import com.qualadex.android.fdb.model.DrugDrugInteraction;
import com.qualadex.android.fdb.model.GenericDrug;
import com.qualadex.android.fdb.model.GenericDrugRoute;
import com.qualadex.android.fdb.model.PatientEducationMonograph;
import com.qualadex.android.fdb.model.PatientEducationMonographSection;
import com.qualadex.android.fdb.model.PrecautionsGeriatric;
import com.qualadex.android.fdb.model.PrecautionsLactation;
import com.qualadex.android.fdb.model.PrecautionsPregnancy;
import com.qualadex.android.fdb.model.RealmString;
import com.qualadex.android.fdb.model.SideEffectLink;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.ui.CustomSpinner;

import io.realm.RealmChangeListener;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as both the spinner's selection listener and the Realm change listener for the displayed
 * drug. The views are created in onCreateView, and updateView writes into mContainerView and
 * mSpinner, so they must exist before any rebuild.
 */
public class DrugFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, RealmChangeListener<GenericDrug> {
    /**
     * Bundle key for the drug id; newInstance writes it and onStart reads it back.
     */
    private static final String ARGS_DRUG_ID = "args_drug_id";
    /**
     * Visual role of one row on the page. Each value picks a row layout through sViewType, and
     * only SECTION_HEADER gets extra handling in addItem.
     */
    enum Style {
        SECTION_HEADER, SUB_HEADER, BULLET_POINT, TEXT, TEXT_BOLD, FOOTER
    };
    /**
     * Maps each Style to the layout that addItem inflates. Every Style has an entry, and each
     * layout's root must be a TextView because addItem casts the inflated view.
     */
    private static HashMap<Style, Integer> sViewType = new HashMap<>();
    static {
        sViewType.put(Style.SECTION_HEADER, R.layout.item_drug_section_header);
        sViewType.put(Style.SUB_HEADER, R.layout.item_drug_subheader);
        sViewType.put(Style.BULLET_POINT, R.layout.item_drug_bullet_point);
        sViewType.put(Style.TEXT, R.layout.item_drug_text);
        sViewType.put(Style.TEXT_BOLD, R.layout.item_drug_text_bold);
        sViewType.put(Style.FOOTER, R.layout.item_drug_footer);
    }

    /**
     * Drug being shown. It is set in onStart; while it is null, updateView only clears the page.
     */
    private GenericDrug mGenericDrug;
    /**
     * Jump-to-section drop-down whose entries are the section header titles, in page order.
     */
    private CustomSpinner mSpinner;
    /**
     * Inflater kept from onCreateView so addItem can inflate rows during later rebuilds.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * Vertical list that receives every row and spacer; it is emptied at the start of each
     * updateView.
     */
    private LinearLayout mContainerView;
    private ScrollView mScrollView;
    /**
     * Clickable area that opens the spinner's drop-down.
     */
    private View mJumpToSectionView;
    /**
     * Titles of the section headers added during the current build, in the order they appear. The
     * spinner adapter is built from this list, and onItemSelected finds header views by these same
     * strings used as tags.
     */
    private List<String> mSectionTitles = new ArrayList<>();

    /**
     * Creates the fragment together with its arguments bundle. The drug id is stored under
     * ARGS_DRUG_ID and looked up again on every onStart, so a fragment recreated from the bundle
     * alone can reload its drug.
     */
    public static DrugFragment newInstance(@NonNull NavigationItemAsset navigationItem, long drugId) {
        DrugFragment fragment = new DrugFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item", navigationItem);
        args.putLong(ARGS_DRUG_ID, drugId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the page layout and wires up the spinner and the jump button; drug content is not
     * built here but in updateView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mLayoutInflater = inflater;
        mView = mLayoutInflater.inflate(R.layout.fragment_dispensable_drug, container, false);

        mScrollView = (ScrollView) mView.findViewById(R.id.scroll_view);
        mContainerView = (LinearLayout) mView.findViewById(R.id.container);
        mSpinner = (CustomSpinner) mView.findViewById(R.id.spinner);
        // Selecting an entry calls onItemSelected, which scrolls to the matching header.
        mSpinner.setOnItemSelectedListener(this);

        mJumpToSectionView = mView.findViewById(R.id.jump_to_section);
        // Opens the spinner's list by simulating a click on it, so the jump view acts as the
        // spinner's trigger.
        mJumpToSectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpinner.performClick();
            }
        });

        return mView;
    }

    /**
     * Rebuilds the whole page from mGenericDrug and can be called repeatedly, because each run
     * clears the titles and rows before adding new ones. Sections are emitted in a fixed order. A
     * section header is added only when its first usable entry is found, so a section with no
     * usable data leaves nothing on the page or in the spinner.
     */
    @Override
    public void updateView(int delay) {
        Debug.v();

        // Used only for side effects: maps a route short description to the joined side-effect
        // text first shown under that route, so routes with identical lists can be spotted.
        Map<String, String> duplicatesMap = new HashMap<>();
        // Used only for side effects: maps a key from duplicatesMap to that route's sub-header
        // view, so later routes with the same list can be merged into it.
        Map<String, TextView> routeTextViewMap = new HashMap<>();
        // Shared list of texts already shown. Each section clears it first, so repeats are removed
        // within one section only, never across sections.
        List<String> duplicates = new ArrayList<>();
        // headerAdded is reset per section, except where consecutive sections share a header:
        // Other Uses after Indications, Lactation and Geriatric after Pregnancy, and How To Use
        // and Storage after Patient Teaching. subHeaderAdded tracks a one-time sub-header inside
        // those shared sections.
        boolean headerAdded = false, subHeaderAdded = false;

        // The spinner titles and the header views tagged with them must stay in step for jumping
        // to work, so both are cleared together.
        mSectionTitles.clear();
        mContainerView.removeAllViews();

        // With no drug loaded the page stays empty and the spinner adapter is left as it was.
        if (mGenericDrug != null) {
            setToolbarTitle(mGenericDrug.realmGet$monograph_desc());

            // Generic Names
            String genericNames = realmStringListToString(mGenericDrug.realmGet$genericNames());
            // realmStringListToString returns an empty string for an empty list, so the section is
            // skipped. Otherwise all names share one bullet, for example "a, b".
            if (!TextUtils.isEmpty(genericNames)) {
                addItem(Style.SECTION_HEADER, getString(R.string.drug_generic_names));
                addItem(Style.BULLET_POINT, genericNames);
            }

            // Phonetic Pronunciations
            String phoneticPronunciations = realmStringListToString(mGenericDrug.realmGet$phoneticPronunciations());
            if (!TextUtils.isEmpty(phoneticPronunciations)) {
                addItem(Style.SECTION_HEADER, getString(R.string.drug_pronunciation));
                addItem(Style.BULLET_POINT, phoneticPronunciations);
            }

            // Trade Names
            String brandNames = realmStringListToString(mGenericDrug.realmGet$brandNames());
            if (!TextUtils.isEmpty(brandNames)) {
                addItem(Style.SECTION_HEADER, getString(R.string.drug_trade_names));
                addItem(Style.BULLET_POINT, brandNames);
            }

            // Drug Class
            headerAdded = false;
            // Each non-empty classification description is listed once, and the header appears
            // with the first one.
            duplicates.clear();
            for (Classification classification : mGenericDrug.realmGet$classifications()) {
                if (!TextUtils.isEmpty(classification.realmGet$classification_description())) {
                    if (!headerAdded) {
                        addItem(Style.SECTION_HEADER, getString(R.string.drug_drug_class));
                        headerAdded = true;
                    }
                    // Example: descriptions "X", "Y", "X" give two bullets, X and then Y.
                    if (!duplicates.contains(classification.realmGet$classification_description())) {
                        addItem(Style.BULLET_POINT, classification.realmGet$classification_description());
                        duplicates.add(classification.realmGet$classification_description());
                    }
                }
            }

            // Indications (Indications)
            duplicates.clear();
            headerAdded = false;
            // Section code "u" selects a monograph's indications text. The code is lower-cased and
            // trimmed before comparing, so " U " also matches.
            for (PatientEducationMonograph patientEducationMonograph : mGenericDrug.realmGet$patientEducationMonographs()) {
                for (PatientEducationMonographSection patientEducationMonographSection : patientEducationMonograph.realmGet$sections()) {
                    if (patientEducationMonographSection.realmGet$sectionCode() != null &&
                            patientEducationMonographSection.realmGet$sectionCode().toLowerCase().trim().equals("u")) {
                        if (!TextUtils.isEmpty(patientEducationMonographSection.realmGet$text())) {
                            if (!headerAdded) {
                                addItem(Style.SECTION_HEADER, getString(R.string.drug_indications));
                                headerAdded = true;
                            }
                            if (!duplicates.contains(patientEducationMonographSection.realmGet$text())) {
                                addItem(Style.TEXT, patientEducationMonographSection.realmGet$text());
                                duplicates.add(patientEducationMonographSection.realmGet$text());
                            }
                            // Ends the search within this monograph only, so each monograph
                            // contributes at most one "u" text; the outer loop continues with the
                            // next monograph.
                            break;
                        }
                    }
                }
            }

            // Indications (Other Uses)
            duplicates.clear();
            // Other uses come from section code "v". headerAdded is not reset here, so these texts
            // fall under the Indications header if it was already printed; otherwise the first one
            // adds it.
            for (PatientEducationMonograph patientEducationMonograph : mGenericDrug.realmGet$patientEducationMonographs()) {
                for (PatientEducationMonographSection patientEducationMonographSection : patientEducationMonograph.realmGet$sections()) {
                    if (patientEducationMonographSection.realmGet$sectionCode() != null &&
                            patientEducationMonographSection.realmGet$sectionCode().toLowerCase().trim().equals("v")) {
                        if (!TextUtils.isEmpty(patientEducationMonographSection.realmGet$text())) {
                            if (!headerAdded) {
                                addItem(Style.SECTION_HEADER, getString(R.string.drug_indications));
                                headerAdded = true;
                            }
                            if (!duplicates.contains(patientEducationMonographSection.realmGet$text())) {
                                // An Other Uses sub-header precedes every distinct text, so two
                                // monographs with different "v" texts produce two sub-headers.
                                addItem(Style.SUB_HEADER, getString(R.string.drug_other_uses));
                                // This fixed sentence is stripped from the displayed text, but the
                                // duplicate check below still uses the unstripped text.
                                String removeString = "This section contains uses of this drug that are not listed in the approved professional labeling for the drug but that may be prescribed by your health care professional. Use this drug for a condition that is listed in this section only if it has been so prescribed by your health care professional.";
                                addItem(Style.TEXT, patientEducationMonographSection.realmGet$text().replace(removeString, ""));
                                duplicates.add(patientEducationMonographSection.realmGet$text());
                            }
                            break;
                        }
                    }
                }
            }

            // Side Effects
            duplicatesMap.clear();
            routeTextViewMap.clear();
            headerAdded = false;
            // For each route that has a route record, the non-blank side-effect conditions are
            // joined with ", " into one HTML string. Each distinct string is then shown once.
            for (GenericDrugRoute genericDrugRoute : mGenericDrug.realmGet$routes()) {
                if (genericDrugRoute.realmGet$route() != null) {
                    boolean addedSideEffect = false;
                    StringBuilder stringBuilder = new StringBuilder();
                    for (SideEffectLink sideEffectLink : genericDrugRoute.realmGet$sideEffectLinks()) {
                        if (!TextUtils.isEmpty(sideEffectLink.realmGet$condition_description())) {
                            // Every condition is lower-cased so that the severe case below stands
                            // out when it is upper-cased.
                            String text = sideEffectLink.realmGet$condition_description().toLowerCase().trim();
                            if (!TextUtils.isEmpty(text)) {
                                String severity = sideEffectLink.realmGet$severity_description() == null ? "" : sideEffectLink.realmGet$severity_description().toLowerCase().trim();
                                String frequency = sideEffectLink.realmGet$frequency_of_occurrence_code_description() == null ? "" : sideEffectLink.realmGet$frequency_of_occurrence_code_description().toLowerCase().trim();
                                // Frequent side effects are wrapped in italics. The description is
                                // lower-cased and trimmed before comparing, so case and
                                // surrounding spaces in the data do not matter.
                                if (frequency.equals("incidence more frequent")) {
                                    text = "<i>" + text + "</i>";
                                }
                                // Severe entries become upper case and red. The upper-casing runs
                                // after the italics wrap, so a frequent, severe "rash" becomes
                                // <font color="red"><I>RASH</I></font>, with the italic tags
                                // upper-cased too.
                                if (severity.equals("severe")) {
                                    text = "<font color=\"red\">" + text.toUpperCase() + "</font>";
                                }
                                // The separator goes only between entries, giving for example
                                // "nausea, <i>headache</i>".
                                if (addedSideEffect) {
                                    stringBuilder.append(", ");
                                }
                                stringBuilder.append(text);
                                addedSideEffect = true;
                            }
                        }
                    }

                    // An empty string means this route has no usable side effect, so the route
                    // adds nothing, not even its sub-header.
                    String text = stringBuilder.toString();
                    if (!TextUtils.isEmpty(text)) {
                        Debug.v("TEXT: %s, %s", genericDrugRoute.realmGet$route().realmGet$short_description(), text);
                        if (!headerAdded) {
                            addItem(Style.SECTION_HEADER, getString(R.string.drug_side_effects));
                            headerAdded = true;
                        }
                        // Looks for an earlier route whose joined text equals this one. If one is
                        // found, tag becomes that route's name, so this route is merged into that
                        // sub-header instead of repeating the list.
                        boolean found = false;
                        String tag = genericDrugRoute.realmGet$route().realmGet$short_description();
                        for (Map.Entry<String, String> entry : duplicatesMap.entrySet()) {
                            if (entry.getValue().equals(text)) {
                                found = true;
                                tag = entry.getKey();
                                break;
                            }
                        }
                        // A list is recorded only the first time it is seen, under the name of the
                        // route that showed it.
                        if (!found) {
                            duplicatesMap.put(genericDrugRoute.realmGet$route().realmGet$short_description(), text);
                        }
                        // Example: Oral and Topical share the same list. Oral creates the
                        // sub-header "Oral:" and the text row. Topical then finds Oral's entry,
                        // gets Oral's header view, and that header becomes "Oral/Topical:" with no
                        // second text row.
                        TextView textView = routeTextViewMap.get(tag);
                        if (textView == null) {
                            textView = addItem(Style.SUB_HEADER, genericDrugRoute.realmGet$route().realmGet$short_description() + ":");
                            routeTextViewMap.put(tag, textView);
                        } else {
                            // Every colon in the existing header is turned into a slash before
                            // this route's name and a new colon are appended. A third matching
                            // route therefore gives "Oral/Topical/Nasal:".
                            textView.setText(textView.getText().toString().replace(":", "/") + genericDrugRoute.realmGet$route().realmGet$short_description() + ":");
                        }
                        // The list text is added only for its first route, directly below that
                        // route's sub-header; merged routes reuse that row.
                        if (!found) {
                            addItem(Style.TEXT, Html.fromHtml(text));
                        }
                    }
                }
            }
            // The footer appears only if at least one route produced side effects.
            if (headerAdded) {
                addItem(Style.FOOTER, Html.fromHtml(getString(R.string.drug_side_effects_footer)));
            }

            // Contraindications
            headerAdded = false;
            // Contraindications are listed per route under the route's name. A condition already
            // listed under an earlier route is not repeated, and a route whose conditions are all
            // repeats gets no sub-header.
            duplicates.clear();
            for (GenericDrugRoute genericDrugRoute : mGenericDrug.realmGet$routes()) {
                boolean addedSubHeader = false;
                // Routes without a route record are skipped, since their sub-header needs the
                // route's short description.
                if (genericDrugRoute.realmGet$route() == null) {
                    continue;
                }
                for (DrugDiseaseContraindication drugDiseaseContraindication : genericDrugRoute.realmGet$drugDiseaseContraindications()) {
                    if (drugDiseaseContraindication.realmGet$severity_description() != null) {
                        // Only entries whose severity reads "contraindication", ignoring case and
                        // surrounding spaces, belong here. The next two passes run the same loop
                        // for "moderate warning" and "severe warning", each under its own header.
                        if (drugDiseaseContraindication.realmGet$severity_description().toLowerCase().trim().equals("contraindication")) {
                            if (!TextUtils.isEmpty(drugDiseaseContraindication.realmGet$condition_description())) {
                                if (!headerAdded) {
                                    addItem(Style.SECTION_HEADER, getString(R.string.drug_contraindications));
                                    headerAdded = true;
                                }
                                if (!duplicates.contains(drugDiseaseContraindication.realmGet$condition_description())) {
                                    // The route sub-header is added with the first new condition
                                    // for this route, which keeps it directly above that route's
                                    // bullets.
                                    if (!addedSubHeader) {
                                        addItem(Style.SUB_HEADER, genericDrugRoute.realmGet$route().realmGet$short_description() + ":");
                                        addedSubHeader = true;
                                    }
                                    addItem(Style.BULLET_POINT, drugDiseaseContraindication.realmGet$condition_description());
                                    duplicates.add(drugDiseaseContraindication.realmGet$condition_description());
                                }
                            }
                        }
                    }
                }
            }

            // Same pass for moderate warnings. The duplicate list is cleared first, so a condition
            // shown as a contraindication can appear here again.
            headerAdded = false;
            duplicates.clear();
            for (GenericDrugRoute genericDrugRoute : mGenericDrug.realmGet$routes()) {
                boolean addedSubHeader = false;
                if (genericDrugRoute.realmGet$route() == null) {
                    continue;
                }
                for (DrugDiseaseContraindication drugDiseaseContraindication : genericDrugRoute.realmGet$drugDiseaseContraindications()) {
                    if (drugDiseaseContraindication.realmGet$severity_description() != null) {
                        if (drugDiseaseContraindication.realmGet$severity_description().toLowerCase().trim().equals("moderate warning")) {
                            if (!TextUtils.isEmpty(drugDiseaseContraindication.realmGet$condition_description())) {
                                if (!headerAdded) {
                                    addItem(Style.SECTION_HEADER, getString(R.string.drug_moderate_contraindications));
                                    headerAdded = true;
                                }
                                if (!duplicates.contains(drugDiseaseContraindication.realmGet$condition_description())) {
                                    if (!addedSubHeader) {
                                        addItem(Style.SUB_HEADER, genericDrugRoute.realmGet$route().realmGet$short_description() + ":");
                                        addedSubHeader = true;
                                    }
                                    addItem(Style.BULLET_POINT, drugDiseaseContraindication.realmGet$condition_description());
                                    duplicates.add(drugDiseaseContraindication.realmGet$condition_description());
                                }
                            }
                        }
                    }
                }
            }

            // Same pass for severe warnings, placed after the moderate ones.
            headerAdded = false;
            duplicates.clear();
            for (GenericDrugRoute genericDrugRoute : mGenericDrug.realmGet$routes()) {
                boolean addedSubHeader = false;
                if (genericDrugRoute.realmGet$route() == null) {
                    continue;
                }
                for (DrugDiseaseContraindication drugDiseaseContraindication : genericDrugRoute.realmGet$drugDiseaseContraindications()) {
                    if (drugDiseaseContraindication.realmGet$severity_description() != null) {
                        if (drugDiseaseContraindication.realmGet$severity_description().toLowerCase().trim().equals("severe warning")) {
                            if (!TextUtils.isEmpty(drugDiseaseContraindication.realmGet$condition_description())) {
                                if (!headerAdded) {
                                    addItem(Style.SECTION_HEADER, getString(R.string.drug_severe_contraindications));
                                    headerAdded = true;
                                }
                                if (!duplicates.contains(drugDiseaseContraindication.realmGet$condition_description())) {
                                    if (!addedSubHeader) {
                                        addItem(Style.SUB_HEADER, genericDrugRoute.realmGet$route().realmGet$short_description() + ":");
                                        addedSubHeader = true;
                                    }
                                    addItem(Style.BULLET_POINT, drugDiseaseContraindication.realmGet$condition_description());
                                    duplicates.add(drugDiseaseContraindication.realmGet$condition_description());
                                }
                            }
                        }
                    }
                }
            }

            // Interactions
            headerAdded = false;
            // Interactions are listed per route, and an entry needs both an interaction
            // description and a first clinical effect.
            duplicates.clear();
            for (GenericDrugRoute genericDrugRoute : mGenericDrug.realmGet$routes()) {
                boolean addedSubHeader = false;
                if (genericDrugRoute.realmGet$route() == null) {
                    continue;
                }
                for (DrugDrugInteraction drugDrugInteraction : genericDrugRoute.realmGet$drugDrugInteractions()) {
                    if (!TextUtils.isEmpty(drugDrugInteraction.realmGet$interaction_description()) &&
                            !TextUtils.isEmpty(drugDrugInteraction.realmGet$clinical_effect_1_desc())) {
                        if (!headerAdded) {
                            addItem(Style.SECTION_HEADER, getString(R.string.drug_interactions));
                            headerAdded = true;
                        }
                        // The bold description plus the effect forms both the displayed HTML and
                        // the duplicate key, for example "<strong>A: </strong>B". The same pair
                        // under a later route is skipped.
                        String interaction = "<strong>" + drugDrugInteraction.realmGet$interaction_description() + ": </strong>" + drugDrugInteraction.realmGet$clinical_effect_1_desc();
                        if (!duplicates.contains(interaction)) {
                            if (!addedSubHeader) {
                                addItem(Style.SUB_HEADER, genericDrugRoute.realmGet$route().realmGet$short_description() + ":");
                                addedSubHeader = true;
                            }
                            addItem(Style.BULLET_POINT, Html.fromHtml(interaction));
                            duplicates.add(interaction);
                        }
                    }
                }
            }

            // Pregnancy Precautions
            headerAdded = false;
            // Pregnancy entries need both a severity and its description. The first such entry
            // adds both the Precautions header and the Pregnancy sub-header.
            duplicates.clear();
            for (GenericDrugRoute genericDrugRoute : mGenericDrug.realmGet$routes()) {
                boolean addedSubHeader = false;
                if (genericDrugRoute.realmGet$route() == null) {
                    continue;
                }
                for (PrecautionsPregnancy precautionsPregnancy : genericDrugRoute.realmGet$precautionsPregnancies()) {
                    if (!TextUtils.isEmpty(precautionsPregnancy.realmGet$severity()) && !TextUtils.isEmpty(precautionsPregnancy.realmGet$severity_description())) {
                        if (!headerAdded) {
                            addItem(Style.SECTION_HEADER, getString(R.string.drug_precautions));
                            addItem(Style.SUB_HEADER, getString(R.string.drug_pregnancy_precautions));
                            headerAdded = true;
                        }
                        // Repeats are detected by severity plus narrative, not by the description.
                        // String concatenation turns a null narrative into "null", so two entries
                        // with the same severity and a null narrative count as one.
                        if (!duplicates.contains(precautionsPregnancy.realmGet$severity() + precautionsPregnancy.realmGet$narrative())) {
                            if (!addedSubHeader) {
                                addItem(Style.SUB_HEADER, genericDrugRoute.realmGet$route().realmGet$short_description() + ":");
                                addedSubHeader = true;
                            }
                            // The severity is shown in bold before its description, followed by
                            // the narrative as its own row when present.
                            addItem(Style.TEXT, Html.fromHtml("<strong>" + precautionsPregnancy.realmGet$severity() + ": </strong>" + precautionsPregnancy.realmGet$severity_description()));
                            if (!TextUtils.isEmpty(precautionsPregnancy.realmGet$narrative())) {
                                addItem(Style.TEXT, precautionsPregnancy.realmGet$narrative());
                            }
                            duplicates.add(precautionsPregnancy.realmGet$severity() + precautionsPregnancy.realmGet$narrative());
                        }
                    }
                }
            }

            // Lactation Precautions
            subHeaderAdded = false;
            // headerAdded is not reset, so lactation entries share the Precautions header if the
            // pregnancy pass already added it; only the Lactation sub-header is tracked anew.
            duplicates.clear();
            for (GenericDrugRoute genericDrugRoute : mGenericDrug.realmGet$routes()) {
                boolean addedSubHeader = false;
                if (genericDrugRoute.realmGet$route() == null) {
                    continue;
                }
                for (PrecautionsLactation precautionsLactation : genericDrugRoute.realmGet$precautionsLactations()) {
                    // An entry is kept if any of its four text fields is non-empty.
                    if (!TextUtils.isEmpty(precautionsLactation.realmGet$severity_description()) ||
                            !TextUtils.isEmpty(precautionsLactation.realmGet$lactation_effect_code_description()) ||
                            !TextUtils.isEmpty(precautionsLactation.realmGet$excretion_effect_code_description()) ||
                            !TextUtils.isEmpty(precautionsLactation.realmGet$narrative())) {
                        // The key joins all four fields, so two entries count as repeats only when
                        // every field matches; null fields contribute "null".
                        String tag = precautionsLactation.realmGet$severity_description() + precautionsLactation.realmGet$lactation_effect_code_description() + precautionsLactation.realmGet$excretion_effect_code_description() + precautionsLactation.realmGet$narrative();
                        if (!duplicates.contains(tag)) {
                            // Unlike the pregnancy pass, headers here are added only after the
                            // duplicate check passes.
                            if (!headerAdded) {
                                addItem(Style.SECTION_HEADER, getString(R.string.drug_precautions));
                                headerAdded = true;
                            }
                            if (!subHeaderAdded) {
                                addItem(Style.SUB_HEADER, getString(R.string.drug_lactation_precautions));
                                subHeaderAdded = true;
                            }
                            if (!addedSubHeader) {
                                addItem(Style.SUB_HEADER, genericDrugRoute.realmGet$route().realmGet$short_description() + ":");
                                addedSubHeader = true;
                            }
                            // Each non-empty field becomes its own row. The effect and excretion
                            // values are inserted into resource format strings using the device's
                            // default locale.
                            if (!TextUtils.isEmpty(precautionsLactation.realmGet$severity_description())) {
                                addItem(Style.TEXT, precautionsLactation.realmGet$severity_description());
                            }
                            if (!TextUtils.isEmpty(precautionsLactation.realmGet$lactation_effect_code_description())) {
                                addItem(Style.TEXT, String.format(Locale.getDefault(), getString(R.string.drug_effect), precautionsLactation.realmGet$lactation_effect_code_description()));
                            }
                            if (!TextUtils.isEmpty(precautionsLactation.realmGet$excretion_effect_code_description())) {
                                addItem(Style.TEXT, String.format(Locale.getDefault(), getString(R.string.drug_excretion), precautionsLactation.realmGet$excretion_effect_code_description()));
                            }
                            if (!TextUtils.isEmpty(precautionsLactation.realmGet$narrative())) {
                                addItem(Style.TEXT, precautionsLactation.realmGet$narrative());
                            }
                            duplicates.add(tag);
                        }
                    }
                }
            }

            // Geriatric Precautions
            subHeaderAdded = false;
            // Geriatric precautions follow the same pattern: the Precautions header carries over,
            // and the Geriatric sub-header is added once.
            duplicates.clear();
            for (GenericDrugRoute genericDrugRoute : mGenericDrug.realmGet$routes()) {
                boolean addedSubHeader = false;
                if (genericDrugRoute.realmGet$route() == null) {
                    continue;
                }
                for (PrecautionsGeriatric precautionsGeriatric : genericDrugRoute.realmGet$precautionsGeriatrics()) {
                    // An entry is kept when either its severity or its narrative is non-empty, and
                    // repeats are detected on the two joined together.
                    if (!TextUtils.isEmpty(precautionsGeriatric.realmGet$severity_description()) ||
                            !TextUtils.isEmpty(precautionsGeriatric.realmGet$narrative())) {
                        if (!headerAdded) {
                            addItem(Style.SECTION_HEADER, getString(R.string.drug_precautions));
                            headerAdded = true;
                        }
                        if (!subHeaderAdded) {
                            addItem(Style.SUB_HEADER, getString(R.string.drug_geriatric_precautions));
                            subHeaderAdded = true;
                        }
                        if (!duplicates.contains(precautionsGeriatric.realmGet$severity_description() + precautionsGeriatric.realmGet$narrative())) {
                            if (!addedSubHeader) {
                                addItem(Style.SUB_HEADER, genericDrugRoute.realmGet$route().realmGet$short_description() + ":");
                                addedSubHeader = true;
                            }
                            if (!TextUtils.isEmpty(precautionsGeriatric.realmGet$severity_description())) {
                                addItem(Style.TEXT, precautionsGeriatric.realmGet$severity_description());
                            }
                            if (!TextUtils.isEmpty(precautionsGeriatric.realmGet$narrative())) {
                                addItem(Style.TEXT, precautionsGeriatric.realmGet$narrative());
                            }
                            duplicates.add(precautionsGeriatric.realmGet$severity_description() + precautionsGeriatric.realmGet$narrative());
                        }
                    }
                }
            }

            // Nursing Considerations
            headerAdded = false;
            // Professional counseling texts are shown as plain rows, each distinct text once.
            duplicates.clear();
            for (CounselingMessage counselingMessage : mGenericDrug.realmGet$counselingMessages()) {
                if (!TextUtils.isEmpty(counselingMessage.realmGet$professional_text())) {
                    if (!headerAdded) {
                        addItem(Style.SECTION_HEADER, getString(R.string.drug_nursing_considerations));
                        headerAdded = true;
                    }
                    if (!duplicates.contains(counselingMessage.realmGet$professional_text())) {
                        addItem(Style.TEXT, counselingMessage.realmGet$professional_text());
                        duplicates.add(counselingMessage.realmGet$professional_text());
                    }
                }
            }

            // Patient Teaching
            headerAdded = false;
            // The same counseling messages are read again, this time for their patient text, which
            // is shown as bullets.
            duplicates.clear();
            for (CounselingMessage counselingMessage : mGenericDrug.realmGet$counselingMessages()) {
                if (!TextUtils.isEmpty(counselingMessage.realmGet$patient_text())) {
                    if (!headerAdded) {
                        addItem(Style.SECTION_HEADER, getString(R.string.drug_patient_teaching));
                        headerAdded = true;
                    }
                    if (!duplicates.contains(counselingMessage.realmGet$patient_text())) {
                        addItem(Style.BULLET_POINT, counselingMessage.realmGet$patient_text());
                        duplicates.add(counselingMessage.realmGet$patient_text());
                    }
                }
            }

            // How To Use
            subHeaderAdded = false;
            // headerAdded carries over from Patient Teaching, so the how-to-use text falls under
            // that header; the header is added here only if no patient text existed. Code "h"
            // selects the text, at most one per monograph.
            duplicates.clear();
            for (PatientEducationMonograph patientEducationMonograph : mGenericDrug.realmGet$patientEducationMonographs()) {
                for (PatientEducationMonographSection patientEducationMonographSection : patientEducationMonograph.realmGet$sections()) {
                    if (patientEducationMonographSection.realmGet$sectionCode() != null &&
                            patientEducationMonographSection.realmGet$sectionCode().toLowerCase().trim().equals("h")) {
                        if (!TextUtils.isEmpty(patientEducationMonographSection.realmGet$text())) {
                            if (!headerAdded) {
                                addItem(Style.SECTION_HEADER, getString(R.string.drug_patient_teaching));
                                headerAdded = true;
                            }
                            if (!subHeaderAdded) {
                                addItem(Style.SUB_HEADER, getString(R.string.drug_how_to_use));
                                subHeaderAdded = true;
                            }
                            if (!duplicates.contains(patientEducationMonographSection.realmGet$text())) {
                                addItem(Style.TEXT, patientEducationMonographSection.realmGet$text());
                                duplicates.add(patientEducationMonographSection.realmGet$text());
                            }
                            break;
                        }
                    }
                }
            }

            // Storage
            subHeaderAdded = false;
            // Storage text uses section code "r" and follows the same rules as How To Use, sharing
            // the Patient Teaching header.
            duplicates.clear();
            for (PatientEducationMonograph patientEducationMonograph : mGenericDrug.realmGet$patientEducationMonographs()) {
                for (PatientEducationMonographSection patientEducationMonographSection : patientEducationMonograph.realmGet$sections()) {
                    if (patientEducationMonographSection.realmGet$sectionCode() != null &&
                            patientEducationMonographSection.realmGet$sectionCode().toLowerCase().trim().equals("r")) {
                        if (!TextUtils.isEmpty(patientEducationMonographSection.realmGet$text())) {
                            if (!headerAdded) {
                                addItem(Style.SECTION_HEADER, getString(R.string.drug_patient_teaching));
                                headerAdded = true;
                            }
                            if (!subHeaderAdded) {
                                addItem(Style.SUB_HEADER, getString(R.string.drug_storage));
                                subHeaderAdded = true;
                            }
                            if (!duplicates.contains(patientEducationMonographSection.realmGet$text())) {
                                addItem(Style.TEXT, patientEducationMonographSection.realmGet$text());
                                duplicates.add(patientEducationMonographSection.realmGet$text());
                            }
                            break;
                        }
                    }
                }
            }

            // Dispensable Doses
            headerAdded = false;
            // Each distinct non-empty dispensable description becomes a bullet.
            duplicates.clear();
            for (DispensableGeneric dispensableGeneric : mGenericDrug.realmGet$dispensableGenerics()) {
                if (!TextUtils.isEmpty(dispensableGeneric.realmGet$dispensable_generic_description())) {
                    if (!headerAdded) {
                        addItem(Style.SECTION_HEADER, getString(R.string.drug_dispensable_doses));
                        headerAdded = true;
                    }
                    if (!duplicates.contains(dispensableGeneric.realmGet$dispensable_generic_description())) {
                        addItem(Style.BULLET_POINT, dispensableGeneric.realmGet$dispensable_generic_description());
                        duplicates.add(dispensableGeneric.realmGet$dispensable_generic_description());
                    }
                }
            }

            // The adapter is built after all sections, so it lists every header title in page
            // order; a new adapter is created on each rebuild.
            ArrayAdapter<String> sectionTitleArrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, mSectionTitles);
            sectionTitleArrayAdapter.setDropDownViewResource(R.layout.item_spinner);
            mSpinner.setAdapter(sectionTitleArrayAdapter);

            // disclaimer
            ProductVarAsset productVarAsset = AssetHelper.loadProductVar(mContext.getContentResolver(), getString(R.string.fdb_drug_disclaimer));
            // The disclaimer view is shown only when the product variable is found; otherwise its
            // visibility stays as the layout sets it.
            if (productVarAsset != null) {
                TextView disclaimer = (TextView) mView.findViewById(R.id.disclaimer);
                disclaimer.setVisibility(View.VISIBLE);
                disclaimer.setText(productVarAsset.getValue());
            }
        }
    }

    /**
     * Realm calls this when the registered drug changes. Rebuilding the whole page keeps the rows,
     * headers and spinner titles consistent with the new data.
     */
    @Override
    public void onChange(GenericDrug genericDrug) {
        Debug.v("genericDrug: %s", genericDrug);
        updateView(0);
    }

    /**
     * Loads the drug each time the fragment starts and registers for its changes; updateView reads
     * mGenericDrug, so this must come before any update.
     */
    @Override
    public void onStart() {
        super.onStart();
        Debug.v();

        // The id comes from the arguments set by newInstance; Bundle.getLong returns 0 if the key
        // is missing.
        long drugId = getArguments().getLong(ARGS_DRUG_ID);
        mGenericDrug = FdbData.getInstance().getDrug(drugId);
        // Paired with the removal in onStop, so the listener is registered only while the fragment
        // is started.
        mGenericDrug.addChangeListener(this);
    }

    /**
     * Stops change callbacks while the fragment is stopped; this relies on onStart having set
     * mGenericDrug.
     */
    @Override
    public void onStop() {
        super.onStop();
        mGenericDrug.removeChangeListener(this);
    }

    /**
     * Scrolls to the header whose title matches the chosen spinner entry.
     */
    @Override
    public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
        Debug.v();

        // Posted to the view's message queue, so the lookup and scroll run on a later pass of the
        // UI thread rather than inside the selection callback.
        mView.post(new Runnable() {
            @Override
            public void run() {
                String tag = (String)parent.getItemAtPosition(position);
                // addItem tags each header view with its title string, and findViewWithTag
                // compares tags with equals, so the title text identifies the header.
                View selectedView = mContainerView.findViewWithTag(tag);
                // The header's top position inside the container is used as the scroll offset.
                mScrollView.smoothScrollTo(0, selectedView.getTop());
            }
        });
    }

    /**
     * Only logs; nothing changes when the selection is cleared.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Debug.v();
    }

    /**
     * Only logs.
     */
    @Override
    public void onClick(View v) {
        Debug.v();
    }

    /**
     * Inflates the row for the given style, appends it to mContainerView and returns it so callers
     * can change it later, as the side-effect route headers do. A section header is also preceded
     * by a spacer when rows already exist, tagged with its text, and added to mSectionTitles. The
     * cast to String means header text must be a String, and every header here comes from
     * getString. If inflation yields null, nothing is added and null is returned.
     */
    @Nullable
    private TextView addItem(@NonNull Style item, @NonNull CharSequence text) {
        // Passing the container with attachToRoot false applies its layout parameters without
        // attaching; the view is attached below, after it is set up.
        TextView textView = (TextView) mLayoutInflater.inflate(sViewType.get(item), mContainerView, false);
        if (textView != null) {
            switch (item) {
                case SECTION_HEADER:
                    // No spacer goes before the first header, so the page starts flush at the top.
                    if (mContainerView.getChildCount() > 0) {
                        // add a spacer view to separate the items
                        View emptyView = new View(mContext);
                        emptyView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.drug_spacer_view));
                        mContainerView.addView(emptyView);
                    }
                    // onItemSelected searches for this tag, so two headers with the same title
                    // would share a tag.
                    textView.setTag(text); // tag this as a header item
                    mSectionTitles.add((String)text);
                    break;
                default:
                    break;
            }

            // Text is set for every style. Taking a CharSequence lets callers pass Spanned HTML
            // from Html.fromHtml.
            textView.setText(text);
            mContainerView.addView(textView);
        }
        return textView;
    }

    /**
     * Joins the RealmString values with ", ", so ["a", "b"] gives "a, b". An empty list gives "",
     * which callers treat as having no section.
     */
    private String realmStringListToString(@NonNull List<RealmString> values) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i=0, length=values.size(); i<length; i++) {
            if (i > 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(values.get(i).realmGet$value());
        }
        return stringBuilder.toString();
    }

}
