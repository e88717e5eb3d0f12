/*
 * Adds to a menu row a fixed integer command naming the row's action.
 */
package com.gartalin.aircontrol;

public class CommandItem extends ActionItem {
	private int mCommand;
	
	public CommandItem(String title, int icon, int command) {
		super(title, icon);
		this.mCommand = command;
	}
	
	public int getCommand() {
		return this.mCommand;
	}
}
