/*
 * Feeds a RecyclerView with one card per Node from a NodeList, reading the list again on every
 * count and bind instead of keeping a copy. onCreateViewHolder picks the large or medium row
 * layout from the flag set at construction. NodeViewHolder looks up the card's child views once.
 * onBindViewHolder fills those views and sets a click handler that opens the node in a
 * NodeFragment unless the node is gated behind a subscription.
 */
package com.soldelin.sdm.node;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.view.SDMImageDisplay;

public class NodeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private NodeList nodes;
    /**
     * Set once in the constructor, so every row this adapter creates uses the same layout,
     * whatever the view type.
     */
    private boolean large;

    public NodeListAdapter(NodeList nodes, boolean large, Context context) {
        this.nodes = nodes;
        this.large = large;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return nodes.getNodes().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int viewLayout;
        if (large) {
            viewLayout = R.layout.node_row_large;
        } else {
            viewLayout = R.layout.node_row_medium;
        }
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(viewLayout, parent, false);
        return new NodeViewHolder(inflatedView);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each entry is cast to Node, so every element of getNodes() must be a Node or binding
        // throws ClassCastException.
        final Node node = (Node) nodes.getNodes().get(position);
        String nodeTitle = node.getTitle();
        final NodeViewHolder viewHolder = (NodeViewHolder)holder;
        final ViewGroup cardView = viewHolder.card;
        ImageView nodeImage = viewHolder.image;
        TextView nodeTitleView = viewHolder.title;
        ImageView nodeVideoIndicator = viewHolder.videoIndicator;
        TextView nodePremeiumLabel = viewHolder.premiumLabel;
        TextView nodeDate = viewHolder.dateText;
        // Fade-in is set on the node before SDMImageDisplay.displayImage receives it.
        node.setDoFadeIn(true);
        SDMImageDisplay.displayImage(node, nodeImage, false);
        nodeTitleView.setText(nodeTitle);
        nodeDate.setText(node.getCreatedAgo(false, context));

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The node opens unless all three hold: it is premium, the user is not subscribed,
                // and SDMShared.showSubscription() returns true. For example, a premium node still
                // opens for a subscribed user.
                if (!(node.isPremium() && !SDMShared.isUserSubscribed() && SDMShared.showSubscription())) {
                    new NodeFragment().show(node);
                }
            }
        });
        // Only the "video" type shows the indicator.
        if ("video".equals(node.getType())) {
            nodeVideoIndicator.setVisibility(View.VISIBLE);
        } else {
            nodeVideoIndicator.setVisibility(View.GONE);
        }
        // Both indicator visibilities are set on every bind because holders are reused, and a
        // state left over from an earlier node would otherwise remain.
        nodePremeiumLabel.setVisibility(node.isPremium() ? View.VISIBLE : View.GONE);
    }

    public class NodeViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup card;
        public ImageView image;
        public TextView title;
        public TextView dateText;
        public ImageView videoIndicator;
        public TextView premiumLabel;

        public NodeViewHolder(View itemView) {
            super(itemView);

            // The other views are looked up inside the node_card view, so the row layouts must
            // nest them there.
            card = (ViewGroup) itemView.findViewById(R.id.node_card);
            image = (ImageView)card.findViewById(R.id.node_image);
            title = (TextView)card.findViewById(R.id.node_title);
            dateText = (TextView)card.findViewById(R.id.node_date_from_now);
            videoIndicator = (ImageView)card.findViewById(R.id.node_video_indicator);
            premiumLabel = (TextView)card.findViewById(R.id.node_premium);
        }
    }
}
