/*
 * A popup menu anchored to a view, built on the support library's MenuBuilder and MenuPopupHelper.
 * The constructor registers this object as the callback of both. Item selections go to the click
 * listener, closing goes to the dismiss listener when one is set, and submenus open in their own
 * popup at the same anchor. Callers fill getMenu, for example through getMenuInflater, before
 * calling show.
 */
package com.soldelin.sdm.util.view;

import android.support.v7.view.SupportMenuInflater;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.view.menu.MenuPresenter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * Overflow Menu is a popup anchored to a view.
 */
public class OverflowMenu implements MenuBuilder.Callback, MenuPresenter.Callback {

    private MenuPopupHelper menuPopup;
    private Context context;
    private View anchor;
    private MenuBuilder menu;

    private OnMenuItemClickListener itemClickListener;
    private OnMenuDismissListener dismissListener;

    public OverflowMenu(Context context, View anchor) {
        this.context = context;
        this.menu = new MenuBuilder(context);
        menu.setCallback(this);
        this.anchor = anchor;
        this.menuPopup = new MenuPopupHelper(context, menu, anchor);
        menuPopup.setPresenterCallback(this);
        // Icons are forced visible in the popup.
        menuPopup.setForceShowIcon(true);
    }

    public Menu getMenu() {
        return menu;
    }

    public MenuInflater getMenuInflater() {
        // Returns a new inflater on each call, bound to the same context. Menus inflated with it
        // go into getMenu().
        return new SupportMenuInflater(context);
    }

    public void show() {
        menuPopup.show();
    }

    public void dismiss() {
        menuPopup.dismiss();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        // Returns false, leaving the selection unhandled, when no listener is set or the listener
        // declines it.
        return itemClickListener != null && itemClickListener.onMenuItemClick(menuItem);
    }

    @Override
    public void onCloseMenu(MenuBuilder menuBuilder, boolean b) {
        if (dismissListener != null) {
            dismissListener.onMenuDismissed(this);
        }
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder menuBuilder) {
        // A null submenu returns false, meaning nothing was opened.
        if (menuBuilder == null) {
            return false;
        }

        // A submenu with no visible items is reported as handled, so nothing more opens for it.
        if (!menuBuilder.hasVisibleItems()) {
            return true;
        }

        // The submenu popup is built fresh at the same anchor and is not kept in a field.
        new MenuPopupHelper(context, menuBuilder, anchor).show();
        return true;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menuBuilder) {

    }

    public static interface OnMenuItemClickListener {
        public boolean onMenuItemClick(MenuItem menuItem);
    }

    public static interface OnMenuDismissListener {
        public void onMenuDismissed(OverflowMenu overflowMenu);
    }
}
