/*
 * Main screen with a TabLayout of two tabs: a web page fragment that loads /index.html and a user
 * center fragment. Each fragment is created on first selection and added to the container with the
 * tag tab0 or tab1. After that, tabs are shown or hidden rather than replaced, so each fragment
 * keeps its state. After recreation, the tagged fragments are looked up again so they are not
 * added twice. Back presses go first to the visible fragment, and TablayoutEvent messages from
 * EventBus show or hide the tab bar.
 */
package com.pelnelix.ventures.navigation;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.share.event.TablayoutEvent;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;
import com.pelnelix.ventures.usercenter.UserCenterNew2Fragment;
import com.quavovik.tm_new_time.entrance.frag.TMFragmentJsInject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面：底部两个标签，首页（网页 /index.html）与我的（个人中心）
 */
public class BottomNavigationActivity extends TMActivity implements TablayoutChange {

    /**
     * Indexed by tab position; a slot stays null until that tab is first shown or is restored by
     * its tag.
     */
    private final TMFragment[] fragments = new TMFragment[2];
    private TabLayout tabLayout;
    /**
     * Stays -1 until a tab is shown, which keeps onBackPressed from touching a fragment before any
     * selection.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        tabLayout = findViewById(R.id.nav_tab_layout);
        // The listener is added before the tabs, so adding the first tab, which TabLayout selects
        // automatically, triggers showTab(0).
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Runs before the tabs are added, because adding the first tab calls showTab(0), which
        // must see any restored fragment or it would add a second one.
        for (int i = 0; i < fragments.length; i++) {
            // 重建后 FragmentManager 已恢复原来的标签页
            fragments[i] = (TMFragment) getSupportFragmentManager().findFragmentByTag("tab" + i);
        }
        tabLayout.addTab(tabLayout.newTab().setText(R.string.nav_home));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.nav_mine));
        // Registered once the tab bar exists, since the events change its visibility; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Subclasses override this to supply another layout, which must still contain nav_tab_layout
     * and nav_container.
     */
    protected int getLayoutId() {
        return R.layout.activity_bottom_navigation;
    }

    private TMFragment createFragment(int position) {
        if (position == 0) {
            TMFragmentJsInject home = new TMFragmentJsInject();
            Bundle args = new Bundle();
            // The home page gets its URL as a JSON string in the param argument.
            args.putString("param", "{\"urlStr\":\"/index.html\"}");
            home.setArguments(args);
            return home;
        }
        return new UserCenterNew2Fragment();
    }

    /** 第一次选中时创建标签页，其余隐藏 */
    private void showTab(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment is created only for a tab never shown before; for example, tab 1 is created
        // on its first selection and is only hidden and shown after that.
        if (fragments[position] == null) {
            fragments[position] = createFragment(position);
            transaction.add(R.id.nav_container, fragments[position], "tab" + position);
        }
        // Every other existing fragment is hidden, so only the selected one is visible.
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null && i != position) {
                transaction.hide(fragments[i]);
            }
        }
        // commitNow applies the change at once, so current is updated only after the fragment is
        // actually shown.
        transaction.show(fragments[position]).commitNow();
        current = position;
    }

    /** 当前页面先处理返回（网页先回退历史） */
    @Override
    public void onBackPressed() {
        // Only the visible fragment is asked; when it returns true, the default back handling is
        // skipped.
        if (current >= 0 && fragments[current].onBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void showTablayout() {
        tabLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTablayout() {
        tabLayout.setVisibility(View.GONE);
    }

    /**
     * Delivered on the main thread because it changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTablayoutEvent(TablayoutEvent event) {
        if (event.isHide()) {
            hideTablayout();
        } else {
            showTablayout();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from keeping a reference to this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
