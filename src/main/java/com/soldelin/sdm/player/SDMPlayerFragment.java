/*
 * Shows one player's header (photo, full name, nationality) above a one-page info pager.
 * inflateView receives a check that requires a ready player with a country. bindEntity fills the
 * cached views and creates the pager adapter once. onViewDetached drops both caches so the next
 * bind looks them up again in the new view.
 */
package com.soldelin.sdm.player;

import Com.valreto.soldelin.R;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelin.sdm.model.SDMCountry;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.util.view.SDMViewUtils;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMImageDisplay;
import com.soldelin.sdm.view.ViewHolder;

public class SDMPlayerFragment extends SDMEntityFragment {

	private ViewHolder viewHolder = null;
	private PlayerInfoPagerAdapter pagerAdapter = null;

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		adjustHeaderVisibility();
	}

	@Override
	public boolean bindEntity(View container, SDMEntity entity) {

		// Returns false without touching any view when there is no container or the player is not
		// ready yet.
		if ((container == null) || (!entity.isReady())) {
			return false;
		}

		SDMPlayer player = (SDMPlayer) entity;

		// View lookups run once per attached view and are reused by later binds until
		// onViewDetached clears the holder.
		if (viewHolder == null) {

			viewHolder = new ViewHolder();

			viewHolder.views.put("playerImage",
					container.findViewById(R.id.player_image));
			viewHolder.views.put("playerName",
					container.findViewById(R.id.player_name));

			View nationContainer = container
					.findViewById(R.id.player_nationality);

			viewHolder.views.put("nationName",
					nationContainer.findViewById(R.id.text));
			viewHolder.views.put("nationImage",
					nationContainer.findViewById(R.id.image));

		}
		
		ImageView imgPlayer = (ImageView) viewHolder.views.get("playerImage");
		TextView tvPlayerName = (TextView) viewHolder.views.get("playerName");
		TextView tvNationName= (TextView) viewHolder.views.get("nationName");
		ImageView imgNation = (ImageView) viewHolder.views.get("nationImage");

		SDMImageDisplay.displayImage(player, imgPlayer, true);

		tvPlayerName.setText(player.getDisplayFirstName() + " "
						+ player.getDisplayLastName());

		SDMCountry country = player.getCountry();
		
		// A country id of 0 shows the unknown label and the country's empty image instead of a
		// name and flag.
		if (country.getId() != 0) {
			tvNationName.setText(country.getName());
			SDMImageDisplay.displayImage(country, imgNation, true);
		}else{
			tvNationName.setText(getActivity().getResources().getString(R.string.sdm_unknown));
			imgNation.setImageResource(country.getEmptyImage());
		}
		
		stopStatusAnimation();
		adjustHeaderVisibility();

		// The adapter and the now visible page indicator are set up only on the first successful
		// bind for a view.
		if (pagerAdapter == null) {
			pagerAdapter = new PlayerInfoPagerAdapter(this);
			View pageIndicator = container.findViewById(R.id.page_indicator);
			pageIndicator.setVisibility(View.VISIBLE);
			pagerAdapter.attachPager(((ViewPager) container
					.findViewById(R.id.info_pager)), pageIndicator);
		}

		return true;

	}

	private void adjustHeaderVisibility() {

		final View container = SDMPlayerFragment.this.getView();
		// Does nothing while the fragment has no view. Because this also runs on configuration
		// changes, header visibility is recomputed for the new configuration.
		if (container == null) {
			return;
		}
		final View header = container.findViewById(R.id.player_header);
		final View pageIndicator = container.findViewById(R.id.page_indicator);

		SDMViewUtils.adjustViewVisibility(getHostActivity(), header,
				pageIndicator, getAdvertiseView());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateView(inflater, container, R.layout.sdm_player,
				new SDMEntityCheck() {
					@Override
					public Boolean check(SDMEntity e) {
						SDMPlayer player = (SDMPlayer) e;
						// bindEntity reads the country without a null test, so this check also
						// demands one.
						return (player.isReady() && (player.getCountry() != null));
					}
				});
	}

	@Override
	public void onViewDetached(View container) {
		super.onViewDetached(container);
		// Clearing both caches makes the next bindEntity look up its views and build a fresh
		// adapter for the new container.
		viewHolder = null;
		pagerAdapter = null;
	}

}
