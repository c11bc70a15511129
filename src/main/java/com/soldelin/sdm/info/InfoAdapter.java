/*
 * Builds one inflated row per SDMInfo, filling in the category, the description, an optional image
 * and an optional click handler. populateLayout fills a LinearLayout with those rows, taken from
 * the entity wrapped by an SDMInfoSource. Callers keep the returned adapter and pass it back on
 * the next call, which tells populateLayout to clear the old rows before adding new ones.
 */
package com.soldelin.sdm.info;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldelin.sdm.view.SDMImageDisplay;

import java.util.List;

public class InfoAdapter {

	private Context context;

	public InfoAdapter(Context context) {
		this.context = context;
	}

	public View createRow(SDMInfo info, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View view = inflater.inflate(R.layout.sdm_info_row, parent, false);
		View infoRow = view.findViewById(R.id.info_row);
		TextView category = (TextView) view.findViewById(R.id.info_category);
		ImageView image = (ImageView) view.findViewById(R.id.info_image);
		TextView desc = (TextView) view.findViewById(R.id.info_desc);
		View clickableIndicator = view.findViewById(R.id.clickable_indicator);

		category.setText(info.category);
		// A positive resource id wins over an image address. With neither, the image view is
		// collapsed so that it takes no space in the row.
		if (info.imageId > 0) {
			image.setImageResource(info.imageId);
			image.setVisibility(View.VISIBLE);
		} else {
			if (!info.getImageAddress().equals("")) {
				SDMImageDisplay.displayImage(info, image, false);
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.GONE);
			}
		}
		desc.setText(info.description);
		// The indicator follows the listener, so a row only looks clickable when a handler is
		// attached.
		infoRow.setOnClickListener(info.onClickListener);
		if (info.onClickListener != null) {
			clickableIndicator.setVisibility(View.VISIBLE);
		} else {
			clickableIndicator.setVisibility(View.GONE);
		}
		return view;
	}

	public synchronized static InfoAdapter populateLayout(
			final SDMInfoSource entity, InfoAdapter adapter,
			final LinearLayout layout, Context context) {
		// A null adapter means this is a first fill, so nothing is cleared.
		if (adapter == null) {
			adapter = new InfoAdapter(context);
		} else {
			layout.removeAllViews();
		}
		List<SDMInfo> infos = entity.getInfoSource().getInfos(context);
		for (SDMInfo info : infos) {
			layout.addView(adapter.createRow(info, layout));
		}
		layout.invalidate();
		return adapter;
	}
}
