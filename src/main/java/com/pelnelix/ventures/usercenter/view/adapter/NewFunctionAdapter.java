/*
 * Renders the user-center function sections: each NewFunctionBean becomes one item with an
 * optional title plus either an ad banner or a nested RecyclerView. Banner sections fetch their
 * images from getAdvList on every bind and route taps through bannerClick. Other sections map
 * their type string and styleType to a NewFunctionChildAdapter view type and pick a matching
 * layout manager. Tapped links open UserCenterAdvActivity or an implicit ".find.normal" intent;
 * gotoNewJS builds that intent for URLs marked as new JS.
 */
package com.pelnelix.ventures.usercenter.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UserCenterAdvActivity;
import com.pelnelix.ventures.usercenter.UserCenterStyleBaseFragment;
import com.pelnelix.ventures.usercenter.server.bean.NewFunctionBean;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.utils.DisplayUtil;
import com.pelnelix.ventures.usercenter.utils.GlideRoundTransform;
import com.pelnelix.ventures.usercenter.utils.SpaceItemDecoration;
import com.pelnelix.ventures.usercenter.widget.MaxRecyclerView;
import com.youth.bannertm.Banner;
import com.youth.bannertm.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewFunctionAdapter extends RecyclerView.Adapter<NewFunctionAdapter.FunctionViewHolder> {

    private final Context context;
    private final List<NewFunctionBean> data;
    /**
     * Style chosen by the caller; grid and menu sections get their own child view types only under
     * STYLE_TYPE_1.
     */
    private final int styleType;
    private UserCenterStyleBaseFragment userCenterStyleBaseFragment;

    public static final int STYLE_TYPE_1 = 1;
    public static final int STYLE_TYPE_2 = 2;
    public static final int STYLE_TYPE_3 = 3;


    public NewFunctionAdapter(Context context, UserCenterStyleBaseFragment fragment, List<NewFunctionBean> data, int styleType) {
        this.context = context;
        this.data = data;
        this.styleType = styleType;
        this.userCenterStyleBaseFragment = fragment;
    }

    @NonNull
    @Override
    public FunctionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_center_function_menu, parent, false);
        return new FunctionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FunctionViewHolder holder, int position) {

        MaxRecyclerView rv = holder.itemView.findViewById(R.id.function_rv);
        Banner banner = holder.itemView.findViewById(R.id.function_banner);
        TextView function_title_tv = holder.itemView.findViewById(R.id.function_title_tv);

        // All three views start hidden because holders are recycled between banner and list
        // sections; each branch then shows only the views it uses.
        rv.setVisibility(View.GONE);
        banner.setVisibility(View.GONE);
        function_title_tv.setVisibility(View.GONE);

        NewFunctionBean bean = data.get(position);
        if (!TextUtils.isEmpty(bean.getTitle())) {
            function_title_tv.setText(bean.getTitle());
            function_title_tv.setVisibility(View.VISIBLE);
        }

        // A banner section skips the nested list and requests the ad list again each time it is
        // bound.
        if (bean.getType().equals("banner")) {
            banner.setVisibility(View.VISIBLE);
            requestAdvList(context, banner);
            return;
        }


        rv.setVisibility(View.VISIBLE);
        // Stays 0 for any type or style not matched below, and that 0 is passed to the child
        // adapter unchanged.
        int functionType = 0;
        if (bean.getType().equals("long_banner")) {
            functionType = NewFunctionChildAdapter.VIEW_TYPE_LONG_BANNER;
        } else if (bean.getType().equals("short_banner")) {
            functionType = NewFunctionChildAdapter.VIEW_TYPE_SHORT_BANNER;
        } else if (bean.getType().equals("grid") && styleType == STYLE_TYPE_1) {
            functionType = NewFunctionChildAdapter.VIEW_TYPE_GRID_STYLE_1;
        } else if (bean.getType().equals("menu") && styleType == STYLE_TYPE_1) {
            functionType = NewFunctionChildAdapter.VIEW_TYPE_LIST_STYLE_1;
        }
        List<NewFunctionBean.DataBean> childData;
        // A null data list becomes an empty one, so the child adapter always receives a list.
        if (bean.getData() == null) {
            childData = new ArrayList<>();
        } else {
            childData = bean.getData();
        }
        // Hidden children are removed from the bean's own list rather than a copy, so they stay
        // removed on later binds.
        for (Iterator<NewFunctionBean.DataBean> iterator = childData.listIterator(); iterator.hasNext(); ) {
            NewFunctionBean.DataBean child = iterator.next();
            if (!child.isShow())
                iterator.remove();
        }

        NewFunctionChildAdapter rvAdapter = new NewFunctionChildAdapter(context, userCenterStyleBaseFragment, childData, functionType);
        rv.setLayoutManager(new LinearLayoutManager(context));
        // A recycled list keeps its decorations, possibly of another section type, so they are
        // cleared first and the 10dp spacing is added once for this type.
        while (rv.getItemDecorationCount() > 0) {
            rv.removeItemDecorationAt(0);
        }
        // Short banners use a 2-column grid and grid style 1 a 4-column grid. Long banners and
        // every other type keep the LinearLayoutManager set above.
        if (functionType == NewFunctionChildAdapter.VIEW_TYPE_SHORT_BANNER) {
            rv.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(context, 10), 1));
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
            rv.setLayoutManager(gridLayoutManager);
        } else if (functionType == NewFunctionChildAdapter.VIEW_TYPE_LONG_BANNER) {
            rv.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(context, 10), 0));

        } else if (functionType == NewFunctionChildAdapter.VIEW_TYPE_GRID_STYLE_1) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
            rv.setLayoutManager(gridLayoutManager);
        }
        // Nested scrolling is turned off so the inner list moves with the outer one.
        rv.setNestedScrollingEnabled(false);
        rv.setAdapter(rvAdapter);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Parses the data array into ImageItem objects and a parallel list of their image strings, so
     * the index the banner reports on a tap points at the matching item.
     */
    private void requestAdvList(Context context, Banner banner) {
        TMUserAjaxModelImpl.getInstance(context).getAdvList(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject bean = gson.fromJson(response, JsonObject.class);

                if (null != bean && bean.has("data")) {
                    JsonArray imagesObjects = bean.get("data").getAsJsonArray();

                    List<ImageItem> items = new ArrayList<>();
                    List<String> images = new ArrayList<>();
                    images.clear();
                    for (int i = 0; i < imagesObjects.size(); i++) {
                        JsonElement jsonElement = imagesObjects.get(i);
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        ImageItem item = new Gson().fromJson(jsonObject, ImageItem.class);
                        items.add(item);
                        images.add(item.image);
                    }

                    banner.setImageLoader(new ImageLoaderInterface() {
                        @Override
                        public void displayImage(Context context, Object path, View imageView) {
                            // Every image gets the banner drawable as both placeholder and error
                            // image, and a GlideRoundTransform built with 10. A resource id
                            // arrives as an Integer and is loaded that way; anything else is
                            // loaded as a String.
                            RequestOptions options = new RequestOptions()
                                    .placeholder(R.drawable.banner)
                                    .error(R.drawable.banner)
                                    .transform(new GlideRoundTransform(context, 10));
                            if (path instanceof Integer) {
                                Glide.with(context).load((Integer) path).apply(options).into((ImageView) imageView);
                            } else {
                                Glide.with(context).load((String) path).apply(options).into((ImageView) imageView);
                            }
                        }

                        @Override
                        public View createImageView(Context context, Object path) {
                            return null;
                        }
                    });
                    banner.setImages(images);//轮播图
                    banner.setOnBannerListener(index -> {
                        bannerClick(context, items.get(index));
                    });
                    banner.start();
                }
            }

            // Errors and cancellations are ignored, so the banner stays visible without images
            // from this request.
            @Override
            public void onError(Object tag, Throwable e) {

            }

            @Override
            public void onCancel(Object tag, Throwable cause) {

            }
        });
    }

    /**
     * Form 0 with a URL starting with "http" opens the page in UserCenterAdvActivity with a blank
     * title, or through gotoNewJS when either isNewJS key is "1". Form 1 sends android_info as
     * "url" in an implicit ".find.normal" intent with type 1 and an empty model_name. Any other
     * form, or form 0 without an http URL, does nothing.
     */
    private void bannerClick(Context context, ImageItem imageItem) {
        if (imageItem.form == 0 && null != imageItem.url) {
            if (imageItem.url.startsWith("http")) {

                Intent intent = new Intent(context, UserCenterAdvActivity.class);
                intent.putExtra("launchAdvertisingLinksAndroid", imageItem.url);
                intent.putExtra("launchAdvertisingTitleAndroid", " ");

                String isNewJS = getValueByName(imageItem.url, "isNewJS");
                String isnewjs = getValueByName(imageItem.url, "isnewjs");
                if ("1".equals(isNewJS) || "1".equals(isnewjs)) {
                    gotoNewJS(context, imageItem.url);
                } else {
                    context.startActivity(intent);
                }
            }
        } else if (imageItem.form == 1) {
            String action = context.getPackageName() + ".find.normal";
            Intent intent = new Intent(action);

            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putString("model_name", "");
            bundle.putString("url", imageItem.android_info);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    public static String getValueByName(String url, String name) {
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);

        String[] keyValues = temp.split("&");
        for (String keyValue : keyValues) {

            if (keyValue.contains(name)) {
                return keyValue.replace(name + "=", "");
            }

        }
        return "";
    }

    /**
     * Builds the implicit intent from the context's package name. param holds {"urlStr": url},
     * plus tmHideNavgation 1 when the URL contains the marker string, and type is 1.
     */
    private void gotoNewJS(Context context, String url) {
        String action = context.getPackageName() + ".find.normal";
        Intent intent = new Intent(action);

        Bundle bundle = new Bundle();
        bundle.putString("url", "com.quavovik.tm_new_time.entrance.frag.TMFragmentJsInject");

        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("urlStr", url);
        if (url.contains("tenma02xsdwmjs_woryx")) {
            jsonObject.addProperty("tmHideNavgation", 1);
        }

        bundle.putString("param", gson.toJson(jsonObject));
        bundle.putInt("type", 1);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    static class FunctionViewHolder extends RecyclerView.ViewHolder {

        public FunctionViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Gson fills these fields by name from each ad object; keys missing from the JSON leave 0,
     * null or false.
     */
    private class ImageItem {
        int id;
        int status;
        int sort;
        int form;
        int unitName;
        String url;
        int unitId;
        String image;
        boolean isLoginSkip;
        String android_info;
        String iosInfo;

        ImageItem() {
        }

        /**
         * Short text with id, image and url, for logging.
         */
        String print() {
            return "id " + id + "  " +
                    "image " + image + "  " +
                    "url" + url + " ";
        }
    }

}
