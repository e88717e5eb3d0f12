/*
 * Mode menu adapter built from six fixed command items, 0 to 5, kept both in the list and in a
 * static map keyed by command. The map lets callers find an item by command and put a removed item
 * back, since removal touches only the list.
 */
package com.gartalin.aircontrol;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModeListAdapter extends ActionListAdapter {
	
	/**
	 * Static, so each new adapter's createItems replaces the entries, and lookups then give the
	 * newest adapter's items.
	 */
	private static HashMap itemsByCommand = new HashMap();
	
	public ModeListAdapter(Context context, int command) {
		super(context, createItems(context));
	}
	
	public int getCommand(int position) {
		return ((CommandItem)getItem(position)).getCommand();
	}
	
	public ActionItem getItemByCommand(int command) {
		return (ActionItem) itemsByCommand.get(command);
	}
	
	public void removeCommand(int command) {
		remove(itemsByCommand.get(command));
	}
	
	// inserts the item of the given command at the position equal to the command
	public void ensureCommandAt(int position) {
		// Returns when the item at that index already has that command; otherwise inserts.
		// Example: with count 5 and position 5 the check fails, and command 5 goes at the end.
		if (getCount() > position && ((CommandItem)getItem(position)).getCommand() == position) {
			return;
		}
		
		insert((CommandItem)itemsByCommand.get(position), position);
	}
	
	protected static List createItems(Context context) {
		ArrayList items = new ArrayList();
		addItem(items, context.getString(R.string.menu_text_singletouch_pad), R.drawable.selected, 0);
		addItem(items, context.getString(R.string.menu_text_gyro_mode), R.drawable.notselect, 1);
		addItem(items, context.getString(R.string.menu_text_multitouch_pad), R.drawable.notselect, 2);
		addItem(items, context.getString(R.string.toast_text_refresh_connection), R.drawable.refresh, 3);
		
		addItem(items, context.getString(R.string.menu_text_gyro_off), R.drawable.gyro_mode_on, 4);
		
		addItem(items, context.getString(R.string.menu_text_background), R.drawable.background_change, 5);
		return items;
	}
	
	protected static void addItem(List items, String title, int icon, int command) {
		CommandItem item = new CommandItem(title, icon, command);
		itemsByCommand.put(command, item);
		items.add(item);
	}
}
