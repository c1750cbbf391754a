// Stand-in for a Cordova host fragment (org.apache.cordova; no published Cordova is built on the
// support library): preferences come from the config xml named by getConfigXml(); the fragment's
// view is the view of makeWebViewEngine().
package org.apache.cordova;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xmlpull.v1.XmlPullParser;

public class CordovaFragment extends Fragment {

    public static String TAG = "CordovaFragment";

    protected CordovaPreferences preferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new CordovaPreferences();
        loadConfig(getConfigXml());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return makeWebViewEngine().getView();
    }

    protected CordovaWebViewEngine makeWebViewEngine() {
        throw new IllegalStateException("no web view engine");
    }

    /**
     * Name of an xml resource holding &lt;preference name="" value=""/&gt; entries, or null.
     */
    protected String getConfigXml() {
        return null;
    }

    private void loadConfig(String name) {
        if (name == null) {
            return;
        }
        int id = getResources().getIdentifier(name, "xml", getActivity().getPackageName());
        if (id == 0) {
            LOG.w(TAG, "config xml not found: " + name);
            return;
        }
        try (XmlResourceParser parser = getResources().getXml(id)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "preference".equals(parser.getName())) {
                    preferences.set(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            LOG.w(TAG, "config xml unreadable: " + e);
        }
    }
}
