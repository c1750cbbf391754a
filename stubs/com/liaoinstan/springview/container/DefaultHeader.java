// Stand-in for SpringView's DefaultHeader (com.liaoinstan.springview.container, not served on
// Maven Central): a line of text shown while refreshing.
package com.liaoinstan.springview.container;

import android.content.Context;

import com.liaoinstan.springview.widget.SpringView;

public class DefaultHeader extends SpringView.DragHander {

    public DefaultHeader(Context context) {
        super(context, "正在刷新...");
    }
}
