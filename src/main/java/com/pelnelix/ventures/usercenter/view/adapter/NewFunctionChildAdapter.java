/*
 * Builds the clickable items of one user-center function menu section, each shown as a list row,
 * grid cell or banner. Every adapter renders all its items in the single view type it was given,
 * and each item's inner page id and jump type decide what it shows and what a tap opens. Taps go
 * through a one-second throttle and a login check, then start a screen, open a link, share the app
 * or clear the cache. Cache clearing is announced with a ClearCacheEvent so that each registered
 * adapter can redraw its cache-size row. The adapter stays on the EventBus until it is detached or
 * its fragment is destroyed.
 */
package com.pelnelix.ventures.usercenter.view.adapter;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tools.TMCacheManager;
import com.pelnelix.ventures.tools.TMSharedP;
import com.pelnelix.ventures.usercenter.InviteAwardActivity;
import com.pelnelix.ventures.usercenter.LoginByValidateCodeActivity;
import com.pelnelix.ventures.usercenter.MemberSignInActivity;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UserCenterAdvActivity;
import com.pelnelix.ventures.usercenter.UserCenterNew2Fragment;
import com.pelnelix.ventures.usercenter.UserCenterStyleBaseFragment;
import com.pelnelix.ventures.usercenter.event.ClearCacheEvent;
import com.pelnelix.ventures.usercenter.server.bean.NewFunctionBean;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.utils.AndroidUtil;
import com.pelnelix.ventures.usercenter.utils.UrlUtil;
import com.pelnelix.ventures.usercenter.view.PcAboutActivity;
import com.pelnelix.ventures.usercenter.view.PcFeedInfoActivity;
import com.pelnelix.ventures.usercenter.view.PcUserHistoryActivity;
import com.pelnelix.ventures.usercenter.view.PcWeiduNewActivity;
import com.pelnelix.ventures.usercenter.view.UserCollectionActivity;
import com.pelnelix.ventures.usercenter.view.setting.SystemSettingsActivity;
import com.pelnelix.ventures.usercenter.widget.dialog.RequestNoticeDialog;
import com.quavovik.tm_own_find.view.FindThreeFragmentActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewFunctionChildAdapter extends RecyclerView.Adapter<NewFunctionChildAdapter.FunctionChildViewHolder> implements LifecycleObserver {

    /**
     * The values are grouped by tens (list 1x, grid 2x, long banner 31, short banner 41), but only
     * six of them have a layout in onCreateViewHolder and a binder in onBindViewHolder; 13 and 23
     * have neither.
     */
    public static final int VIEW_TYPE_LIST_STYLE_1 = 11;
    public static final int VIEW_TYPE_LIST_STYLE_2 = 12;
    public static final int VIEW_TYPE_LIST_STYLE_3 = 13;
    public static final int VIEW_TYPE_GRID_STYLE_1 = 21;
    public static final int VIEW_TYPE_GRID_STYLE_2 = 22;
    public static final int VIEW_TYPE_GRID_STYLE_3 = 23;
    public static final int VIEW_TYPE_LONG_BANNER = 31;
    public static final int VIEW_TYPE_SHORT_BANNER = 41;

    private final Context context;
    /**
     * Read as given and never changed here; a null list is treated as empty by getItemCount, while
     * binding indexes into it directly.
     */
    private final List<NewFunctionBean.DataBean> data;
    /**
     * One style for the whole adapter; it is returned for every position, so a section with
     * another style needs its own adapter.
     */
    private final int viewType;
    /**
     * Empty means the invite title has not been fetched yet, so the next tap on the invite item
     * asks the server again.
     */
    private String inviteTitle = "";
    /**
     * Used to start the notification-settings screen for a result, so the answer comes back to the
     * fragment with UserCenterNew2Fragment.REQUEST_NOTICE_CODE.
     */
    private UserCenterStyleBaseFragment userCenterStyleBaseFragment;

    /**
     * Registration is checked first because EventBus throws if the same subscriber registers
     * twice. The fragment lifecycle observer is what later calls leaveBus on ON_DESTROY.
     */
    public NewFunctionChildAdapter(Context context, UserCenterStyleBaseFragment userCenterStyleBaseFragment, List<NewFunctionBean.DataBean> data, int viewType) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.context = context;
        this.data = data;
        this.viewType = viewType;
        this.userCenterStyleBaseFragment = userCenterStyleBaseFragment;
        userCenterStyleBaseFragment.getLifecycle().addObserver(this);
    }

    /**
     * An adapter replaced by a new bind of its row leaves the bus; recycled rows keep it registered.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        leaveBus();
    }

    /**
     * The screen is gone, so the adapter no longer holds it on the bus.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void leaveBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread after any adapter posts ClearCacheEvent, including this one. Only
     * the first item whose inner page id is "10" is refreshed, and rebinding it reads the cache
     * size again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearCache(ClearCacheEvent event) {
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getInner_page_id().equals("10")) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * The layout comes from the adapter's single viewType. For a type with no branch here, view
     * stays null and is passed to the holder as is.
     */
    @NonNull
    @Override
    public FunctionChildViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = null;
        if (viewType == VIEW_TYPE_LIST_STYLE_1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_center_function_menu_list_style_1, viewGroup, false);
        } else if (viewType == VIEW_TYPE_GRID_STYLE_1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_center_function_menu_grid_style_1, viewGroup, false);
        } else if (viewType == VIEW_TYPE_LIST_STYLE_2) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_center_function_menu_list_style_2, viewGroup, false);
        } else if (viewType == VIEW_TYPE_GRID_STYLE_2) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_center_function_menu_grid_style_2, viewGroup, false);
        } else if (viewType == VIEW_TYPE_LONG_BANNER) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_center_function_menu_long_banner, viewGroup, false);
        } else if (viewType == VIEW_TYPE_SHORT_BANNER) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_center_function_menu_short_banner, viewGroup, false);
        }
        return new FunctionChildViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    /**
     * Dispatch goes by the adapter's field rather than by the holder's type; both always match
     * because getItemViewType returns the same field.
     */
    @Override
    public void onBindViewHolder(@NonNull FunctionChildViewHolder holder, int position) {
        if (viewType == VIEW_TYPE_LIST_STYLE_1) {
            bindFunctionChildListStyle1Holder(holder, data.get(position));
        } else if (viewType == VIEW_TYPE_GRID_STYLE_1) {
            bindFunctionChildGridStyle1Holder(holder, data.get(position));
        } else if (viewType == VIEW_TYPE_LIST_STYLE_2) {
            // List style 2 and grid style 2 reuse the style 1 binders, so their layouts must hold
            // the same view ids.
            bindFunctionChildListStyle1Holder(holder, data.get(position));
        } else if (viewType == VIEW_TYPE_GRID_STYLE_2) {
            bindFunctionChildGridStyle1Holder(holder, data.get(position));
        } else if (viewType == VIEW_TYPE_SHORT_BANNER) {
            bindFunctionChildShortBannerHolder(holder, data.get(position));
        } else if (viewType == VIEW_TYPE_LONG_BANNER) {
            bindFunctionChildLongBannerHolder(holder, data.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    /**
     * 绑定 功能项列表布局 样式1
     *
     * @param holder
     * @param data
     */
    private void bindFunctionChildListStyle1Holder(FunctionChildViewHolder holder, NewFunctionBean.DataBean data) {
        // Views are looked up by id on every bind because the holder keeps no references to them.
        ImageView functionIconIv = holder.itemView.findViewById(R.id.function_icon_iv);
        TextView functionNameTv = holder.itemView.findViewById(R.id.function_name_tv);
        SwitchCompat functionSw = holder.itemView.findViewById(R.id.function_sw);
        TextView functionContentTv = holder.itemView.findViewById(R.id.function_content_tv);
        String inner_page_id = data.getInner_page_id();
        // Both extras are hidden first because a recycled row may still show the switch or text of
        // the item it held before.
        functionSw.setVisibility(View.GONE);
        functionContentTv.setVisibility(View.GONE);
        // Inner page id "10" is the clear-cache item: its right-side text shows the current cache
        // size, and it never gets a switch.
        if (inner_page_id.equals("10")) {
            functionContentTv.setVisibility(View.VISIBLE);
            try {
                functionContentTv.setText(TMCacheManager.getTotalCacheSize(context));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (data.isIs_switch()) {
                functionSw.setVisibility(View.VISIBLE);
                setSwitchColor(context, functionSw);
                // Setting a new listener replaces the one left by the row's earlier item. Each
                // listener saves the new state under the preference that matches the item's id:
                // "11", "12" or "13".
                functionSw.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    if (inner_page_id.equals("11")) {
                        if (isChecked) {
                            if (!AndroidUtil.isNotificationEnabled(context)) {
                                // 请求打开通知
                                new RequestNoticeDialog(context, new RequestNoticeDialog.RequestCallBack() {
                                    @Override
                                    public void onSure() {
                                        Intent intent = new Intent();
                                        // Picks the system screen where the user can turn
                                        // notifications on: the app's notification settings from
                                        // Android 8.0, the app details page from 5.0 to 7.x and on
                                        // 4.4, and the app details page with
                                        // FLAG_ACTIVITY_NEW_TASK below that.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            // android 8.0引导
                                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getApplicationContext().getPackageName());
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            // android 5.0-7.0
                                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                            intent.setData(Uri.fromParts("package", context.getApplicationContext().getPackageName(), null));
                                        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                                            // android 4.4
                                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                            intent.addCategory("android.intent.category.DEFAULT");
                                            intent.setData(Uri.parse("package:" + context.getApplicationContext().getPackageName()));
                                        } else {
                                            // 其他
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                            intent.setData(Uri.fromParts("package", context.getApplicationContext().getPackageName(), null));
                                        }
                                        userCenterStyleBaseFragment.startActivityForResult(intent, UserCenterNew2Fragment.REQUEST_NOTICE_CODE);
                                    }

                                    @Override
                                    public void onCancel() {
                                        // Unchecking fires the listener again with false, which
                                        // overwrites the push preference saved just after the
                                        // dialog was shown.
                                        functionSw.setChecked(false);
                                    }
                                }).show();
                            }
                        }
                        // This runs right after the dialog is shown, not after the user answers
                        // it, so true is stored at once and is only undone if onCancel unchecks
                        // the switch.
                        TMSharedPUtil.saveTMPush(context, isChecked);
                    } else if (inner_page_id.equals("12")) {
                        TMSharedPUtil.saveTMOnlyWiFiLoad(context, isChecked);
                    } else if (inner_page_id.equals("13")) {
                        // 列表视频自动播放
                        TMSharedPUtil.saveTMListVideoAutoPlay(context, isChecked);
                    }
                });
                // 设置当前开关的状态
                switch (inner_page_id) {
                    // setChecked is called after the listener is attached. If the state differs
                    // from what the recycled switch showed, the listener fires and writes that
                    // value back. The push switch is on only when the stored flag, which defaults
                    // to true, and the system notification permission are both on.
                    case "11":
                        // TM推送
                        functionSw.setChecked(TMSharedP.getBoolean(context, "tm_sp", "tm_push", true)
                                && AndroidUtil.isNotificationEnabled(context));
                        break;
                    case "12":
                        // 只在WI-FI下加载大图
                        functionSw.setChecked(TMSharedP.getBoolean(context, "tm_sp", "tm_only_wifi_load", true));
                        break;
                    case "13":
                        // 列表视频自动播放
                        functionSw.setChecked(TMSharedP.getBoolean(context, "tm_sp", "list_video_auto_play", true));
                        break;
                }

            }
        }
        // The icon, name and click handler are applied for every list item, whatever its id.
        Glide.with(functionIconIv).load(UrlUtil.formatUrl(data.getImg_src())).into(functionIconIv);
        functionNameTv.setText(data.getText());
        setListener(context, holder.itemView, data);
    }

    /**
     * 绑定 功能项网格布局 样式1
     *
     * @param holder
     * @param data
     */
    private void bindFunctionChildGridStyle1Holder(FunctionChildViewHolder holder, NewFunctionBean.DataBean data) {
        // Grid cells show only an icon and a name, with the same click handling as list rows.
        ImageView functionIconIv = holder.itemView.findViewById(R.id.function_icon_iv);
        TextView functionNameTv = holder.itemView.findViewById(R.id.function_name_tv);
        Glide.with(functionIconIv).load(UrlUtil.formatUrl(data.getImg_src())).into(functionIconIv);
        functionNameTv.setText(data.getText());
        setListener(context, holder.itemView, data);
    }

    /**
     * 绑定 功能项短banner
     *
     * @param holder
     * @param data
     */
    private void bindFunctionChildShortBannerHolder(FunctionChildViewHolder holder, NewFunctionBean.DataBean data) {
        // The short banner is an image with a click handler; the long banner binder below does the
        // same with its own view id.
        ImageView shortBanner = holder.itemView.findViewById(R.id.short_banner_iv);
        Glide.with(shortBanner).load(UrlUtil.formatUrl(data.getImg_src())).into(shortBanner);
        setListener(context, holder.itemView, data);
    }

    /**
     * 绑定 功能项长方形banner
     *
     * @param holder
     * @param data
     */
    private void bindFunctionChildLongBannerHolder(FunctionChildViewHolder holder, NewFunctionBean.DataBean data) {
        ImageView longBannerIv = holder.itemView.findViewById(R.id.long_banner_iv);
        Glide.with(longBannerIv).load(UrlUtil.formatUrl(data.getImg_src())).into(longBannerIv);
        setListener(context, holder.itemView, data);
    }

    /**
     * 设置switch的颜色
     * @param context
     */
    private void setSwitchColor(Context context, SwitchCompat function_sw) {
        // The thumb takes the theme color when checked and light grey otherwise. The track takes a
        // version of the theme color with its alpha byte shifted by 0x4D.
        int themeColorInt = Color.parseColor(TMSharedPUtil.getTMThemeColor(context));
        DrawableCompat.setTintList(function_sw.getThumbDrawable(),
                new ColorStateList(new int[][] {new int[] {android.R.attr.state_checked}, new int[] {}},
                        new int[] { themeColorInt, 0xFFF1F1F1}));
        // This is a signed int comparison. For "#FF0000", parseColor gives 0xFFFF0000, which is
        // negative, so 0x4D000000 is added; the int overflow leaves 0x4CFF0000, a red at about 30%
        // alpha.
        if (themeColorInt > 0x4D000000) {
            themeColorInt = themeColorInt - 0x4D000000;
        } else {
            themeColorInt = themeColorInt + 0x4D000000;
        }
        DrawableCompat.setTintList(function_sw.getTrackDrawable(),
                new ColorStateList(
                        new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                        new int[]{themeColorInt, 0x4D2F2F2F}));
    }

    /**
     * The CheckResult warning is suppressed because the subscription returned by subscribe is not
     * kept.
     */
    @SuppressLint("CheckResult")
    private void setListener(Context context, View view, NewFunctionBean.DataBean data) {
        String inner_page_id = data.getInner_page_id();
        String jump_type = data.getJump_type();
        // Whether login is needed depends only on the inner page id, so items 1, 2, 4, 5 and 7 ask
        // for login even when their jump type is "2" or "3".
        boolean need_login = inner_page_id.equals("1")
                || inner_page_id.equals("2")
                || inner_page_id.equals("4")
                || inner_page_id.equals("5")
                || inner_page_id.equals("7");
        // Jump type "0" means the item has no action: no click subscription is made for it, and a
        // recycled view drops the listener of its earlier item.
        if (jump_type.equals("0")) {
            view.setOnClickListener(null);
            return;
        }
        // RxView installs its own click listener on the view, replacing any earlier one.
        // throttleFirst lets the first tap through and drops the taps that follow within one
        // second.
        RxView.clicks(view)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // A logged-out user is sent to the login screen, and the tap does nothing
                    // else; after logging in the user has to tap again.
                    if (need_login && !isLogin(context)) {
                        // 对于需要登录的,如果是未登录状态,需要登录
                        login(context);
                        return;
                    }
                    // Jump type "2" opens a native component and "3" opens an external link. Any
                    // other type except "0" falls through to the built-in pages chosen by inner
                    // page id, and an id with no case does nothing.
                    if (data.getJump_type().equals("2")) { // 原生组件
                        goToNativeComponent(context, data);
                    } else if (data.getJump_type().equals("3")) { // 外链
                        goToExternalLink(context, data.getJump_url());
                    } else {
                        switch (inner_page_id) {
                            case "1": // 收藏
                                goToUserCollectionActivity(context);
                                break;
                            case "2": // 历史记录
                                goToPcUserHistoryActivity(context);
                                break;
                            case "3": // 邀请
                                // The first tap fetches the title, and getInviteTitle opens the
                                // invite page itself once the fetch ends. Later taps use the
                                // stored title.
                                if (TextUtils.isEmpty(inviteTitle)) {
                                    getInviteTitle(context);
                                } else {
                                    goToInviteActivity(context);
                                }
                                break;
                            case "4": // 分享应用
                                // A tap only reaches this case after isLogin has passed, so the
                                // stored user read in goToShareApp is not null.
                                goToShareApp(context);
                                break;
                            case "5": // 签到
                                goToMemberSignIn(context);
                                break;
                            case "6": // 设置
                                goToSystemSettings(context);
                                break;
                            case "7":
                                goToPcWeiduNewActivity(context);
                                break;
                            case "8": // 关于
                                goToPcAboutActivity(context);
                                break;
                            case "9": // 意见反馈
                                goToPcFeedInfoActivity(context);
                                break;
                            case "10": // 清除缓存
                                clearCache(context, view);
                                break;
                        }
                    }
                });
    }

    /**
     * Login is judged only from the locally stored user: it has to exist and have a non-empty
     * member code.
     */
    protected boolean isLogin(Context context) {
        TMUser tmUser = TMSharedPUtil.getTMUser(context);
        if (tmUser != null && !TextUtils.isEmpty(tmUser.getMember_code())) {
            return true;
        }
        return false;
    }

    private void goToPcWeiduNewActivity(Context context) {
        Intent intent = new Intent(context, PcWeiduNewActivity.class);
        context.startActivity(intent);
    }

    protected void login(Context context) {
        Intent intent = new Intent(context, LoginByValidateCodeActivity.class);
        context.startActivity(intent);
    }


    /**
     * 清除缓存
     *
     * @param context
     */
    private void clearCache(Context context, View view) {
        // The tapped row's text is updated straight away. The event posted afterwards also makes
        // every registered adapter, this one included, rebind its cache row.
        TMCacheManager.clearAllCache(context);
        ToastUtils.showShortToast(context, "清除成功");
        try {
            TextView functionContentTv = view.findViewById(R.id.function_content_tv);
            functionContentTv.setText(TMCacheManager.getTotalCacheSize(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new ClearCacheEvent());
    }

    /**
     * 去关于页面
     *
     * @param context
     */
    private void goToPcAboutActivity(Context context) {
        // The about page receives showAndroid set to true in its extras.
        Intent intent = new Intent(context, PcAboutActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showAndroid", true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 去意见反馈页面
     *
     * @param context
     */
    public void goToPcFeedInfoActivity(Context context) {
        Intent intent = new Intent(context, PcFeedInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * 设置
     *
     * @param context
     */
    public void goToSystemSettings(Context context) {
        context.startActivity(new Intent(context, SystemSettingsActivity.class));
    }

    /**
     * 去签到页面
     *
     * @param context
     */
    public void goToMemberSignIn(Context context) {
        Intent intent = new Intent(context, MemberSignInActivity.class);
        context.startActivity(intent);
    }

    /**
     * 分享应用
     *
     * @param context
     */
    private void goToShareApp(Context context) {
        // The share title uses the nickname, or the member name when the nickname is empty. A
        // thumbnail is added only when a logo path is stored under "local_logo". The link is the
        // share page under TMServerConfig.BASE_URL.
        TMUser tmUser = TMSharedPUtil.getTMUser(context);
        TMLinkShare tmLinkShare = new TMLinkShare();
        tmLinkShare.setTitle("您的好友" + (TextUtils.isEmpty(tmUser.getMember_nickname()) ? tmUser.getMember_name() : tmUser.getMember_nickname()) + "邀您下载客户端，一起体验超多乐趣");
        tmLinkShare.setDescription("体验超多福利");
        SharedPreferences sp_logo = context.getSharedPreferences("local_logo", Context.MODE_PRIVATE);
        String logo = sp_logo.getString("local_logo", "");
        if (!TextUtils.isEmpty(logo)) {
            tmLinkShare.setThumb(logo);
        }
        tmLinkShare.setUrl(TMServerConfig.BASE_URL + "/public/html/share/index.html");
        TMShareUtil.getInstance(context).shareLink(tmLinkShare);
    }

    /**
     * 邀请
     */
    private void goToInviteActivity(Context context) {
        // The title is passed as is, so it is empty whenever the config fetch failed or returned
        // no inviteTitle entry.
        Intent intent = new Intent(context, InviteAwardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("inviteTitle", inviteTitle);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * 历史记录
     *
     * @param context
     */
    private void goToPcUserHistoryActivity(Context context) {
        Intent intent = new Intent(context, PcUserHistoryActivity.class);
        context.startActivity(intent);
    }

    /**
     * 收藏
     *
     * @param context
     */
    private void goToUserCollectionActivity(Context context) {
        Intent intent = new Intent(context, UserCollectionActivity.class);
        context.startActivity(intent);
    }

    /**
     * 去外链
     *
     * @param context
     * @param jump_url
     */
    private void goToExternalLink(Context context, String jump_url) {
        Intent intent = new Intent(context, UserCenterAdvActivity.class);
        intent.putExtra("launchAdvertisingLinksAndroid", jump_url);
        intent.putExtra("launchAdvertisingTitleAndroid", " ");
        String isNewJSValue = getValueByName(jump_url, "isNewJS");
        String isNewJSValues = getValueByName(jump_url, "isnewjs");
        if ("1".equals(isNewJSValue) || "1".equals(isNewJSValues)) {    //新版原生JS
            gotoNewJS(context, jump_url);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 跳转原生组件页面
     *
     * @param context
     */
    private void goToNativeComponent(Context context, NewFunctionBean.DataBean data) {
        // Only the first params entry is sent, as JSON; a null or empty list gives an empty
        // "param" string. The URL comes from the item's Android URL, and the type is always 1.
        Intent findIntent = new Intent(context, FindThreeFragmentActivity.class);
        Bundle findBundle = new Bundle();
        findBundle.putString("model_name", data.getText());
        findBundle.putString("url", data.getAndroid_url());
        List<NewFunctionBean.DataBean.ParamsBean> params = data.getParams();
        String paramJsonStr = "";
        if (params != null && params.size() > 0) {
            paramJsonStr = new Gson().toJson(params.get(0));
        }
        findBundle.putString("param", paramJsonStr);
        findBundle.putInt("type", 1);
        findIntent.putExtras(findBundle);
        context.startActivity(findIntent);
    }

    /**
     * 获取邀请title
     *
     * @param context
     */
    private void getInviteTitle(Context context) {
        // 获取邀请的content，用于邀请页面页面显示
        TMUserAjaxModelImpl.getInstance(context)
                .getConfigs(new RxStringCallback() {
                    // Failures still open the invite page, with whatever title is stored, so a tap
                    // never ends with no screen. onNext calls this with nulls for every response
                    // it cannot use.
                    @Override
                    public void onError(Object tag, Throwable throwable) {
                        // 抛出异常也跳转
                        goToInviteActivity(context);
                    }

                    // Expects {"code":200,"data":{"data":[{"key":...,"value":...}]}} and takes the
                    // first entry whose key is inviteTitle and whose value is non-empty. It stores
                    // that value, opens the invite page and returns.
                    @Override
                    public void onNext(Object tag, String response) {
                        Log.d(TAG, "getConfigs: " + response);
                        JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                        if (jsonObject != null && jsonObject.has("code")) {
                            if (200 == jsonObject.get("code").getAsInt() && jsonObject.has("data")) {
                                JsonObject innerObject = jsonObject.getAsJsonObject("data");
                                if (innerObject.has("data")) {
                                    JsonArray jsonArray = innerObject.getAsJsonArray("data");
                                    if (jsonArray != null && jsonArray.size() > 0) {
                                        for (int j = 0; j < jsonArray.size(); j++) {
                                            if (jsonArray.get(j).getAsJsonObject().get("key").getAsString().equals("inviteTitle")
                                                    && !TextUtils.isEmpty(jsonArray.get(j).getAsJsonObject().get("value").getAsString())) {
                                                inviteTitle = jsonArray.get(j).getAsJsonObject().get("value").getAsString();
                                                goToInviteActivity(context);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            // Reached when the code is not 200, a nested object or array is
                            // missing or empty, or no entry matched, so the page opens with the
                            // title still empty.
                            onError(null, null);
                        } else {
                            onError(null, null);
                        }
                    }

                    // A cancelled request does nothing, so no page opens for that tap.
                    @Override
                    public void onCancel(Object tag, Throwable throwable) {

                    }

                });
    }

    /**
     * Without a "?", indexOf returns -1 and the whole URL is scanned. The first pair that merely
     * contains the name wins, and "name=" is stripped from it. For "a=1&isNewJS=1" and name
     * "isNewJS" the result is "1". If nothing matches, the result is empty.
     */
    public static String getValueByName(String url, String name) {
        String result = "";
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);
        String[] keyValueArray = temp.split("&");
        for (String keyValue : keyValueArray) {
            // contains is case-sensitive, which is why goToExternalLink checks both spellings of
            // the key.
            if (keyValue.contains(name)) {
                result = keyValue.replace(name + "=", "");
                break;
            }
        }
        return result;
    }

    /**
     * Starts an implicit intent whose action is this app's package name plus ".find.normal", so a
     * screen registered for that action must handle it.
     */
    private void gotoNewJS(Context context, String url) {
        String action = context.getPackageName() + ".find.normal";
        Intent findIntent = new Intent(action);
        Bundle findBundle = new Bundle();
        // The "url" extra holds a fragment class name, and the page address travels inside "param"
        // as urlStr.
        findBundle.putString("url", "com.quavovik.tm_new_time.entrance.frag.TMFragmentJsInject");
        Gson gson = new Gson();
        JsonObject paramObject = new JsonObject();
        paramObject.addProperty("urlStr", url);
        // URLs containing this fixed marker also get tmHideNavgation set to 1 in the parameters.
        if (url.contains("tenma02xsdwmjs_woryx")) {
            paramObject.addProperty("tmHideNavgation", 1);
        }
        findBundle.putString("param", gson.toJson(paramObject));
        findBundle.putInt("type", 1);
        findIntent.putExtras(findBundle);
        context.startActivity(findIntent);
    }

    /**
     * Holds only the item view; every binder looks its child views up by id.
     */
    static class FunctionChildViewHolder extends RecyclerView.ViewHolder {

        public FunctionChildViewHolder(View itemView) {
            super(itemView);
        }
    }
}
