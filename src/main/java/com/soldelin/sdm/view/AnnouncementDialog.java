/*
 * Collects an announcement's texts, icons and button setup through setters; show then builds an
 * AlertDialog on the main activity from them. Every setter must run before show, because show
 * reads the fields only at that point. Button taps go to the DialogListener, whose default methods
 * do nothing.
 */
package com.soldelin.sdm.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.soldelin.sdm.SDMShared;

import java.util.List;

/**
 * An announcement shown on the main activity: icon, title, the content paragraphs, a confirm button
 * with its icon and an optional second button; the buttons are reported to the DialogListener.
 */
public class AnnouncementDialog {
    /**
     * A do-nothing default, so show works even when setListener is never called.
     */
    private DialogListener listener = new DialogListener();
    private String title;
    private String content;
    private int icon;
    private int buttonIcon;
    private String confirmText;
    private String cancelText;
    /**
     * While this is turned off, the dialog has only the confirm button.
     */
    private boolean secondButtonVisible = true;

    public class DialogListener {
        public void onConfirm() {
        }

        public void onCancel() {
        }
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setContent(String title, List<String> content) {
        this.title = title;
        // Each paragraph becomes its own line, so ["Hello", "Bye"] shows Hello and Bye on two
        // lines.
        this.content = TextUtils.join("\n", content);
    }

    public void setIcons(int icon, int buttonIcon) {
        this.icon = icon;
        this.buttonIcon = buttonIcon;
    }

    public void setButtonTexts(String confirmText, String cancelText) {
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    public void setSecondButtonVisible(boolean visible) {
        this.secondButtonVisible = visible;
    }

    public void show(boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SDMShared.getMainActivity())
                .setIcon(icon).setTitle(title).setMessage(content).setCancelable(cancelable)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                });
        if (secondButtonVisible) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    listener.onCancel();
                }
            });
        }
        // The button icon can only be set after show, because the dialog's buttons exist only once
        // it is shown. The icon sits to the left of the confirm text.
        builder.show().getButton(DialogInterface.BUTTON_POSITIVE).setCompoundDrawablesWithIntrinsicBounds(buttonIcon, 0, 0, 0);
    }
}
