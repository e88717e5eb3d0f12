/*
 * Callback with one method for requesting an action.
 */
package com.gartalin.airshare.view;

public interface ActionListener {
    void onActionRequested();
}
