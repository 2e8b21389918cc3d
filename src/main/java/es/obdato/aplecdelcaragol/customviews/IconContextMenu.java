package es.obdato.aplecdelcaragol.customviews;

import java.util.ArrayList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Context menu shown as a dialog: one row per item, with its icon and its title.
 * A tap on a row closes the menu and calls the listener back with the item id.
 */
public class IconContextMenu {

	/** Listener of the menu taps. */
	public interface IconContextMenuOnClickListener {
		/** Called with the id given to addItem of the tapped item. */
		public abstract void onClick(int menuId);
	}

	/** The activity that shows the menu as its managed dialog. */
	private Activity parentActivity;
	/** Id of the managed dialog, to dismiss it after a tap. */
	private int dialogId;
	/** The menu items. */
	private ArrayList<IconContextMenuItem> items = new ArrayList<IconContextMenuItem>();
	/** The listener of the taps. */
	private IconContextMenuOnClickListener clickHandler = null;

	/**
	 * @param parent - the activity that shows the menu
	 * @param id - the id of the dialog in the activity (the one passed to showDialog)
	 */
	public IconContextMenu(Activity parent, int id) {
		this.parentActivity = parent;
		this.dialogId = id;
	}

	/**
	 * Adds an item at the end of the menu.
	 * @param res - resources to read the title and the icon from
	 * @param titleRes - string resource of the title
	 * @param iconRes - drawable resource of the icon
	 * @param actionId - the id given back to the listener
	 */
	public void addItem(Resources res, int titleRes, int iconRes, int actionId) {
		// Title and icon are read once, here; later resource changes don't reach the item.
		items.add(new IconContextMenuItem(res.getString(titleRes), res.getDrawable(iconRes), actionId));
	}

	/** Sets the listener of the taps. */
	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		clickHandler = listener;
	}

	/**
	 * Builds the menu dialog.
	 * @param menuTitle - the title of the dialog
	 * @return the dialog
	 */
	public Dialog createMenu(String menuTitle) {
		// The adapter reads the items list each time it builds a row, so the dialog shows the
		// items added before it is built.
		final IconMenuAdapter adapter = new IconMenuAdapter();
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setTitle(menuTitle);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is closed first, so the listener may show another one. dismissDialog
				// throws when no dialog with dialogId was shown through showDialog, so this menu
				// has to be the dialog the activity creates for that id.
				parentActivity.dismissDialog(dialogId);
				if (clickHandler != null) {
					// which is a row position; the listener gets the item's actionId instead.
					clickHandler.onClick(((IconContextMenuItem) adapter.getItem(which)).actionId);
				}
			}
		});
		return builder.create();
	}

	/** Rows of the menu: the icon at the left of the title. */
	private class IconMenuAdapter extends BaseAdapter {

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			// The actionId serves as the row id, so two items may share one.
			return items.get(position).actionId;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			IconContextMenuItem item = items.get(position);
			// Every row is built below, so a recycled view is always a TextView.
			TextView textView = (TextView) convertView;
			if (textView == null) {
				textView = new TextView(parentActivity);
				// 10 dp in pixels: at density 1.5 this gives 15 px.
				int padding = (int) (10 * parentActivity.getResources().getDisplayMetrics().density);
				textView.setPadding(padding, padding, padding, padding);
				textView.setCompoundDrawablePadding(padding);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				// The unit is sp, so the text follows the user's font scale.
				textView.setTextSize(18);
			}
			textView.setText(item.text);
			textView.setCompoundDrawablesWithIntrinsicBounds(item.image, null, null, null);
			return textView;
		}
	}

	/** One item: title, icon and id. */
	private static class IconContextMenuItem {
		final String text;
		final Drawable image;
		final int actionId;

		IconContextMenuItem(String text, Drawable image, int actionId) {
			this.text = text;
			this.image = image;
			this.actionId = actionId;
		}
	}
}
