/*
 * Shows the stored notifications in a RecyclerView, with a toggle for enabling notifications and a
 * delete-all action. isClosed is false from onAttach until onDetach, and onDetach also signals the
 * NotificationController with FRAGMENT_CLOSED_KEY. The view is inflated and wired once and cached
 * in rootView; later onCreateView calls only refresh the adapter. setNotificationManager must be
 * called before the toggle or delete-all buttons are used, because their handlers call the
 * controller directly.
 */
package com.soldelin.sdm.notification;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.soldelin.sdm.SDMMainActivity;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.util.SdmUtils;

import java.io.Serializable;

public class SDMNotificationFragment extends Fragment implements Serializable {
    /**
     * Passed to the controller's call method in onDetach.
     */
    public static String FRAGMENT_CLOSED_KEY = "fragmentClosed";
    /**
     * Starts true, so the fragment counts as closed before its first attach.
     */
    private boolean isClosed = true;
    RecyclerView notificationList = null;
    NotificationController notificationManager;
    private View rootView;

    public void setNotificationManager(NotificationController notificationManager) {
        this.notificationManager = notificationManager;
    }

    NotificationAdapter notificationAdapter;

    public boolean isClosed() {
        return isClosed;
    }

    /**
     * Does nothing until onCreateView has built the adapter.
     */
    public void refreshAdapter() {
        if (notificationAdapter != null)
            notificationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isClosed = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is reused when the fragment's view is recreated, so the listeners and
        // the adapter are set up only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sdm_notifications, container, false);

            ImageView backgroundImage = (ImageView) rootView.findViewById(R.id.blurred_image);
            SDMShared.setBlurredBackground(getContext(), backgroundImage);

            notificationList = (RecyclerView) rootView.findViewById(R.id.notification_list);
            notificationList.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            notificationList.setLayoutManager(layoutManager);
            // The adapter reads its list from SDMShared's notification manager, while the buttons
            // use the controller passed to setNotificationManager.
            notificationAdapter = new NotificationAdapter(SDMShared.getNotificationManager().getNotifications(), getActivity());
            notificationList.setAdapter(notificationAdapter);

            final CheckBox toggleButton = (CheckBox) rootView.findViewById(R.id.toggle_button);
            // The checkbox starts from the saved user setting. Each click saves the new state and
            // asks the controller to refresh notifications with false.
            toggleButton.setChecked(SDMShared.getUserSettings().isNotificationEnabled());
            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SDMShared.getUserSettings().setNotificationEnabled(toggleButton.isChecked());
                    notificationManager.refreshNotifications(false);
                }
            });

            final SDMNotificationFragment fragment = this;
            rootView.findViewById(R.id.delete_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty list only shows a toast, and no dialog opens.
                    if (notificationManager.getNotifications().size() == 0) {
                        SdmUtils.showToast(getContext().getString(R.string.sdm_notification_is_empty));
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(SDMNotificationFragment.this.getContext());
                    builder.setMessage(getContext().getString(R.string.sdm_notification_delete_all_question));
                    builder.setCancelable(true);
                    builder.setPositiveButton(SDMShared.getContext().getString(R.string.sdm_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the controller's list, refreshes this fragment's adapter,
                            // then asks the hosting SDMMainActivity to remove the fragment, so the
                            // host must be that activity type.
                            notificationManager.getNotifications().clear();
                            SDMNotificationFragment.this.refreshAdapter();
                            ((SDMMainActivity) getActivity()).removeFragment(fragment);
                        }
                    });
                    builder.setNegativeButton(SDMShared.getContext().getString(R.string.sdm_resign), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Declining, or cancelling with back since the dialog is cancelable,
                            // leaves the notifications untouched.
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        } else {
            notificationAdapter.notifyDataSetChanged();
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isClosed = true;
        // The close signal is sent only when a controller was set, while isClosed is updated
        // either way.
        if (notificationManager != null)
            notificationManager.call(FRAGMENT_CLOSED_KEY);

    }
}
