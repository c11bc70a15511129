/*
 * Shows one SDMEntity in a fragment. It inflates a layout once, loads the entity asynchronously
 * through loadAsync with itself as the TaskCallback, and binds the result through the subclass's
 * bindEntity in updateUI. Loading state is kept in boolean fields: whether a load is in progress,
 * whether one has finished, full or teaser mode, and whether a retry happened. onSaveInstanceState
 * writes these fields and onCreate reads them back, so a recreated fragment can resume an
 * unfinished load. A status view shows a rotating image while loading and an error card on
 * failure. Advertisements are requested under this instance's tag, and their responses come back
 * through the shared dispatcher to onResponseDispatched.
 */
package com.soldelin.sdm.view;

import Com.valreto.soldelin.R;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.advertise.SDMAdvertise;
import com.soldelin.sdm.advertise.SDMAdvertiseWidget;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.Analytics;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.util.SDMSubscribe;
import com.soldelin.sdm.util.ServerRequester;
import com.soldelin.sdm.util.TaskCallback;
import com.soldelin.sdm.util.view.AnimationHelper;
import com.soldelin.sdm.util.view.SDMTextView;

import java.io.Serializable;

public abstract class SDMEntityFragment extends Fragment implements TaskCallback,Serializable {
	private static final long serialVersionUID = 2940988443361745531L;
	private SDMEntity entity = null;
	private SDMAdvertise advertise = null;

	private View view = null;
	private View statusView = null;
	private View advertiseView = null;

	/**
	 * Each flag below except RetriedLoading is saved in onSaveInstanceState and restored in
	 * onCreate, so a recreated fragment starts with no retry recorded.
	 */
	private boolean LoadOnCreate = false; //Entity:LoadOnCreate
	private boolean loadFull=false; //Entity:Full
	private boolean LoadingExperienced = false;
	private boolean MiddleOfLoading = false;
	private boolean Trackable = false;
	private boolean LoadAdvertise = false;
	private boolean UIUpdateExperienced = false;
	private boolean RetriedLoading = false;

	
	
	/**
	 * Inflates only while no view is held, then looks up the status and advertise children and
	 * starts the spinner. The entity is bound at most once per view: only when check accepts it
	 * and the UI-updated flag is still false, and setView clears that flag for every new view.
	 */
	public View inflateView(LayoutInflater inflater, ViewGroup container, int layoutId, SDMEntityCheck check) {
		if(getView() == null) {
			setView(inflater.inflate(layoutId, container, false));
			setStatusView(getView().findViewById(R.id.sdm_status));
			setAdvertiseView(getView().findViewById(R.id.advertise));
			startLoadingAnimation();
		}
		if(check.check(getEntity()).booleanValue() && !isUIUpdateExperienced()) {
			Log.d(getClass().getSimpleName(), "onCreateView: UI firstTime");
			updateUI();
		}
		else
			Log.d(getClass().getSimpleName(), "onCreateView: cannot update UI");
		return getView();
	}
	/**
	 * Setting the same view does nothing. A new view, including null, clears the UI-updated flag
	 * so the next inflateView binds again. The old view, possibly null, is handed to
	 * onViewDetached.
	 */
	protected void setView(View view) {
		if(view != this.view) {	
			View curView = this.view;
			this.view = view;
			setUIUpdateExperienced(false);
			onViewDetached(curView);
		}
	}
	public SDMEntity getEntity() {return this.entity;}
	public View getStatusView() {return statusView;}
	@Override
	public View getView() {return view;}
	public boolean isLoadingExperienced() {return LoadingExperienced;}
	public boolean isMiddleOfLoading() {return MiddleOfLoading;}
	public boolean isTrackable() {
		return Trackable;
	}
	public boolean isUIUpdateExperienced() {
		return UIUpdateExperienced;
	}
	


	public void setAdvertiseView(View advertiseView) {this.advertiseView = advertiseView;}
	public void setStatusView(View statusView) {this.statusView = statusView;}
	private void setUIUpdateExperienced(boolean done) {
		this.UIUpdateExperienced = done;
	}
	
	
	/**
	 * Starts the spin only when loading_image is visible and has no animation, so repeated calls
	 * do not restart it; returns true only when it started one. The stop call first hides the
	 * image and the status view, so both are shown again here and the error card is hidden. The
	 * lock is class-wide and shared by all instances.
	 */
	public static synchronized boolean animateLoading(View statusView) {	
		if(statusView!=null) {
			View imageView = statusView.findViewById(R.id.loading_image);
			if(imageView.getVisibility()==View.VISIBLE && imageView.getAnimation()==null) {
				stopLoadingAnimation(statusView);
				statusView.setVisibility(View.VISIBLE);
				statusView.findViewById(R.id.loading_text_card).setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				imageView.startAnimation(new AnimationHelper().createRotateAnimation());
				return true;
			}
		}
		return false;
	}



	private void startLoadingAnimation() {
		if(animateLoading(statusView))
			Log.d(getClass().getSimpleName(), "startLoadingAnimation");
	}

	/**
	 * Does nothing for a null status view or when loading_image is absent or already hidden;
	 * otherwise it clears the spin and hides both the image and the whole status view.
	 */
	public static synchronized void stopLoadingAnimation(View statusView) {
		View imageView = statusView==null?null:statusView.findViewById(R.id.loading_image);
		if (imageView!=null && imageView.getVisibility()==View.VISIBLE) {
			imageView.clearAnimation();
			imageView.setVisibility(View.GONE);
			statusView.setVisibility(View.GONE);
		}
	}
	
	
	/*
	 * Fragment|Activity lifecycle functions
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(getClass().getSimpleName(), "-> attached");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(getClass().getSimpleName(), "onCreate");
		
		// Registration lets the dispatcher deliver to the @SDMSubscribe methods below; onDestroy
		// unregisters.
		SDMShared.getDispatcher().register(this);
		
		//Handle Bundle
		if(savedInstanceState!=null) {
			// setEntity overwrites LoadOnCreate and Trackable, so the saved values must be read
			// after this call, not before.
			setEntity((SDMEntity)savedInstanceState.getSerializable("Entity"),false,false);
			LoadOnCreate = savedInstanceState.getBoolean("LoadOnCreate",false);
			loadFull = savedInstanceState.getBoolean("LoadFull",false);
			LoadingExperienced = savedInstanceState.getBoolean("LoadingExperienced",false);
			MiddleOfLoading = savedInstanceState.getBoolean("MiddleOfLoading",false);
			Trackable = savedInstanceState.getBoolean("Trackable",false);
			advertise = (SDMAdvertise)savedInstanceState.getSerializable("Advertise");
			LoadAdvertise = savedInstanceState.getBoolean("LoadAdvertise",false);
			UIUpdateExperienced = savedInstanceState.getBoolean("UIUpdateExperienced");
			
			// An interrupted load is restarted from a copy of the entity in the saved full or
			// teaser mode, so that choice survives recreation.
			if(MiddleOfLoading){
				Log.d(getClass().getSimpleName(),"Previously, in middle of loading...");
				SDMEntity entityLoad = getEntity().copy();
				entityLoad.setFull(loadFull);
				loadEntity(entityLoad);
			}
			Log.d(getClass().getSimpleName(),"Previously, loading is " +(LoadingExperienced?"":"NOT")+" experienced");
		}else if(LoadOnCreate){
			// First creation with autoLoad set always requests the full entity, so an entity must
			// already be set, e.g. through show.
			SDMEntity entityLoad = getEntity().copy();
			entityLoad.setFull(true);
			loadEntity(entityLoad);
		}
		// A placeholder advertise is made when none was restored, so later calls on it need no
		// null check.
		if(advertise==null)
			advertise=new SDMAdvertise(null);
		if(LoadAdvertise) {
			// The instance tag is what onResponseDispatched compares with res.getTag() to accept
			// this fragment's ad response.
			advertise.setTag(getInstanceTag());
			advertise.loadAsync(null,advertise.getTag());
		}
		// Tracking happens only on first creation, never on recreation. The label is the entity id
		// or "null", for example "SimpleName:42".
		if (savedInstanceState==null && isTrackable()&& getHostActivity() !=null){
			String label = getEntity() !=null ? Integer.toString(getEntity().getId()) : "null";
			Analytics.trackEvent(getSimpleClassName(), getSimpleClassName() + ":" + label);
		}
	}


	@Override
	public void onDestroy() {
		Log.d(getClass().getSimpleName(), "onDestroy");
		super.onDestroy();
		// stopLoading still reads getEntity(), so the references are cleared only after it;
		// passing false also clears MiddleOfLoading.
		stopStatusAnimation();

		SDMShared.getDispatcher().unregister(this);
		stopLoading(false);
		
		this.entity=null;
        this.advertise=null;
		this.view = null;
		this.statusView=null;
	}
	
	
	@SDMSubscribe(type=Response.class)
	public synchronized void onResponseDispatched(Response res) {
		if(getInstanceTag().equals(res.getTag())) {
			if(res.getObject() instanceof SDMAdvertise) {
				if(res.getCode() == 200) {
					advertise.attachTo((SDMEntity)res.getObject());
					updateUI();
				}
				else
					Log.d(getClass().getSimpleName(),"Advertise loading failed");
			    advertise.cancelLoading();
			}
		}
	}
	
	@Override
	public synchronized void onPostExecute(Object result) {
		Log.d(getClass().getSimpleName(), "onPostExecute");
		Response res = null;
		if(getContext()!=null && getEntity()!=null) {
			res = ((Response) result);
			if (res.getObject() instanceof SDMEntity) {
				// A load counts as experienced even when it failed; onResume uses this flag to
				// allow reloading the advertisement.
				LoadingExperienced = true;
				MiddleOfLoading = false;
				if (res.getCode() != 200) {
					showLoadingError(500);
					Log.d(getClass().getSimpleName(), "Response (" + res.getCode() + ", " + res.getMessage() + ")");
				}
				else {
					SDMEntity entity = (SDMEntity) res.getObject();
					if (entity==null || entity.isEmpty())
						showLoadingError(123455); // no entity received
					else {
						hideLoadingStatus();
						updateEntity(entity);
						updateUI();
						onEntityLoaded();
					}
				}
				onLoadingFinished();
				// After a non-200 response the same load starts again once, in the last full or
				// teaser mode; a second failure in a row keeps the error. onLoadingFinished has
				// already run for the failed attempt.
				RetriedLoading = res.getCode() != 200 && !RetriedLoading;
				// Trace: a 500 after a success sets the flag true and reloads; a second 500
				// computes false and stops; the next 200 also leaves it false, so a later failure
				// gets its own single retry.
				if(RetriedLoading) {
					SDMEntity entityLoad = getEntity().copy();
					entityLoad.setFull(loadFull);
					loadEntity(entityLoad); //Previous loading failed then load again
				}
			}
			else {
				onLoadingFinished();
				showLoadingError(res.getCodeInternal());
				MiddleOfLoading = false;
			}
		}
		else	
				Log.d(getClass().getSimpleName(),getContext()==null?"Null activity":"Null entity");
	}


	@Override
	public void onPreExecute() {	
	}

	/**
	 * Hides the status view and its error card only when the status view is visible and has both
	 * children; otherwise it only logs.
	 */
	public void hideLoadingStatus() {
		View layout = getStatusView();
		if(layout!=null && layout.getVisibility()==View.VISIBLE) {
			ImageView imageView = (ImageView)layout.findViewById(R.id.loading_image);
			View loadingProblem = layout.findViewById(R.id.loading_text_card);
			if(imageView!=null && loadingProblem!=null) {
				layout.setVisibility(View.GONE);
				loadingProblem.setVisibility(View.GONE);
				Log.d(getClass().getSimpleName(), "onLoadingProblem(): statusView GONE");
			}
			else
				Log.d(getClass().getSimpleName(),"onLoadingProblem(): statusView must have loading_image & loading_text_card");
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		if(isMiddleOfLoading()&& !getEntity().isLoading()) {
			Log.d(getClass().getSimpleName(),"onResume: Redo loading");
			SDMEntity entityLoad = getEntity().copy();
			entityLoad.setFull(loadFull);
			loadEntity(entityLoad);
		}
		else if(getEntity()!=null)
			Log.d(getClass().getSimpleName(),"onResume: nothing (loading:"+isMiddleOfLoading()+",noTask:"+(!getEntity().isLoading())+") ");
		if(isLoadingExperienced()&& LoadAdvertise && !advertise.isLoading()) {
			Log.d(getClass().getSimpleName(),"onResume Ad: Redo loading");
			advertise.loadAsync(null,advertise.getTag());
		}
		else if(advertise != null)
			Log.d(getClass().getSimpleName(),"onResume Ad: nothing (LoadedOnce:"+isLoadingExperienced()+",Ads:"+LoadAdvertise+",noTask:"+(!advertise.isLoading())+") ");
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	
		super.onSaveInstanceState(savedInstanceState);
		// With no entity nothing is written, so a restore finds a null entity and every flag
		// false.
		if(getEntity()!=null) {
			//Save Bundle
			savedInstanceState.putSerializable("Entity",getEntity());
			savedInstanceState.putBoolean("LoadOnCreate", LoadOnCreate);
			savedInstanceState.putBoolean("LoadFull",loadFull);
			savedInstanceState.putBoolean("LoadingExperienced",LoadingExperienced);
			savedInstanceState.putBoolean("MiddleOfLoading",MiddleOfLoading);
			savedInstanceState.putBoolean("Trackable",Trackable);
			savedInstanceState.putSerializable("Advertise",advertise);
			savedInstanceState.putBoolean("LoadAdvertise",LoadAdvertise);
			savedInstanceState.putBoolean("UIUpdateExperienced", UIUpdateExperienced);
		}
	}

	@Override
	public void onStop() {
		Log.d(getClass().getSimpleName(), "onStop");
		super.onStop();
		// Passing true cancels the tasks but keeps MiddleOfLoading set, which lets onResume start
		// the load again.
		stopLoading(true);
	}


	/*
	 * Other
	 */

	
	public void show(SDMEntity entity, boolean autoLoad,boolean inPlace) {
		// setView(null) forces a fresh view and bind on the next inflateView. Trackable is set so
		// onCreate records the open.
		Log.d("SDM",entity.getClass().getSimpleName()+" "+entity.getId()+" is clicked");
		setView(null);
		setEntity(entity,autoLoad,true);
		setLoadAdvertise(SDMShared.isAdvertiseByDefault());
		if(inPlace)
		    SDMShared.getMainActivity().clearOverContents();
		SDMShared.getMainActivity().addBaseContent(this, true);
	}

    public String getSimpleClassName() {
        return getClass().getSimpleName();
    }
    
    /*
	 * UI Functions
	 */
    public static synchronized View.OnClickListener createOpenListener(final Class<?> clazz, final SDMEntity data ) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					SDMEntityFragment fragment = (SDMEntityFragment) clazz.newInstance();
					fragment.show(data);
				} catch (java.lang.InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		};
	}

	public void show(SDMEntity entity){
        show(entity, true);
    }
    public void show(SDMEntity entity, boolean autoLoad){
        show(entity, autoLoad, true);
    }

	/**
	 * Returns null while ads are disabled, even when the advertise view exists.
	 */
	public View getAdvertiseView() {
		return LoadAdvertise?advertiseView:null;
	}

	public void setLoadAdvertise(boolean loadAdvertise) {
		LoadAdvertise = loadAdvertise;
	}
	
	/**
	 * Cancels a running entity load and reports onLoadingFinished for it, then cancels any
	 * advertisement load. With stopPersistently false the load is also marked as no longer in
	 * progress, so onResume will not restart it.
	 */
	public void stopLoading(boolean stopPersistently) {
		if(getEntity().isLoading()) {
			getEntity().cancelLoading();
			onLoadingFinished();
		}
		if(advertise != null)
            advertise.cancelLoading();
		
		if(!stopPersistently)
			MiddleOfLoading = false;
	}
	
	public void stopStatusAnimation() {
		stopLoadingAnimation(statusView);
	}
	
	


	/**
	 * Visibility changes drive onStop and onResume directly; becoming visible also rebinds the UI.
	 */
	@Override
	public void setUserVisibleHint(boolean visible){
		super.setUserVisibleHint(visible);
		Log.d(getClass().getSimpleName(), "visible:" + visible);
		if (!visible)
			onStop();
		else {
			onResume();
			updateUI();
		}
	}

	public abstract boolean bindEntity(final View view , SDMEntity data);
	/**
	 * Binds only when a view and an entity exist and bindEntity returns true, and only then marks
	 * the UI as updated. The spinner start has no effect when it is already running or its image
	 * is hidden. fillAdvertise runs whether or not the binding succeeded.
	 */
	public final synchronized boolean updateUI() {
		startLoadingAnimation();
		long timeRef = System.currentTimeMillis();
		boolean success = getView()!=null && getEntity()!=null && bindEntity(getView(), getEntity());
		if(success) {
			setUIUpdateExperienced(true);
			Log.d(getClass().getSimpleName(),"updateUI "+(System.currentTimeMillis()-timeRef)+"ms");
		}
		else
			Log.d(getClass().getSimpleName(),"updateUI rejected");
		fillAdvertise(advertise);
		return success;
	}
	/**
	 * The advertise view is either an ImageView, which gets the ad image without fade-in and a
	 * click listener, or else it is cast to SDMAdvertiseWidget and receives the advertise.
	 */
	public void fillAdvertise(SDMAdvertise advertise) {
		if(LoadAdvertise && advertiseView !=null && advertise!=null) {
			if(advertiseView instanceof ImageView) {
				advertise.setDoFadeIn(false);
				SDMImageDisplay.displayImage(advertise, (ImageView)advertiseView, false);
				advertiseView.setVisibility(View.VISIBLE);
				advertiseView.setOnClickListener(advertise.getClickListener(getContext()));
				Log.d(getClass().getSimpleName(),"fillAdvertise");
			}
			else {
				SDMAdvertiseWidget widget = (SDMAdvertiseWidget) advertiseView;
				widget.setAdvertise(advertise);
				widget.setVisibility(View.VISIBLE);
				Log.d(getClass().getSimpleName(),"fillAdvertise ["+advertise.getAdType()+"]");
			}
		}
	}

	/**
	 * The entity is given this instance's tag; a null entity is only logged.
	 */
	public void setEntity(SDMEntity entity,boolean autoLoad, boolean trackable) {
		this.entity=entity;
		this.LoadOnCreate = autoLoad;
		this.Trackable = trackable;
		if(entity == null)
			Log.d(getClass().getSimpleName(),"setEntity(): entity is null!");
		else
			entity.setTag(getInstanceTag());
	}
	/**
	 * Keeps LoadOnCreate, turns tracking off, and publishes the new entity through the dispatcher.
	 */
	public synchronized void updateEntity(SDMEntity entity) {
		setEntity(entity,LoadOnCreate,false);
		if(entity!=null)
			SDMShared.getDispatcher().dispatch(entity,entity.getClass(),true);
	}
	/**
	 * Refuses only while a load is both marked in progress and still running, so a marked load
	 * whose task ended may start again. The argument is only the request: its full flag is stored
	 * in loadFull, and the held entity runs loadAsync with it and reports to onPostExecute.
	 */
	public synchronized boolean loadEntity(SDMEntity entity) {
		if(isMiddleOfLoading() && getEntity().isLoading()) {
			Log.d(getClass().getSimpleName(),"Multiple loading blocked!");
			return false;
		}
		startLoadingAnimation();
		boolean full = entity.isFull();
		MiddleOfLoading = true;
		loadFull = full;
		getEntity().loadAsync(entity, this);
		Log.d(getClass().getSimpleName(),"loadEntity[" + getEntity().getId() + "] " + (full ? "Full" : "Teaser") + " (depth: " + SDMShared.getFragmentDepth() + ")");
		return true;
	}
	/**
	 * The error card appears only while the status view is visible and has both children. Stopping
	 * the spinner hides the status view, which is why it is made visible again. The text comes
	 * from ServerRequester's resource id when that is not -1, else the no-entity string for
	 * 123455, else it is left unchanged. onLoadingError runs in every case, with a null text view
	 * when there is no status view.
	 */
	public void showLoadingError(int errorCode) {
		View layout = getStatusView();
		TextView errorMessageTextView = layout == null ? null : (SDMTextView) layout.findViewById(R.id.loading_text );
		
		if (layout != null && layout.getVisibility() == View.VISIBLE) {
			ImageView imageView = (ImageView) layout.findViewById(R.id.loading_image);
			View loadingProblem = layout.findViewById(R.id.loading_text_card);

			if (imageView != null && loadingProblem != null) {
				stopStatusAnimation();
				layout.setVisibility(View.VISIBLE);
				loadingProblem.setVisibility(View.VISIBLE);
				
				int resId = ServerRequester.getErrorMessageResId(errorCode);
				if(resId != -1)
					errorMessageTextView.setText(getHostActivity().getResources().getString(resId));
				else if(errorCode == 123455)
					errorMessageTextView.setText(getHostActivity().getResources().getString(R.string.sdm_no_entity));
				
			} else
				Log.d("SDMEntityFragment", "onLoadingProblem(): statusView must have loading_image & loading_text_card");
		}
		Log.d(getClass().getSimpleName(),"Error Loading ("+errorCode+")!");
		onLoadingError(errorCode, errorMessageTextView);
	}
	public void onViewDetached(View view) {};
	public void onEntityLoaded(){};
	public void onLoadingFinished(){}
	public void onLoadingError(int errorCode, TextView errorMessageTextView) {};
	/**
	 * Built from the simple class name and the hash code, for example "SimpleName-12345"; it is
	 * shared by the entity, the advertise and the response matching.
	 */
	public String getInstanceTag() {
		return getClass().getSimpleName()+"-"+this.hashCode();
	}
	@SDMSubscribe(type = SDMEntity.class)
	public void onEntityDispatched(SDMEntity data) {
	}
	public FragmentActivity getHostActivity() {
		return getActivity();
	}


}
