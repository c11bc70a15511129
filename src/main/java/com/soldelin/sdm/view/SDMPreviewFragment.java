/*
 * Shows one SDMImagable full screen in the sdm_preview layout. The opening listener sets the
 * imagable before the fragment is added, and it is carried through saved state. A tap on the root
 * goes back once per binding. A configuration change rebinds the existing view and swaps the
 * image's layout width and height.
 */
package com.soldelin.sdm.view;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldelin.sdm.SDMMainActivity;
import com.soldelin.sdm.model.SDMImagable;

import java.io.Serializable;

public class SDMPreviewFragment extends Fragment  implements Serializable{
	private static final long serialVersionUID = 2941988443361745135L;
	private SDMImagable imagable;
	private boolean backPressed = false;
	private View rootView = null;

	public SDMImagable getImagable() {
		return imagable ;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(rootView != null) {
			// The existing root is reused, so bindImage runs with force set to swap the
			// dimensions.
			bindImage(rootView,true);

		}
		Log.d("SDMPreviewFragment","Configuration Changed");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null)
			imagable = (SDMImagable) savedInstanceState.getSerializable("Imagable");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.sdm_preview, container, false);
		bindImage(rootView, false);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable("Imagable", getImagable());
	}

	/**
	 * The layout change is posted so it runs after the view is measured and its size is known.
	 * With force, the width and height params swap: MATCH_PARENT by WRAP_CONTENT becomes
	 * WRAP_CONTENT by MATCH_PARENT. Without force, a root wider than tall gets wrap width and
	 * match height. skipIfTagged keeps a view whose image already finished from loading again.
	 */
	private boolean bindImage(final View view, final boolean force) {
		final ImageView image = (ImageView) view.findViewById(R.id.image);
		view.post(new Runnable(){
			@Override
			public void run() {
				if(force) {
					ViewGroup.LayoutParams params = image.getLayoutParams();
					int buff = params.width;
					params.width = params.height;
					params.height = buff;
					image.requestLayout();
				}
				else if(view.getWidth() > view.getHeight()) {
					ViewGroup.LayoutParams params = image.getLayoutParams();
					params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					image.requestLayout();
				}
			}
		});
		SDMImageDisplay.displayImage(getImagable(), image, true);
		// Resetting here lets the new listener go back once; the flag stops repeated taps from
		// going back more than once.
		backPressed = false;

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!backPressed){
					getActivity().onBackPressed();
					backPressed = true;
				}
			}
		});        
		return true;
	}


	/**
	 * The context must be an SDMMainActivity. Each click adds a new preview fragment through
	 * addBaseContent with false as its second argument.
	 */
	public static synchronized View.OnClickListener createOpenListener(final SDMImagable imagable, final Context context ) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SDMPreviewFragment fragment = new SDMPreviewFragment();
				fragment.setImagable(imagable);
				((SDMMainActivity)context).addBaseContent(fragment, false);
			}
		};
	}

	public void setImagable(SDMImagable imagable) {
		this.imagable = imagable;
	}


}
