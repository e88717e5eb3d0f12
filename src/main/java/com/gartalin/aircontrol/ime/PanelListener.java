/*
 * Callback that Panel.setOpen invokes after a real change of state, passing the panel that
 * changed.
 */
package com.gartalin.aircontrol.ime;

/**
 * Hears a Panel open or close.
 */
public interface PanelListener {
	void onPanelOpened(Panel panel);

	void onPanelClosed(Panel panel);
}
