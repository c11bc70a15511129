/*
 * Builds one clickable row view per download Link, inflated against the parent given at
 * construction but not attached to it, so the caller adds the returned view itself. Tapping the
 * row passes the link's URL to SdmUtils.openDownloadUrl and records a media download action in
 * Analytics.
 */
package com.soldelin.sdm.node;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldelin.sdm.util.Analytics;
import com.soldelin.sdm.util.SdmUtils;

public class DownloadLinkAdapter {

    private Context context;
    private ViewGroup parent;

    public DownloadLinkAdapter(ViewGroup parent, Context context) {
        this.context = context;
        this.parent = parent;
    }

    public View createLinkView(final Link link) {
        // With attachToRoot false, the parent only supplies layout params to the inflated row.
        View linkItem = LayoutInflater.from(context).inflate(R.layout.node_download_link , parent , false);
        LinearLayout downloadLayout = (LinearLayout) linkItem.findViewById(R.id.download_link_layout);

        TextView mediaTitle = (TextView) downloadLayout.findViewById(R.id.media_title);
        TextView mediaSize = (TextView) downloadLayout.findViewById(R.id.media_size);

        // A size of zero or less hides the size label. A positive size is shown in whole megabytes
        // by integer division, so 2,500,000 shows "2 MB".
        if (link.getFileSize() > 0) {
            mediaSize.setText((link.getFileSize() / 1000000L) + " MB");
        } else {
            mediaSize.setVisibility(View.GONE);
        }
        mediaTitle.setText(link.getTitle());

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SdmUtils.openDownloadUrl(link.getUrl(), context);
                Analytics.trackAction("Media" , "videoDownload");
            }
        });

        return linkItem;
    }
}
