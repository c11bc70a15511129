/*
 * Renders the info rows of an SDMInfoSource through InfoAdapter, and replaces the source when a
 * matching entity is dispatched. bindEntity fills the layout once per view, guarded by
 * infoAdapter. onViewDetached resets that guard so that a new view is filled again.
 */
package com.soldelin.sdm.info;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.util.SDMSubscribe;
import com.soldelin.sdm.util.view.AnimationHelper;
import com.soldelin.sdm.view.SDMEntityFragment;

/**
 * Shows the rows of an SDMInfoSource entity. The wrapper layout is chosen by
 * setScrollable and kept across recreation through the saved state.
 */
public class SDMInfoFragment extends SDMEntityFragment {

	private InfoAdapter infoAdapter = null;
	/**
	 * Stays -1 until setScrollable or the restored state sets it. onCreateView passes this id to
	 * inflateView, so setScrollable has to run before the view is created.
	 */
	private int layoutId = -1;

	@Override
	public boolean bindEntity(View convertView, SDMEntity entity) {
		if (convertView != null && entity.isReady() && entity.isFull()) {
			LinearLayout infoLayout = (LinearLayout) convertView
					.findViewById(R.id.info_layout);
			// Rows are built only on the first ready-and-full bind for this view. Later binds
			// return true without rebuilding them.
			if (infoAdapter == null) {
				this.infoAdapter = InfoAdapter.populateLayout(
						(SDMInfoSource) entity, infoAdapter, infoLayout,
						getHostActivity());
				// The 200 ms fade-in runs only when the layout first becomes visible.
				if (infoLayout.getVisibility() != View.VISIBLE) {
					infoLayout.setVisibility(View.VISIBLE);
					new AnimationHelper().fadeAlpha(infoLayout, true, 200);
				}
				stopStatusAnimation();
			}
			return true;
		}
		return false;
	}

	public void setScrollable(boolean scrollable) {
		if (scrollable) {
			this.layoutId = R.layout.sdm_info_layout_wrapper_scrollable;
		} else {
			this.layoutId = R.layout.sdm_info_layout_wrapper;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Falls back to the non-scrollable wrapper when the key is absent.
			this.layoutId = savedInstanceState.getInt("layoutId",
					R.layout.sdm_info_layout_wrapper);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateView(inflater, container, layoutId,
				new SDMEntityCheck() {

					@Override
					public Boolean check(SDMEntity checkedEntity) {
						return checkedEntity.isReady()
								&& getEntity().isFull();
					}
				});
	}

	@Override
	@SDMSubscribe(type = SDMEntity.class)
	public void onEntityDispatched(SDMEntity entity) {
		SDMEntity infoSourceCore = ((SDMInfoSource)getEntity()).getInfoSource();
		// Only a full entity with the same id and exactly the same class as the wrapped source
		// replaces it. The replacement is wrapped in a fresh SDMInfoSource.
		if (entity != null && entity.getId() == infoSourceCore.getId()
				&& entity.isFull()) {
			// further check
			if (infoSourceCore.getClass().equals(entity.getClass())) {
				updateEntity(new SDMInfoSource(entity));
				updateUI();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("layoutId", layoutId);
	}

	@Override
	public void onViewDetached(View rootView) {
		super.onViewDetached(rootView);
		infoAdapter = null;
	}
}
