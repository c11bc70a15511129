/*
 * Shows one Node. It inflates the node layout and binds the title, teaser, age, image and download
 * links. Once the node is full, it loads the generated HTML into a WebView and makes the image
 * either play the video or enlarge the picture. View lookups are cached in a holder on the first
 * bind and dropped when the view detaches, so the next view gets fresh lookups.
 */
package com.soldelin.sdm.node;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.Analytics;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMImageDisplay;
import com.soldelin.sdm.view.ViewHolder;

public class NodeFragment extends SDMEntityFragment {

    ViewHolder viewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.node,
                new SDMEntityCheck() {
                    @Override
                    public Boolean check(SDMEntity entity) {
                        // Binding waits until the entity reports ready.
                        return entity != null && entity.isReady();
                    }
                }
        );
    }

    @Override
    public boolean bindEntity(final View view, SDMEntity entity) {
        if (!entity.isReady()) {
            return false;
        }
        final Node node = (Node) entity;
        // Lookups run once per view; onViewDetached clears the holder so a new view is never bound
        // through old references.
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.views.put("nodeImage", view.findViewById(R.id.node_image));
            viewHolder.views.put("nodeVideoIndicator", view.findViewById(R.id.node_video_indicator));
            viewHolder.views.put("actionHelper", view.findViewById(R.id.action_helper));
            viewHolder.views.put("nodeCreatedAgo", view.findViewById(R.id.node_created_ago));
            viewHolder.views.put("nodeTitle", view.findViewById(R.id.node_title));
            viewHolder.views.put("nodeTeaser", view.findViewById(R.id.node_teaser));
            viewHolder.views.put("nodeTeaserDivider", view.findViewById(R.id.node_teaser_divider));
            viewHolder.views.put("downloadLinkList", view.findViewById(R.id.download_link_list));
            viewHolder.views.put("nodeContent", view.findViewById(R.id.node_content));
        }
        final ImageView nodeImage = (ImageView) viewHolder.views.get("nodeImage");
        ImageView nodeVideoIndicator = (ImageView) viewHolder.views.get("nodeVideoIndicator");
        final TextView actionHelper = (TextView) viewHolder.views.get("actionHelper");
        TextView nodeCreatedAgo = (TextView) viewHolder.views.get("nodeCreatedAgo");
        TextView nodeTitle = (TextView) viewHolder.views.get("nodeTitle");
        TextView nodeTeaser = (TextView) viewHolder.views.get("nodeTeaser");
        ImageView nodeTeaserDivider = (ImageView) viewHolder.views.get("nodeTeaserDivider");
        LinearLayout downloadLinkList = (LinearLayout) viewHolder.views.get("downloadLinkList");
        WebView nodeContent = (WebView) viewHolder.views.get("nodeContent");
        // Only the type string video counts as video; every other type, including null, is handled
        // as a picture.
        boolean isVideo = "video".equals(node.getType());
        nodeVideoIndicator.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        nodeCreatedAgo.setText(node.getCreatedAgo(true, getContext()));
        // Hidden by default and shown only for a full node, since a summary gets neither the
        // content nor any click behavior.
        actionHelper.setVisibility(View.GONE);
        if (node.isFull()) {
            // Passing a base URL gives relative paths in the generated HTML, such as the font
            // file, something to resolve against.
            nodeContent.loadDataWithBaseURL(SdmUtils.getAssetBaseUrl(), node.buildHtml(getContext()), "text/html", "UTF-8", null);
            nodeContent.setVisibility(View.VISIBLE);
            actionHelper.setVisibility(View.VISIBLE);
            if (isVideo) {
                actionHelper.setText(getContext().getString(R.string.sdm_desc_click_to_play));
                nodeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SdmUtils.playVideo(node.getMediaLink(), getContext());
                        Analytics.trackAction("Media", "unSubscribed");
                    }
                });
            } else {
                nodeVideoIndicator.setVisibility(View.GONE);
                actionHelper.setText(getContext().getString(R.string.sdm_desc_click_to_enlarge));
                // The enlarge click works once: after showing the image, it hides the hint and
                // removes its own listener.
                nodeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SDMImageDisplay.displayImage(node, nodeImage, false);
                        actionHelper.setVisibility(View.GONE);
                        nodeImage.setOnClickListener(null);
                        Analytics.trackAction("Media", "pictureEnlarge");
                    }
                });
            }
            // Called only for a full node; a summary bind leaves the status animation as it was.
            stopStatusAnimation();
        }
        // Runs on every bind, full or not; the enlarge click makes the same call with false.
        SDMImageDisplay.displayImage(node, nodeImage, true);
        nodeTitle.setText(node.getTitle());
        // An empty teaser hides both the teaser and its divider.
        if (node.getTeaser().length() > 0) {
            nodeTeaser.setText(node.getTeaser());
            nodeTeaser.setVisibility(View.VISIBLE);
            nodeTeaserDivider.setVisibility(View.VISIBLE);
        } else {
            nodeTeaser.setVisibility(View.GONE);
            nodeTeaserDivider.setVisibility(View.GONE);
        }
        downloadLinkList.setVisibility(View.VISIBLE);
        // Rows are built only while the container is empty, so rebinding adds no duplicates; later
        // binds keep the first set of rows even if the node's links change.
        if (node.getDownloadLinks().size() == 0) {
            downloadLinkList.setVisibility(View.GONE);
        } else if (downloadLinkList.getChildCount() == 0) {
            DownloadLinkAdapter adapter = new DownloadLinkAdapter(downloadLinkList, getContext());
            for (Link link : node.getDownloadLinks()) {
                downloadLinkList.addView(adapter.createLinkView(link));
            }
        }
        return true;
    }

    @Override
    public String getSimpleClassName() {
        Node node = (Node) getEntity();
        // Picks Video or News from the node type and puts it before the parent's name, so type
        // news gives News followed by that name; any other type or a null entity gives no prefix.
        String prefix = (node != null && "video".equals(node.getType())) ? "Video" : (node != null && "news".equals(node.getType()) ? "News" : "");
        return prefix + super.getSimpleClassName();
    }

    @Override
    public void onViewDetached(View view) {
        super.onViewDetached(view);
        viewHolder = null;
    }
}
