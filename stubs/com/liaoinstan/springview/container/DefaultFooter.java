// Stand-in for SpringView's DefaultFooter (com.liaoinstan.springview.container, not served on
// Maven Central): a line of text shown while loading more.
package com.liaoinstan.springview.container;

import android.content.Context;

import com.liaoinstan.springview.widget.SpringView;

public class DefaultFooter extends SpringView.DragHander {

    public DefaultFooter(Context context) {
        super(context, "正在加载...");
    }
}
