/*
 * Shows media attachments grouped under purchase-order section headers. Each row is an
 * AttachmentHolder that carries either an attachment (an item row) or only a purchase order (a
 * header row). getItemViewType makes that split, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills it, loading thumbnails with Picasso and wiring taps. Tapping an owned
 * attachment starts the media player and records an analytics event, while tapping an unowned one
 * opens the upgrade dialog for its purchase order. updateData replaces the whole list.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.UpgradeDialogFragment;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class AttachmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 0;

    private Context mContext;

    /**
     * Backing list, where each entry's attachmentAsset being null or not decides its row type.
     */
    private ArrayList<AttachmentHolder> mAttachmentHolders = new ArrayList<>();

    private NavigationItemAsset mNavigationItemAsset;
    private LayoutInflater mLayoutInflater;

    public AttachmentsAdapter(@NonNull Context context,
                              @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_ITEM:
                viewHolder = new ItemViewHolder(mLayoutInflater.inflate(R.layout.media_library_cell, parent, false));
                break;
            case TYPE_HEADER:
                viewHolder = new HeaderViewHolder(mLayoutInflater.inflate(R.layout.category_row_header, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // One holder class serves both row kinds, and the view type chosen for the entry decides
        // which of its fields are read.
        final AttachmentHolder attachmentHolder = mAttachmentHolders.get(position);
        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.mediaTitle.setText(attachmentHolder.attachmentAsset.getName());

                // An empty URL becomes null because Picasso rejects an empty path but accepts null
                // and then loads no image.
                String thumbnailUri = TextUtils.isEmpty(attachmentHolder.attachmentAsset.getLargeImageUrl()) ? null : attachmentHolder.attachmentAsset.getLargeImageUrl();
                RequestCreator requestCreator = Picasso.with(mContext).load(thumbnailUri);

                String mediaType = MediaHelper.getMediaTypeFromContentType(attachmentHolder.attachmentAsset.getContentContentType());
                // The description captured from the layout is restored first, because a recycled
                // holder may still carry the lock description or a previous media description.
                itemViewHolder.mediaPlay.setContentDescription(itemViewHolder.playDescription);
                // A null media type means the content type is not recognised as media, so the else
                // branch clears the thumbnail, the length and the click listener left over from
                // the recycled row's previous binding.
                if (mediaType != null) {
                    switch (mediaType) {
                        case "video":
                            requestCreator.placeholder(R.drawable.media_video_thumb);
                            itemViewHolder.mediaPlay.setContentDescription("icon_play_video");
                            // The length comes from the duration in the attachment's content
                            // metadata, so 125 seconds shows as 02:05.
                            itemViewHolder.mediaLength.setText(getDurationString(attachmentHolder.attachmentAsset.getContentMeta()));
                            break;
                        case "audio":
                            requestCreator.placeholder(R.drawable.media_audio_thumb);
                            itemViewHolder.mediaPlay.setContentDescription("icon_play_audio");
                            itemViewHolder.mediaLength.setText(getDurationString(attachmentHolder.attachmentAsset.getContentMeta()));
                            break;
                    }
                    requestCreator.into(itemViewHolder.mediaThumbnail);

                    itemViewHolder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ownership is read at tap time from the holder entry captured when
                            // the row was bound.
                            if (attachmentHolder.owned) {
                                // When there is no URL, an owned tap plays nothing, but the
                                // analytics event below is still recorded.
                                if (attachmentHolder.attachmentAsset.getUrl() != null) {
                                    MediaHelper.startMediaPlayer(mContext,
                                            Uri.parse(attachmentHolder.attachmentAsset.getUrl()),
                                            attachmentHolder.attachmentAsset.getContentContentType());
                                }
                                // Track Tapped on Attachment event
                                HashMap<String, String> properties = new HashMap<>();
                                properties.put(mContext.getString(R.string.property_attachment_id), String.valueOf(attachmentHolder.attachmentAsset.getId()));
                                Analytics.getInstance().trackEvent(R.string.event_tapped_on_attachment, properties);
                            }
                            else {
                                // The cast requires the adapter's context to be an Activity, and
                                // the dialog is given this entry's purchase order to offer.
                                UpgradeDialogFragment.newInstance(mNavigationItemAsset,
                                        attachmentHolder.purchaseOrderAsset).show(
                                        ((Activity) mContext).getFragmentManager(),
                                        UpgradeDialogFragment.class.getSimpleName());
                            }
                        }
                    });
                }
                else {
                    Picasso.with(mContext).cancelRequest(itemViewHolder.mediaThumbnail);
                    itemViewHolder.mediaThumbnail.setImageDrawable(null);
                    itemViewHolder.mediaLength.setText("");
                    itemViewHolder.view.setOnClickListener(null);
                }

                // Runs for every item row, media or not, so an unowned row always shows the lock
                // and an owned row gets back the original play icon saved by ItemViewHolder.
                if (!attachmentHolder.owned) {
                    itemViewHolder.mediaPlay.setImageResource(R.drawable.icon_lock_library);
                    itemViewHolder.mediaPlay.setContentDescription("icon_lock");
                }
                else {
                    itemViewHolder.mediaPlay.setImageDrawable(itemViewHolder.playIcon);
                }
                break;
            case TYPE_HEADER:
                final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // A header entry needs a purchaseOrderAsset, because that order's name is the
                // section title.
                headerViewHolder.textView.setText(attachmentHolder.purchaseOrderAsset.getName());
                break;
        }
    }

    @VisibleForTesting
    public static String getDurationString(@Nullable JsonElement contentMeta) {
        long duration = 0L;
        try {
            String durationString = contentMeta.getAsJsonObject().get("duration").getAsString();
            // The cast applies before the multiplication, so fractional seconds are dropped:
            // "125.7" becomes 125, then 125000 ms, formatted as 02:05.
            duration = (long) Double.parseDouble(durationString) * 1000;
        }
        catch (Exception exception) {
            Debug.v(exception);
        }

        // The pattern has no hour field, so whole hours fold into minutes: 3700 seconds shows as
        // 61:40.
        return DurationFormatUtils.formatDuration(duration, "mm:ss");
    }

    @Override
    public int getItemCount() {
        return mAttachmentHolders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An entry without an attachment is treated as a header row.
        return (mAttachmentHolders.get(position).attachmentAsset != null) ? TYPE_ITEM : TYPE_HEADER;
    }

    /**
     * Stores the given list itself rather than a copy, then redraws every row.
     */
    public void updateData(@NonNull ArrayList<AttachmentHolder> attachmentHolders) {
        Debug.v("size: %d", attachmentHolders.size());
        mAttachmentHolders = attachmentHolders;
        notifyDataSetChanged();
    }

    /**
     * Holds one item row's views. playIcon and playDescription keep the layout's original play
     * icon and description so binding can restore them after a row has shown the lock.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View view;

        TextView mediaTitle;
        ImageView mediaThumbnail;
        ImageView mediaPlay;
        TextView mediaLength;
        Drawable playIcon;
        CharSequence playDescription;

        ItemViewHolder(View v) {
            super(v);
            view = v;

            this.mediaTitle = (TextView) view.findViewById(R.id.media_title);
            this.mediaThumbnail = (ImageView) view.findViewById(R.id.media_thumbnail);
            this.mediaPlay = (ImageView) view.findViewById(R.id.media_play);
            this.mediaLength = (TextView) view.findViewById(R.id.media_length);
            this.playIcon = mediaPlay.getDrawable();
            this.playDescription = mediaPlay.getContentDescription();
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        HeaderViewHolder(View view) {
            super(view);

            this.textView = (TextView) view.findViewById(R.id.section);
        }
    }

    /**
     * Data for one row: attachmentAsset is null for a section header, owned decides between
     * playing and offering an upgrade, and purchaseOrderAsset names the header or feeds the
     * upgrade dialog.
     */
    public static class AttachmentHolder {
        public AttachmentAsset attachmentAsset;
        public boolean owned;
        public PurchaseOrderAsset purchaseOrderAsset;
    }
}
