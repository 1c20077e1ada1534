/*
 * Stand-in for Cordova 2.x's CordovaInterface, which no registry serves in that form: the host that
 * loads a plugin hands it in.
 */
package org.apache.cordova.api;

import android.app.Activity;

public interface CordovaInterface
{
    Activity getActivity();
}
