/*
 * Binds a list of chat messages to the rows of a sticky-header list, where each header shows the
 * day a message was sent and each row shows a message bubble. getView reuses one ViewHolder per
 * inflated row, aligns and tints the bubble by whether the sender differs from the stored user,
 * then fills it with text, a Glide-loaded image, or a map marker for a "Location" attachment. Each
 * new row's MapView is started once, and its async callback reads the message from the MapView
 * tag, so getView sets that tag on every bind. Binding a row also marks unread incoming messages
 * as read, records attachment URLs, and asks for older history when row 0 is shown.
 */
package com.jalnoto.bsochill.chat.qb.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalnoto.bsochill.R;
import com.jalnoto.bsochill.chat.qb.utils.PaginationHistoryListener;
import com.jalnoto.bsochill.chat.qb.utils.TimeUtils;
import com.jalnoto.bsochill.repository.UserPreferences;
import com.jalnoto.bsochill.utils.GlideApp;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.helper.CollectionsUtil;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Rows are grouped under headers by getHeaderId, so consecutive messages from the same day share
 * one date header.
 */
public class ChatAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private static final String TAG = ChatAdapter.class.getSimpleName();

    /**
     * Used only to send read receipts from readMessage.
     */
    private final QBChatDialog chatDialog;
    private final LayoutInflater inflater;
    /**
     * Holds the URL of the first attachment of each message bound so far, in the order the rows
     * were first shown, with duplicates skipped. Messages that were never scrolled into view are
     * not included.
     */
    ArrayList<String> mArrayListUrls = new ArrayList<>();

    Context context;
    /**
     * The caller's list itself, not a copy: add and addList change it in place, and getList hands
     * the same reference back.
     */
    List<QBChatMessage> chatMessages;

    /**
     * Item count at the last history request, so that more history is requested
     * only once per change of the list size, works together with {@link PaginationHistoryListener}
     */
    private int previousGetCount = 0;

    /**
     * May be null; every call through it is guarded by a null check.
     */
    private OnItemInfoExpandedListener onItemInfoExpandedListener;
    private PaginationHistoryListener paginationListener;
    UserPreferences userPreferences;
    /**
     * Label shown above incoming messages; an empty value hides the label.
     */
    String qbName = "";

    public void setOnItemInfoExpandedListener(OnItemInfoExpandedListener onItemInfoExpandedListener) {
        this.onItemInfoExpandedListener = onItemInfoExpandedListener;
    }

    public interface OnItemInfoExpandedListener {

        void onItemInfoExpanded(int position);

        void onAttachmentClick(ArrayList<String> attachmentUrl);

        void onAttachmentClick(String attachmentUrl);

    }

    /**
     * The message list is kept by reference. UserPreferences is read again on each isIncoming and
     * isRead call, so it must hold a user whenever rows are bound.
     */
    public ChatAdapter(Context context, QBChatDialog chatDialog, List<QBChatMessage> chatMessages, String name) {
        this.chatDialog = chatDialog;
        this.context = context;
        this.chatMessages = chatMessages;
        this.qbName = name;
        inflater = LayoutInflater.from(context);
        userPreferences = new UserPreferences(context);
    }

    @Override
    public int getCount() {
        return chatMessages.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids shift by the page size whenever addList prepends older
        // messages.
        return i;
    }

    @Override
    public Object getItem(int i) {
        return chatMessages.get(i);
    }

    /**
     * One holder per inflated row. It is also the row map's ready callback, so onMapReady can
     * reach the same views that getView fills.
     */
    private class ViewHolder implements OnMapReadyCallback {

        public ImageView img_message_status, img_attchment_message_status;
        public FrameLayout lytFrame;
        public TextView messageBodyTextView;
        public TextView messageAuthorTextView;
        public LinearLayout messageContainerLayout;
        public RelativeLayout messageBodyContainerLayout;
        public TextView messageInfoTextView;
        public ImageView attachmentImageView;
        public ProgressBar attachmentProgressBar;
        /**
         * Stays null until onMapReady runs. setMessageBody only draws on the map when this is set.
         */
        public GoogleMap map;
        MapView mapView;


        /**
         * Initialises the MapView by calling its lifecycle methods.
         */
        public void initializeMapView() {
            // Must run once per MapView: onCreate with no saved state, then onResume so the map
            // can render, then getMapAsync, whose callback arrives later on this holder.
            if (mapView != null) {
                // Initialise the MapView
                mapView.onCreate(null);
                mapView.onResume();
                // Set the map ready callback to receive the GoogleMap object
                mapView.getMapAsync(this);
            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            MapsInitializer.initialize(context);
            map = googleMap;
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            Double lat = 30.7333;
            Double lng = 76.7794;

            // The tag is the message this row was last bound to in getView. A callback that
            // arrives after the row has been reused therefore draws the current message, not the
            // one shown when the row was created.
            QBChatMessage holderForListeners = (QBChatMessage) mapView.getTag();
            if (holderForListeners != null) {
                if (hasAttachments(holderForListeners)) {
                    Collection<QBAttachment> attachments = holderForListeners.getAttachments();
                    // Only the first attachment decides how the row is drawn, both here and in
                    // getView and setMessageBody.
                    QBAttachment attachment = attachments.iterator().next();
                    if (attachment.getType().equalsIgnoreCase("Location")) {

                        if (holderForListeners.getBody() != null) {
                            try {
                                // The body is expected to be JSON with a "data" object, possibly
                                // prefixed by the word "Location", which is removed everywhere it
                                // appears. For example,
                                // Location{"data":{"latitude":1.5,"longitude":2.5}} becomes
                                // {"data":{...}} and puts a marker at (1.5, 2.5).
                                JSONObject jsonObject = new JSONObject(holderForListeners.getBody().replace("Location", ""));
                                if (jsonObject.has("data")) {
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                    Double latitude = jsonObject1.getDouble("latitude");
                                    Double longitude = jsonObject1.getDouble("longitude");
                                    if (map != null) {
                                        setMapLocation(map, new LatLng(latitude, longitude));

                                        attachmentImageView.setVisibility(View.GONE);
                                        mapView.setVisibility(View.VISIBLE);
                                        attachmentProgressBar.setVisibility(View.GONE);
                                    }
                                }
                            } catch (JSONException e) {
                                // If the body is not valid JSON, the spinner is hidden and the map
                                // is left visible with no marker set here.
                                e.printStackTrace();
                                mapView.setVisibility(View.VISIBLE);
                                attachmentProgressBar.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Messages whose first attachment is not a location, and messages with no
                        // attachments, hide the map.
                        mapView.setVisibility(View.GONE);
                    }
                } else {
                    mapView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // New row: inflate the layout, look up all child views once, and start its map. Reused
        // rows keep their holder and their already-started map.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_chat_message, parent, false);

            holder.lytFrame = (FrameLayout) convertView.findViewById(R.id.lytFrame);
            holder.messageBodyTextView = (TextView) convertView.findViewById(R.id.text_image_message);
            holder.messageAuthorTextView = (TextView) convertView.findViewById(R.id.text_message_author);
            holder.messageContainerLayout = (LinearLayout) convertView.findViewById(R.id.layout_chat_message_container);
            holder.messageBodyContainerLayout = (RelativeLayout) convertView.findViewById(R.id.layout_message_content_container);
            holder.messageInfoTextView = (TextView) convertView.findViewById(R.id.text_message_info);
            holder.attachmentImageView = (ImageView) convertView.findViewById(R.id.image_message_attachment);
            holder.attachmentProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_message_attachment);
            holder.img_message_status = (ImageView) convertView.findViewById(R.id.img_message_status);
            holder.img_attchment_message_status = (ImageView) convertView.findViewById(R.id.img_attchment_message_status);
            holder.mapView = (MapView) convertView.findViewById(R.id.lite_listrow_map);

            convertView.setTag(holder);
            holder.mapView.setVisibility(View.VISIBLE);
            holder.initializeMapView();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The tag must be updated before the body is set, because the async map callback draws
        // whichever message is in the tag when it fires.
        final QBChatMessage chatMessage = (QBChatMessage) getItem(position);
        // onMapReady draws the location of the message the row shows.
        holder.mapView.setTag(chatMessage);

        // Attributes come first because they set lytFrame visibility and backgrounds, which
        // setMessageBody then fills.
        setIncomingOrOutgoingMessageAttributes(holder, chatMessage);
        setMessageBody(holder, chatMessage);

        setMessageInfo(chatMessage, holder);
        setMessageAuthor(holder, chatMessage);

        if (hasAttachments(chatMessage)) {
            Collection<QBAttachment> attachments = chatMessage.getAttachments();
            QBAttachment attachment = attachments.iterator().next();

            // Only the first attachment's URL is recorded. The contains check keeps repeated binds
            // of the same row from adding it again.
            if (!mArrayListUrls.contains(attachment.getUrl()))
                mArrayListUrls.add(attachment.getUrl());
        }

        final ViewHolder holderForListeners = holder;
        // reacting on attachment/body click - expanding/hiding additional information
        holder.messageContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On a message with an attachment, a tap opens that attachment's URL through the
                // listener. On a text message, a tap shows or hides the sent-time line.
                if (hasAttachments(chatMessage)) {
                    Collection<QBAttachment> attachments = chatMessage.getAttachments();
                    QBAttachment attachment = attachments.iterator().next();

                    if (onItemInfoExpandedListener != null) {
                        onItemInfoExpandedListener.onAttachmentClick(attachment.getUrl());
                    }

                } else {
                    toggleItemInfo(holderForListeners, position);
                }
            }
        });

        holder.messageContainerLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press toggles the time line only for messages with attachments. For text
                // messages it returns false, so the long press is not consumed here.
                if (hasAttachments(chatMessage)) {
                    toggleItemInfo(holderForListeners, position);
                    return true;
                } else {
                    return false;
                }
            }
        });

        // always display the message info (sent time)
        if (holder.messageInfoTextView.getVisibility() == View.VISIBLE)
            holder.messageInfoTextView.setVisibility(View.VISIBLE);
        else
            holder.messageInfoTextView.setVisibility(View.VISIBLE);

        // An incoming message counts as read when its read ids contain the current user. Until
        // those ids do, a read receipt is sent again each time the row is bound.
        if (isIncoming(chatMessage) && !isRead(chatMessage) && chatMessage != null) {
            readMessage(chatMessage);
        }

        // Binding position 0 is what triggers the request for older history.
        downloadMore(position);

        return convertView;
    }


    /**
     * Caches the date view of a reused header row.
     */
    private static class HeaderViewHolder {
        public TextView dateTextView;
    }

    @Override
    public View getHeaderView(int position, View modelNode, ViewGroup parent) {
        HeaderViewHolder holder;
        View headerView;
        if (modelNode == null) {

            holder = new HeaderViewHolder();
            headerView = inflater.inflate(R.layout.view_chat_message_header, parent, false);
            holder.dateTextView = (TextView) headerView.findViewById(R.id.header_date_textview);
            headerView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) modelNode.getTag();
            headerView = modelNode;
        }


        // set header text as the date the message was sent
        QBChatMessage chatMessage = (QBChatMessage) getItem(position);

        // dateSent is in seconds, so it is multiplied by 1000 to give milliseconds; for example,
        // 1,000 s becomes 1,000,000 ms.
        String headerText = TimeUtils.getDate(chatMessage.getDateSent() * 1000);
        holder.dateTextView.setText(headerText);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.dateTextView.getLayoutParams();

        // Only the first header gets the extra top margin. The else branch resets the margin to 0
        // because reused header views may still carry 30.
        if (position == 0) {
            layoutParams.topMargin = 30;
        } else {
            layoutParams.topMargin = 0;
        }
        holder.dateTextView.setLayoutParams(layoutParams);
        return headerView;
    }

    @Override
    public long getHeaderId(int i) {
        // The id is derived from the sent date in milliseconds, so all messages from one day map
        // to the same header.
        return TimeUtils.getDateAsHeaderId(((QBChatMessage) getItem(i)).getDateSent() * 1000);
    }

    public void setPaginationHistoryListener(PaginationHistoryListener paginationListener) {
        this.paginationListener = paginationListener;
    }

    /**
     * Asks for more history only when row 0 is bound and the count has changed since the last
     * request. For example, with 20 messages, showing row 0 requests once and stores 20. Showing
     * row 0 again does nothing until add or addList changes the count, say to 40.
     * paginationListener must be set before row 0 is first bound.
     */
    private void downloadMore(int firstVisibleItem) {
        if (firstVisibleItem == 0) {
            if (getCount() != previousGetCount) {
                paginationListener.downloadMore();
                previousGetCount = getCount();
            }
        }
    }

    /**
     * Flips the time line between shown and hidden, then reports the position so the listener can
     * react, for example by scrolling.
     */
    private void toggleItemInfo(ViewHolder holder, int position) {
        boolean isInfoVisible = holder.messageInfoTextView.getVisibility() == View.VISIBLE;
        holder.messageInfoTextView.setVisibility(isInfoVisible ? View.GONE : View.VISIBLE);
        if (onItemInfoExpandedListener != null) {
            onItemInfoExpandedListener.onItemInfoExpanded(position);
        }
    }


    /**
     * There are three cases: a location attachment is drawn on the map, any other attachment is
     * loaded as an image, and no attachment shows the body as text.
     */
    private void setMessageBody(ViewHolder holder, QBChatMessage chatMessage) {

        Double lat = 30.7333;
        Double lng = 76.7794;

        if (hasAttachments(chatMessage)) {
            Collection<QBAttachment> attachments = chatMessage.getAttachments();
            QBAttachment attachment = attachments.iterator().next();
            if (attachment.getType().equalsIgnoreCase("Location")) {

                try {
                    if (chatMessage.getBody() != null) {
                        JSONObject jsonObject = new JSONObject(chatMessage.getBody().replace("Location", ""));
                        if (jsonObject.has("data")) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            Double latitude = jsonObject1.getDouble("latitude");
                            Double longitude = jsonObject1.getDouble("longitude");
                            // Before onMapReady has run, holder.map is null and nothing is drawn
                            // here. Drawing is then left to onMapReady, which reads the same
                            // message from the MapView tag.
                            if (holder.map != null) {
                                Log.e("LatAndLong", latitude + "++" + longitude);
                                setMapLocation(holder.map, new LatLng(latitude, longitude));
                                holder.attachmentImageView.setVisibility(View.GONE);
                                holder.mapView.setVisibility(View.VISIBLE);
                                holder.messageBodyTextView.setVisibility(View.GONE);
                                holder.attachmentProgressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Bad location JSON hides the text, image, map and spinner, leaving the bubble
                    // empty.
                    e.printStackTrace();
                    holder.messageBodyTextView.setVisibility(View.GONE);
                    holder.attachmentImageView.setVisibility(View.GONE);
                    holder.mapView.setVisibility(View.GONE);
                    holder.attachmentProgressBar.setVisibility(View.GONE);
                }

            } else {
                holder.mapView.setVisibility(View.GONE);
                holder.messageBodyTextView.setVisibility(View.GONE);
                holder.attachmentImageView.setVisibility(View.VISIBLE);
                holder.attachmentProgressBar.setVisibility(View.VISIBLE);
                // The placeholder shows while loading and the spinner is visible until one of the
                // listener callbacks hides it. Both callbacks return false, so Glide still sets
                // the error drawable or the loaded image itself.
                GlideApp.with(context)
                        .load(attachment.getUrl())
                        .error(R.drawable.ic_error)
                        .placeholder(R.drawable.img_chat_media_empty_state)
                        .error(R.drawable.ic_error)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // CENTER_INSIDE keeps the error icon at its own size.
                                holder.attachmentImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                holder.attachmentProgressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // CENTER_CROP fills the bubble with the loaded image.
                                holder.attachmentImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                holder.attachmentProgressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(holder.attachmentImageView);
            }
        } else {
            // Text-only rows must hide the image and spinner, which a reused row may still show
            // from an earlier attachment message.
            holder.messageBodyTextView.setText(chatMessage.getBody());
            holder.messageBodyTextView.setVisibility(View.VISIBLE);
            holder.attachmentImageView.setVisibility(View.GONE);
            holder.attachmentProgressBar.setVisibility(View.GONE);
        }
    }

    private void setMessageAuthor(ViewHolder holder, QBChatMessage chatMessage) {
        // Only incoming messages get an author label, taken from qbName rather than from the
        // message.
        if (isIncoming(chatMessage)) {
            if (!qbName.isEmpty()) {
                holder.messageAuthorTextView.setVisibility(View.VISIBLE);
                holder.messageAuthorTextView.setText(qbName);
            } else {
                holder.messageAuthorTextView.setVisibility(View.GONE);
            }
            // Attachment rows get white text on a semi-transparent background. Text rows clear the
            // background with resource 0 and use black, so that a reused row does not keep the
            // other style.
            if (hasAttachments(chatMessage)) {
                holder.messageAuthorTextView.setBackgroundResource(R.drawable.shape_rectangle_semi_transparent);
                holder.messageAuthorTextView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            } else {
                holder.messageAuthorTextView.setBackgroundResource(0);
                holder.messageAuthorTextView.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            }
        } else {
            holder.messageAuthorTextView.setVisibility(View.GONE);
        }
    }

    private void setMessageInfo(QBChatMessage chatMessage, ViewHolder holder) {
        holder.messageInfoTextView.setText(TimeUtils.getTime(chatMessage.getDateSent() * 1000));
    }

    /**
     * Incoming messages are aligned left and outgoing ones right, including the time line.
     */
    private void setIncomingOrOutgoingMessageAttributes(ViewHolder holder, QBChatMessage chatMessage) {
        boolean isIncoming = isIncoming(chatMessage);

        int gravity;

        if (isIncoming) {
            gravity = Gravity.LEFT;
        } else {
            gravity = Gravity.RIGHT;
        }

        holder.messageContainerLayout.setGravity(gravity);
        holder.messageInfoTextView.setGravity(gravity);

        int bubbleDrawable;
        if (isIncoming) {
            bubbleDrawable = R.drawable.bubble_in;

        } else {
            bubbleDrawable = R.drawable.bubble_out;

        }

        // With an attachment, the bubble moves to lytFrame, and the content container loses its
        // background and padding. Without one, lytFrame is hidden and the container carries the
        // bubble.
        if (hasAttachments(chatMessage)) {
            holder.lytFrame.setVisibility(View.VISIBLE);
            holder.messageBodyContainerLayout.setBackgroundResource(0);
            holder.messageBodyContainerLayout.setPadding(0, 0, 0, 0);
            holder.lytFrame.setBackgroundResource(bubbleDrawable);
        } else {
            holder.lytFrame.setVisibility(View.GONE);
            holder.messageBodyContainerLayout.setBackgroundResource(bubbleDrawable);
        }

        // The bubble is tinted on whichever view carries it: grey for incoming, accent color for
        // outgoing. Text is black on grey and white on accent.
        if (isIncoming) {
            holder.messageBodyTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
            if (hasAttachments(chatMessage)) {
                holder.lytFrame.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.grey_chat)));
            } else {
                holder.messageBodyContainerLayout.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.grey_chat)));
            }
        } else {
            holder.messageBodyTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            if (hasAttachments(chatMessage)) {
                holder.lytFrame.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorAccent)));
            } else {
                holder.messageBodyContainerLayout.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorAccent)));
            }
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.messageAuthorTextView.getLayoutParams();

        // Only incoming text messages set the author margin to 0. Other cases keep whatever margin
        // the layout params already hold.
        if (isIncoming && !hasAttachments(chatMessage)) {
            layoutParams.topMargin = 0;
        }

        holder.messageAuthorTextView.setLayoutParams(layoutParams);
    }

    /**
     * Both null and empty attachment collections count as no attachments.
     */
    private boolean hasAttachments(QBChatMessage chatMessage) {
        Collection<QBAttachment> attachments = chatMessage.getAttachments();
        return attachments != null && !attachments.isEmpty();
    }

    /**
     * A message with a null sender id counts as outgoing. Otherwise it is incoming when the sender
     * id differs from the stored user's id.
     */
    private boolean isIncoming(QBChatMessage chatMessage) {
        QBUser qbUser = userPreferences.getUser();
        return (chatMessage.getSenderId() != null) && !chatMessage.getSenderId().equals(qbUser.getId());
    }

    /**
     * Null or empty read ids mean unread.
     */
    private boolean isRead(QBChatMessage chatMessage) {
        Integer qbUserId = userPreferences.getUser().getId();
        return !CollectionsUtil.isEmpty(chatMessage.getReadIds()) && (chatMessage.getReadIds().contains(qbUserId));
    }

    /**
     * Send failures are only logged, so the receipt is attempted again on the next bind of the
     * row.
     */
    private void readMessage(QBChatMessage chatMessage) {
        if (chatMessage != null) {

            try {
                chatDialog.readMessage(chatMessage);

            } catch (XMPPException | SmackException.NotConnectedException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }


    /**
     * Appends to the end of the shared list and redraws all rows.
     */
    public void add(QBChatMessage qbChatMessage) {
        chatMessages.add(qbChatMessage);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list; changes made through it appear only after
     * notifyDataSetChanged.
     */
    public List<QBChatMessage> getList() {
        return chatMessages;
    }

    /**
     * Inserts a history page at the front, keeping the page's own order, so every existing
     * position moves down by the page size. The count change also re-arms downloadMore.
     */
    public void addList(ArrayList<QBChatMessage> qbChatMessage) {
        chatMessages.addAll(0, qbChatMessage);
        notifyDataSetChanged();
    }

    /**
     * Redraws all rows; the argument is not read, because status comes from the message objects
     * already in the list.
     */
    public void updateStatus(QBChatMessage qbChatMessage) {
        notifyDataSetChanged();
    }

    /**
     * Returns the live list of collected URLs, in the order the rows were first shown.
     */
    public ArrayList<String> getAttachments() {
        return mArrayListUrls;
    }

    /**
     * Clears any previous marker left by a reused row, centers the map on the point at zoom level
     * 13, and adds a single marker there.
     */
    private static void setMapLocation(GoogleMap map, LatLng data) {
        map.clear();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(data, 13));

        map.addMarker(new MarkerOptions().position(data));
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
    }


}
