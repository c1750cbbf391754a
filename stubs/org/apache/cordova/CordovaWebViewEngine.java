// Stand-in for Cordova's CordovaWebViewEngine (org.apache.cordova): the web view a Cordova page shows.
package org.apache.cordova;

import android.view.View;

public interface CordovaWebViewEngine {

    View getView();
}
