/*
 * Builds the flat, sectioned list of attachment rows shown for one category. Owned and
 * still-available purchase orders are loaded into fields first, then the category's attachments
 * are filtered to playable media types. Each attachment is placed in at most one group, which is
 * either the owned group or the section of the first available order that contains it. The result
 * lists owned rows first with no header, then for each available order that has attachments a
 * header row followed by its attachments; available orders with no matching attachments get no
 * header.
 */
package com.qualadex.android.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.support.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.adapter.AttachmentsAdapter.AttachmentHolder;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class AttachmentsListLoader extends AsyncTaskLoader<ArrayList<AttachmentHolder>> {

    // Private members =================================================================================================

    private Context mContext;
    /**
     * Supplies the resource id that selects which category's attachments are loaded.
     */
    private NavigationItemAsset mNavigationItemAsset;
    /**
     * Both lists are replaced on every load; the initial empty lists only matter before the first
     * load.
     */
    private ArrayList<PurchaseOrderAsset> mPurchasedPurchaseOrders = new ArrayList<>();
    private ArrayList<PurchaseOrderAsset> mAvailablePurchaseOrders = new ArrayList<>();

    // Loader methods ==================================================================================================

    public AttachmentsListLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);

        Debug.v();

        // Set data
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    public ArrayList<AttachmentHolder> loadInBackground() {
        Debug.v();

        // Set data
        ArrayList<AttachmentHolder> attachmentHolders = new ArrayList<>();

        long start;

        // Make a list of attachments owned by the user.
        start = System.currentTimeMillis();
        // Owned orders must be loaded first because the available-orders query takes them as
        // input.
        mPurchasedPurchaseOrders = AssetHelper.loadPurchaseOrdersOwned(mContext.getContentResolver(), "Tiered Pricing", false, false, false, false, true);
        Debug.v("Purchased: %s", mPurchasedPurchaseOrders);

        // Gather the purchase orders still available
        mAvailablePurchaseOrders = AssetHelper.loadPurchaseOrdersAvailable(mContext.getContentResolver(), mPurchasedPurchaseOrders, false, true);
        Debug.v("Available: %s", mAvailablePurchaseOrders);
        Debug.v("Loading purchase receipts time: %dms", System.currentTimeMillis() - start);

        // Load all attachments for specified category.
        start = System.currentTimeMillis();
        ArrayList<AttachmentAsset> attachments = AssetHelper.loadAttachmentsForCategoryTypeId(mContext.getContentResolver(), mNavigationItemAsset.getResourceId());
        Debug.v("Attachments: %s", attachments);
        Debug.v("Loading attachment time: %dms", System.currentTimeMillis() - start);

        // Add attachments owned by the user and other attachments into different sections
        ArrayList<AttachmentHolder> ownedAttachmentHolders = new ArrayList<>();
        // Index i of otherAttachmentHolders is the section for mAvailablePurchaseOrders.get(i);
        // the logged count adds one for the owned group.
        int totalSections = mAvailablePurchaseOrders.size();
        Debug.v("sections: %d", totalSections + 1);
        ArrayList<ArrayList<AttachmentHolder>> otherAttachmentHolders = new ArrayList<>();
        for (int i = 0; i < totalSections; i++) {
            otherAttachmentHolders.add(new ArrayList<AttachmentHolder>());
        }
        // Attachments whose content type MediaHelper does not support are dropped entirely, even
        // if owned.
        for (AttachmentAsset attachment : attachments) {
            Debug.v("attachment: %s", attachment);

            // Only add attachments that we can play
            if (MediaHelper.isMediaTypeSupported(attachment.getContentContentType())) {

                // Once an attachment is found in an owned order, this flag keeps it out of every
                // available section.
                boolean attachmentHolderAdded = false;

                // Look up attachment in user purchase orders
                for (PurchaseOrderAsset purchaseOrder : mPurchasedPurchaseOrders) {
                    // The first owned order whose id array contains the attachment id wins, and
                    // the break skips later owned orders.
                    if (ArrayUtils.contains(purchaseOrder.getAttachmentIds(), attachment.getId())) {
                        AttachmentHolder attachmentHolder = new AttachmentHolder();
                        attachmentHolder.attachmentAsset = attachment;
                        attachmentHolder.purchaseOrderAsset = purchaseOrder;
                        attachmentHolder.owned = true;
                        ownedAttachmentHolders.add(attachmentHolder);
                        attachmentHolderAdded = true;
                        Debug.v("Attachment is purchased.");
                        break;
                    }
                }

                // Look up attachment in available purchase orders.
                if (!attachmentHolderAdded) {
                    // Orders are checked in list order, so an attachment found in both section 0
                    // and section 1 appears only under section 0.
                    for (int i = 0; i < totalSections; i++) {

                        PurchaseOrderAsset purchaseOrder = mAvailablePurchaseOrders.get(i);
                        if (ArrayUtils.contains(purchaseOrder.getAttachmentIds(), attachment.getId())) {

                            AttachmentHolder attachmentHolder = new AttachmentHolder();
                            attachmentHolder.attachmentAsset = attachment;
                            attachmentHolder.purchaseOrderAsset = purchaseOrder;
                            attachmentHolder.owned = false;

                            otherAttachmentHolders.get(i).add(attachmentHolder);
                            Debug.v("Attachment belongs to %s", purchaseOrder.getName());

                            // Only display attachment in one package
                            break;
                        }
                    }
                }
            }
        }
        // Owned rows go first and get no header row.
        attachmentHolders.addAll(ownedAttachmentHolders);

        for (int i = 0; i < totalSections; i++) {

            ArrayList<AttachmentHolder> otherAttachmentHolder = otherAttachmentHolders.get(i);
            if (otherAttachmentHolder.size() > 0) {
                PurchaseOrderAsset purchaseOrder = mAvailablePurchaseOrders.get(i);

                // A header holder has only purchaseOrderAsset set, with a null attachmentAsset,
                // which tells it apart from attachment rows. Example: available orders [A, B],
                // where A matched two attachments and B matched none, give the owned rows, then
                // header A, then A's two rows, and nothing for B.
                AttachmentHolder attachmentHolder = new AttachmentHolder();
                attachmentHolder.purchaseOrderAsset = purchaseOrder;

                attachmentHolders.add(attachmentHolder); // Add a section header for this set of attachments

                attachmentHolders.addAll(otherAttachmentHolders.get(i));
            }
        }

        return attachmentHolders;
    }

}
