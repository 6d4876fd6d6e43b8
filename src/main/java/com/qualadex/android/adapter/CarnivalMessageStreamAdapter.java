/*
 * Lists Carnival messages as cards showing a title, relative age, unread marker and optional
 * image, and handles taps and removals. Tapping a card opens the message screen through
 * FragmentFactory, then records an in-app view impression and marks the message read. removeItem
 * takes a message out of the list at once. With a CoordinatorLayout it offers an undo snackbar and
 * deletes through removeMessage only if the snackbar closes without undo; without one it deletes
 * straight away. updateMessages replaces the whole list.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmenia.sdk.Carnival;
import com.belmenia.sdk.CarnivalImpressionType;
import com.belmenia.sdk.Message;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class CarnivalMessageStreamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    // Carnival
    private ArrayList<Message> mMessages = new ArrayList<>();

    public CarnivalMessageStreamAdapter(@NonNull Context context) {
        Debug.v();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CarnivalMessageStreamAdapter.MessageViewHolder(mLayoutInflater.inflate(R.layout.carnival_message_steam_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Debug.v("position: %d", position);

        final Message message = mMessages.get(position);

        MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
        messageViewHolder.titleTextView.setText(message.getTitle());
        // Using DAY_IN_MILLIS as the minimum resolution reports age in whole days rather than
        // minutes or hours.
        messageViewHolder.timeTextView.setText(DateUtils.getRelativeTimeSpanString(message.getCreatedAt().getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS));
        // Visibility is set on every bind so a recycled card never keeps the previous message's
        // unread marker.
        messageViewHolder.unreadIndicatorView.setVisibility(message.isRead() ? View.GONE : View.VISIBLE);
        // Without an image URL the view is cleared and hidden, so a recycled card does not show
        // the previous message's picture.
        if (TextUtils.isEmpty(message.getImageURL())) {
            messageViewHolder.mediaImageView.setImageDrawable(null);
            messageViewHolder.mediaImageView.setVisibility(View.GONE);
        }
        else {
            Picasso.with(mContext).load(message.getImageURL()).into(messageViewHolder.mediaImageView);
            messageViewHolder.mediaImageView.setVisibility(View.VISIBLE);
        }

        messageViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debug.v();

                NavigationItemAsset navigationItemAsset;
                navigationItemAsset = new NavigationItemAsset();
                // The destination string and the message ID passed as extra tell FragmentFactory
                // which screen to open and carry the message to it.
                navigationItemAsset.setNavigationDestination("carnival_message");
                navigationItemAsset.setExtraString(message.getMessageID());

                // The cast requires the adapter's context to be an Activity.
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);

                // Carnival related and analytics
                Carnival.registerMessageImpression(CarnivalImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message);
                // No callback is passed, so the result of marking the message read is not observed
                // here.
                Carnival.setMessageRead(message, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    /**
     * Keeps the given list itself and redraws every card.
     */
    public void updateMessages(@NonNull ArrayList<Message> messages) {
        Debug.v();

        mMessages = messages;
        notifyDataSetChanged();
    }

    /**
     * Handles a Carnival message item being removed
     */
    public void removeItem(@NonNull final RecyclerView recyclerView, final int position, @Nullable CoordinatorLayout coordinatorLayout) {
        // The message leaves the list and the view immediately, and when a snackbar is shown its
        // deletion from Carnival waits for the snackbar's outcome.
        Debug.v(position);

        final Message message = mMessages.remove(position);
        // The context is taken from the RecyclerView and used later by the dismiss callback.
        final Context context = recyclerView.getContext();
        notifyItemRemoved(position);

        if (coordinatorLayout != null) {
            // Show Snackbar with undo action, onDismiss delete message from Carnival
            Snackbar snackbar = Snackbar.make(coordinatorLayout, mContext.getResources().getString(R.string.carnival_message_deleted), Snackbar.LENGTH_LONG)
                    .setAction(mContext.getResources().getString(R.string.action_undo), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Debug.v();
                            // Undo puts the message back at its old index and scrolls to it. The
                            // dismiss callback then sees DISMISS_EVENT_ACTION and skips the
                            // deletion.
                            mMessages.add(position, message);
                            CarnivalMessageStreamAdapter.this.notifyItemInserted(position);
                            recyclerView.getLayoutManager().scrollToPosition(position);
                        }
                    }).addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {
                            Debug.v("event: %s", event);
                            // Any dismissal other than the undo action deletes the message,
                            // including a timeout, a swipe or a newer snackbar replacing this one.
                            switch (event) {
                                case Snackbar.Callback.DISMISS_EVENT_ACTION:
                                    // Snackbar action clicked
                                    break;
                                default:
                                    // Remove message after auto timeout/swipe dismiss
                                    removeMessage(context, message);
                            }
                        }
                    });
            snackbar.show();

        }
        else {
            // Remove message from Carnival
            removeMessage(context, message);
        }
    }

    /**
     * Deletes the message through Carnival without a result callback and logs a removal event with
     * its ID and title. removeItem calls it either straight away or after the snackbar closes
     * without undo.
     */
    private void removeMessage(@NonNull Context context, @NonNull Message message) {
        Debug.v();

        Carnival.deleteMessage(message, null);

        HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_message_id), message.getMessageID());
        properties.put(context.getString(R.string.property_message_title), message.getTitle());
        Analytics.getInstance().trackEvent(R.string.event_removed_carnival_message, properties);
    }

    /**
     * Holds one card's views, with the unread marker being a TextView that is shown or hidden for
     * each message.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView titleTextView;
        TextView timeTextView;
        TextView unreadIndicatorView;
        ImageView mediaImageView;

        MessageViewHolder(View view) {
            super(view);

            cardView = (CardView) view.findViewById(R.id.card_view);
            titleTextView = (TextView) view.findViewById(R.id.title_text_view);
            timeTextView = (TextView) view.findViewById(R.id.time_text_view);
            unreadIndicatorView = (TextView) view.findViewById(R.id.unread_indicator_view);
            mediaImageView = (ImageView) view.findViewById(R.id.media_image_view);
        }
    }
}
