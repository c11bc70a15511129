/*
 * Shows a list of SDMNotification objects as RecyclerView cards and also renders one notification
 * into a RemoteViews layout. The list is read back to front, so the last stored item appears at
 * position 0. Each item's change type is its view type, which picks the layout and holder class in
 * onCreateViewHolder; bindViewHolder then fills the holder according to its class.
 * onBindViewHolder also shades cards by glimpse time and attaches swipe listeners that remove
 * items from the shared list and open a player or match fragment. createRemoteViews uses
 * textToBitmap to draw the notification's describe text line by line into bitmaps.
 */
package com.soldelin.sdm.notification;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.match.SDMMatchFragment;
import com.soldelin.sdm.match.model.SDMEvent;
import com.soldelin.sdm.match.model.SDMMatch;
import com.soldelin.sdm.player.SDMPlayer;
import com.soldelin.sdm.player.SDMPlayerFragment;
import com.soldelin.sdm.team.SDMTeam;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.SwipeDismissListener;
import com.soldelin.sdm.util.view.SDMViewUtils;
import com.soldelin.sdm.view.SDMImageDisplay;

import java.util.StringTokenizer;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * The same list object the adapter reads positions from; the dismiss and click listeners
	 * remove from it directly and then call notifyDataSetChanged.
	 */
	private SDMNotifications notifications;
	private Context context;

	public NotificationAdapter(SDMNotifications notifications, Context context) {
		this.notifications = notifications;
		this.context = context;
	}

	/**
	 * viewType comes from getItemViewType and is the change type: 20 and 30 share the event
	 * layout, while 1, 23, 40 and 41 use the match layout; any other type leaves the holder null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		BaseViewHolder viewHolder = null;

		if (viewType == 20) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sdm_notification_event, parent, false);
			viewHolder = new EventViewHolder(view);
		} else if (viewType == 30) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sdm_notification_event, parent, false);
			// Same layout as type 20; only the holder class differs, and that class is what sends
			// bindViewHolder into the birthday branch.
			viewHolder = new BirthdayViewHolder(view);
		} else if (viewType == 1 || viewType == 23 || viewType == 40 || viewType == 41) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sdm_notification_match, parent, false);
			viewHolder = new MatchViewHolder(view);
		}

		return viewHolder;
	}
	

	/**
	 * Every holder created here is a BaseViewHolder, so the cast holds; clearing the card's
	 * animation keeps a running animation from following the view into its next position.
	 */
	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		((BaseViewHolder)holder).card.clearAnimation();
	}


	public void bindViewHolder(BaseViewHolder baseViewHolder, SDMNotification notification, Context context) {
		if (baseViewHolder instanceof EventViewHolder) {
			EventViewHolder viewHolder = (EventViewHolder)baseViewHolder;
			SDMTeam team;
			SDMImageDisplay.displayImage(notification.getPlayer(), viewHolder.playerImage, false);

			// This test has to sit inside the EventViewHolder branch, because BirthdayViewHolder
			// extends EventViewHolder and would otherwise be bound as an event.
			if (viewHolder instanceof BirthdayViewHolder) {
				team = notification.getSingleTeam();
				viewHolder.playerName.setText(notification.describe(false, context));
				viewHolder.minute.setText("");
				viewHolder.eventImage.setImageResource(R.drawable.sdm_birthday);
			} else {
				SDMEvent event = notification.getChange().getEvent();
				team = notification.getTeamById(event.getTid());
				viewHolder.eventImage.setImageResource(event.getTypeIconResId(context));

				int minute = SdmUtils.parseIntSafe(event.getMinuteText());
				// Minute values of 1000 or more are shown with 999 subtracted; for example, 1005
				// is displayed as 6, while 45 is shown using the original text.
				if (minute < 1000) viewHolder.minute.setText(event.getMinuteText());
				else viewHolder.minute.setText(Integer.toString(minute - 999));

				viewHolder.playerName.setText(notification.getPlayer().getTruncatedName(1000));
			}
			SDMImageDisplay.displayImage(team, viewHolder.teamImage, false);
			
		} else if (baseViewHolder instanceof MatchViewHolder) {
			MatchViewHolder viewHolder = (MatchViewHolder)baseViewHolder;
			SDMTeam teamRight, teamLeft;

			// Index 0 goes to the right result, 1 to the left result and 2 to the middle bar, so
			// getScoreTexts must return at least three entries.
			String[] result = notification.getMatch().getScoreTexts();
			viewHolder.resultRight.setText(result[0]);
			viewHolder.resultLeft.setText(result[1]);
			viewHolder.middleBar.setText(result[2]);

			// true selects the right-hand team and false the left; a null team shows no image and
			// the unknown string is used for its name.
			teamRight = notification.getTeamBySide(true);
			teamLeft = notification.getTeamBySide(false);

			SDMImageDisplay.displayImage(teamRight, viewHolder.imageRight, false);
			SDMImageDisplay.displayImage(teamLeft, viewHolder.imageLeft, false);

			String unknown = context.getString(R.string.sdm_unknown);
			viewHolder.textRight.setText(teamRight != null ? teamRight.getShortName(1000) : unknown);
			viewHolder.textLeft.setText(teamLeft != null ? teamLeft.getShortName(1000) : unknown);

			// Holders are recycled, so both status views are hidden and the text background is
			// cleared first; each change-type branch below then shows only the views it needs.
			viewHolder.statusImage.setVisibility(View.GONE);
			viewHolder.statusText.setVisibility(View.GONE);
			viewHolder.statusText.setBackgroundResource(0);

			SDMChange change = notification.getChange();
			if (change.getChangeType() == 23) {
				// For type 23, the new value has to be an integer status; Integer.parseInt throws
				// NumberFormatException on anything else.
				int status = Integer.parseInt(change.getNewValue());

				viewHolder.statusImage.setVisibility(View.VISIBLE);

				int resId = getFlagResource(status);
				// A status with no flag (getFlagResource returns -1) falls back to the match's
				// status text; for example, 7 shows the red_1 flag and 3 shows text.
				if (resId > 0) viewHolder.statusImage.setImageResource(resId);
				else {
					viewHolder.statusImage.setVisibility(View.GONE);
					viewHolder.statusText.setVisibility(View.VISIBLE);
					viewHolder.statusText.setText(notification.getMatch().getStatusText(status, context));
				}
			} else if (change.getChangeType() == 40) {
				viewHolder.statusImage.setVisibility(View.VISIBLE);
				viewHolder.statusImage.setImageResource(R.drawable.sdm_vote_paper_grey);
			} else if (change.getChangeType() == 41) {
				viewHolder.statusText.setVisibility(View.VISIBLE);
				viewHolder.statusText.setText(context.getString(R.string.sdm_prediction_my_score));
				viewHolder.statusText.setBackgroundResource(R.drawable.sdm_focus_yellow_frame);
			} else if (change.getChangeType() == 1) {
				String field = change.getField();

				// For a type-1 change, a field name containing "home" frames the right result; any
				// other field frames the left one, and the other result's background is set to
				// transparent.
				if (field.contains("home")) {
					viewHolder.resultRight.setBackgroundResource(R.drawable.sdm_focus_yellow_frame);
					viewHolder.resultLeft.setBackgroundResource(R.color.sdm_transparent);
				} else {
					viewHolder.resultRight.setBackgroundResource(R.color.sdm_transparent);
					viewHolder.resultLeft.setBackgroundResource(R.drawable.sdm_focus_yellow_frame);
				}
			}
		}
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int pos) {
		// Reversed index: with 5 items, position 0 reads index 4 and position 4 reads index 0.
		// getItemViewType uses the same mapping.
		final SDMNotification notification = notifications.get((notifications.size() - pos) - 1);
		final SDMChange change = notification.getChange();

		final BaseViewHolder baseViewHolder = (BaseViewHolder)viewHolder;

		final View root = baseViewHolder.root;
		final SDMPlayer player = notification.getPlayer();
		final SDMMatch match = notification.getMatch();

		// The first bind stamps the glimpse time, so a card stays white until more than 30
		// timestamp units have passed since it was first bound.
		if (notification.getGlimpsed() <= 0) notification.setGlimpsed(SdmUtils.currentTimestamp());

		long glimpseBound = SdmUtils.currentTimestamp() - 30;  // Notifications glimpsed before this bound are shown grey
		if (notification.getGlimpsed() < glimpseBound) baseViewHolder.card.setCardBackgroundColor(0xFFCCCCCC);
		else baseViewHolder.card.setCardBackgroundColor(0xFFFFFFFF);

		bindViewHolder(baseViewHolder, notification, context);

		// Captured so the anonymous listeners can call notifyDataSetChanged on this adapter.
		final NotificationAdapter adapter = this;
		if (baseViewHolder instanceof BirthdayViewHolder) {
			root.setOnTouchListener(new SwipeDismissListener(root, context) {

				@Override
				public void onClicked() {
					SDMPlayerFragment playerFragment = new SDMPlayerFragment();
					playerFragment.show(player);
					// Clicking a birthday card removes it through the same path as a swipe, then
					// dispatches it under SDMNotification.class, the type
					// NotificationController.onNotificationClicked subscribes to.
					onDismissed();
					SDMShared.getDispatcher().dispatch(notification, SDMNotification.class, false);
				}

				@Override
				public void onDismissed() {
					notifications.remove(notification.getChange().getId());
					adapter.notifyDataSetChanged();
				}
			});
		} else {
			root.setOnTouchListener(new SwipeDismissListener(root, context) {

				@Override
				public void onClicked() {
					SDMMatchFragment matchFragment = new SDMMatchFragment();
					// Vote (40) and prediction (41) changes open the match on tab 0; the other
					// match changes pass -1.
					if (change.getChangeType() == 40 || change.getChangeType() == 41) matchFragment.setDesiredTab(0);
					else matchFragment.setDesiredTab(-1);
					// A new SDMMatch with the same id is registered through SDMShared.addMatch,
					// and the returned instance is attached to the notification's match before it
					// is shown.
					SDMMatch m = SDMShared.addMatch(new SDMMatch(match.getId()));
					m.attachTo(match);
					matchFragment.show(m);
					// A click removes by the change's entity id, whereas a swipe dismissal removes
					// only this change by its own id.
					notifications.removeByType(notification.getChange().getEntityId());
					adapter.notifyDataSetChanged();
					SDMShared.getDispatcher().dispatch(notification, SDMNotification.class, false);
				}

				@Override
				public void onDismissed() {
					notifications.remove(notification.getChange().getId());
					adapter.notifyDataSetChanged();
				}
			});
		}
	}


	@Override
	public int getItemViewType(int pos) {

		return notifications.get((notifications.size() - pos) - 1).getChange().getChangeType();
	}


	/**
	 * Returns the bare remote layout when there is no change or when the change type's required
	 * data is missing. Otherwise the describe text is split at newlines: the first line becomes
	 * the title bitmap and the second, if there is one, the body bitmap.
	 */
	public RemoteViews createRemoteViews(SDMNotification notification, Context context) {
		RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.sdm_notification_remote);

		final SDMChange change = notification.getChange();
		if (change == null) return notificationView;

		Bitmap bitmap;
		String text = notification.describe(false, context);
		int size_medium = context.getResources().getDimensionPixelSize(R.dimen.medium);
		int color_small_text = context.getResources().getColor(R.color.sdm_black_light);
		int size_small = context.getResources().getDimensionPixelSize(R.dimen.smedium);

		StringTokenizer st = new StringTokenizer(text, "\n");

		final SDMMatch match = notification.getMatch();
		SDMTeam teamRight = notification.getTeamBySide(true);
		SDMTeam teamLeft = notification.getTeamBySide(false);
		SDMPlayer player = notification.getPlayer();

		switch (change.getChangeType()) {
			case (1):
			case (23):
			case (40):
			case (41): {
				// The non-short-circuit | evaluates all three null checks; if any is null, the
				// view is left without bitmaps.
				if (match == null | teamRight == null | teamLeft == null) break;

				// nextToken needs the describe text to contain at least one character that is not
				// a newline.
				bitmap = textToBitmap(context, st.nextToken(), Color.BLACK, size_medium);
				notificationView.setImageViewBitmap(R.id.title_image, bitmap);

				if (st.hasMoreTokens()) {
					bitmap = textToBitmap(context, st.nextToken(), color_small_text, size_small);
					notificationView.setImageViewBitmap(R.id.body_image, bitmap);
				}
			}
			break;

			case (20): {
				// An event change without an event stops here; otherwise it falls through to the
				// birthday case, so both types also need a player.
				if (change.getEvent() == null) break;
			}
			case (30): {
				if (player == null) break;

				bitmap = textToBitmap(context, st.nextToken(), Color.BLACK, size_medium);
				notificationView.setImageViewBitmap(R.id.title_image, bitmap);

				if (st.hasMoreTokens()) {
					bitmap = textToBitmap(context, st.nextToken(), color_small_text, size_small);
					notificationView.setImageViewBitmap(R.id.body_image, bitmap);
				}
			}
			break;

			default: {
				break;
			}
		}

		return notificationView;
	}


	/**
	 * Draws one line of text into a bitmap that is just large enough to hold it. ascent is
	 * negative, so the baseline sits at -ascent; for example, ascent -20 and descent 5 give
	 * baseline 20 and height 25. Width and height are rounded to the nearest pixel. Empty text
	 * measures 0 wide, and Bitmap.createBitmap rejects a width of 0.
	 */
	public static Bitmap textToBitmap(Context context, String text, int color, int size) {
		Paint p = new Paint();
		p.setTextSize(size);
		p.setTypeface(SDMViewUtils.getTypeface(2, context));
		p.setColor(color);
		p.setTextAlign(Paint.Align.LEFT);
		float baseline = -p.ascent();

		int width = (int)(p.measureText(text) + 0.5f);
		int height = (int)(baseline + p.descent() + 0.5f);

		Log.d("textToBitmap", width + " " + height);

		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawText(text, 0, baseline, p);

		return image;
	}


	@Override
	public int getItemCount() {
		return notifications.size();
	}


	/**
	 * Maps status codes 1, 2, 7 and 8 to flag drawables and returns -1 for any other code;
	 * bindViewHolder treats any value that is not positive as "no flag".
	 */
	public static int getFlagResource(int type) {
		if (type == 1) return R.drawable.sdm_flag_green;
		if (type == 7) return R.drawable.sdm_flag_red_1;
		if (type == 8) return R.drawable.sdm_flag_green_2;
		if (type == 2) return R.drawable.sdm_flag_red;
		return -1;
	}


	/**
	 * Shared by every holder: root receives the swipe touch listener, and card is recoloured by
	 * glimpse time and has its animation cleared on recycle.
	 */
	public class BaseViewHolder extends RecyclerView.ViewHolder {
		public View root;
		public CardView card;

		public BaseViewHolder(View root) {
			super(root);

			this.root = root;
			this.card = (CardView)root.findViewById(R.id.notification_card);
		}
	}


	/**
	 * Used for both event (20) and birthday (30) cards, which inflate the same layout.
	 */
	public class EventViewHolder extends BaseViewHolder {
		public TextView minute;
		public TextView playerName;
		public ImageView playerImage;
		public ImageView eventImage;
		public ImageView teamImage;

		public EventViewHolder(View root) {
			super(root);

			this.minute = (TextView)root.findViewById(R.id.minute);
			this.playerName = (TextView)root.findViewById(R.id.player_name);
			this.playerImage = (ImageView)root.findViewById(R.id.player_image);
			this.eventImage = (ImageView)root.findViewById(R.id.event_image);
			this.teamImage = (ImageView)root.findViewById(R.id.team_image);
		}
	}


	/**
	 * Adds no views; the subclass exists only so that instanceof checks can choose birthday
	 * binding and the player-opening click.
	 */
	public class BirthdayViewHolder extends EventViewHolder {
		public BirthdayViewHolder(View root) {
			super(root);
		}
	}


	public class MatchViewHolder extends BaseViewHolder {
		public TextView statusText;
		public ImageView statusImage;
		public TextView middleBar;
		public ImageView imageRight;
		public TextView textRight;
		public TextView resultRight;
		public ImageView imageLeft;
		public TextView textLeft;
		public TextView resultLeft;

		public MatchViewHolder(View root) {
			super(root);

			this.statusText = (TextView)root.findViewById(R.id.status_text);
			this.statusImage = (ImageView)root.findViewById(R.id.status_image);
			this.middleBar = (TextView)root.findViewById(R.id.middle_bar);
			this.imageRight = (ImageView)root.findViewById(R.id.image_right);
			this.textRight = (TextView)root.findViewById(R.id.text_right);
			this.resultRight = (TextView)root.findViewById(R.id.result_right);
			this.imageLeft = (ImageView)root.findViewById(R.id.image_left);
			this.textLeft = (TextView)root.findViewById(R.id.text_left);
			this.resultLeft = (TextView)root.findViewById(R.id.result_left);
		}
	}
}
