package com.miviro.bink.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.miviro.bink.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the card pagers: offers a bottom sheet of card options read from a menu resource.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    /**
     * Shows the visible items of menuRes under title in a bottom sheet. A tap closes the sheet and
     * calls listener.onClick(dialog, which) with which = the tapped item's id, e.g.
     * R.id.profile_edit.
     */
    protected void configureBottomSheet(Context context, String title, int menuRes, final DialogInterface.OnClickListener listener) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because it becomes the dialog's whole content.
        View sheet = inflater.inflate(R.layout.bottom_sheet, null);
        ((TextView) sheet.findViewById(R.id.bottom_sheet_title)).setText(title);
        LinearLayout itemsContainer = (LinearLayout) sheet.findViewById(R.id.bottom_sheet_items);

        for (final MenuItem item : readMenu(context, menuRes)) {
            // attachToRoot is false so the container's layout params apply; the view is added
            // below.
            TextView itemView = (TextView) inflater.inflate(R.layout.bottom_sheet_item, itemsContainer, false);
            itemView.setText(item.getTitle());
            itemView.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed first, so it is closed even when the listener opens
                    // another dialog or screen.
                    dialog.dismiss();
                    // which is the menu item id, not the item's position in the sheet.
                    listener.onClick(dialog, item.getItemId());
                }
            });
            itemsContainer.addView(itemView);
        }
        dialog.setContentView(sheet);
        dialog.show();
    }

    /**
     * Inflates the menu resource through a PopupMenu, the public way to get a Menu instance, and
     * returns its visible items in order.
     */
    private List<MenuItem> readMenu(Context context, int menuRes) {
        // The anchor view is a throwaway; the popup is never shown, only its Menu is used.
        PopupMenu popupMenu = new PopupMenu(context, new View(context));
        popupMenu.getMenuInflater().inflate(menuRes, popupMenu.getMenu());
        Menu menu = popupMenu.getMenu();
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            // Hidden items are skipped, so their ids never reach the listener.
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
            }
        }
        return items;
    }
}
