/*
 * Shows the signed-in user's messages as pages fetched from the server, and opens a message's link
 * when it is tapped. onCreate requests page 1 and connects a ListView to an inner BaseAdapter that
 * reads the same list object the activity fills. Each fetch appends to mDatas and then calls
 * notifyDataSetChanged. Pull-to-refresh resets paging and fetches again, and pull-up asks for the
 * next page; getMessageList skips both once isMore is false. A tapped item with a URL opens
 * UserCenterAdvActivity, or, when its query string marks it as new JS, the implicit intent built
 * by gotoNewJS.
 */
package com.pelnelix.ventures.usercenter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.sobey.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMConstant;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UserCenterActivity;
import com.pelnelix.ventures.usercenter.UserCenterAdvActivity;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.bean.UcmessageListData;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 微度
 */

public class PcWeiduNewActivity extends UCBaseActivity implements View.OnClickListener {
    private static final String TAG = "PcUserHistoryActivity";

    /**
     * Appended to by getMessageList and cleared on refresh; the adapter holds this same object, so
     * each change is followed by notifyDataSetChanged.
     */
    private List<UcmessageListData> mDatas = new ArrayList<>();
    private AdapterForList listAdapter;
    private ListView listView;
    private SpringView springView;

    private TabLayout shouchang_tab_layout;
    private ImageView common_back_iv;

    /**
     * Read by the adapter's getItemViewType; nothing in this class changes it from 1.
     */
    private int tabNum = 1;
    /**
     * Page number sent with the next request, starting at 1; getMessageList increments it after
     * each page that carries total_page and list, and refresh resets it to 1.
     */
    private int index = 1;
    /**
     * Page size sent with every messageList request.
     */
    private int page_size = 20;
    /**
     * False once the last page has loaded; getMessageList then does nothing until a refresh sets
     * it back to true.
     */
    private Boolean isMore = true;
    private TMUser tmUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pc_weidu_new);

        ((TextView) findViewById(R.id.title_tv)).setText("消息");
        tmUser = TMSharedPUtil.getTMUser(this);

        getMessageList();

        listView = findViewById(R.id.collection_list);
        listAdapter = new AdapterForList(this, mDatas);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // An empty URL makes the tap do nothing, which matches the row hiding its link.
                // Anything starting with "http", including "https", is kept as it is. A relative
                // URL is completed with BASE_URL, so "/msg/7" becomes BASE_URL + "/msg/7".
                String url = mDatas.get(position).getUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                if (!url.startsWith("http")) {
                    url = TMServerConfig.BASE_URL + url;
                }

                // The intent is built first but is used only when the URL is not marked as new JS;
                // otherwise gotoNewJS starts a different screen and the method returns.
                Intent intent = new Intent(PcWeiduNewActivity.this, UserCenterAdvActivity.class);
                intent.putExtra("launchAdvertisingLinksAndroid", url);
                intent.putExtra("launchAdvertisingTitleAndroid", "消息");
                if (isNewJS(url)) {
                    gotoNewJS(url);
                    return;
                }
                startActivity(intent);
            }
        });

        springView = findViewById(R.id.springview);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // The work is posted 100 ms later on a Handler; onFinishFreshAndLoad closes the
                // header before the new data arrives.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // 更新数据
                        springView.onFinishFreshAndLoad();
                        // Order matters: list and paging state are reset before fetching, and
                        // isMore must be true again or getMessageList returns without
                        // requesting.
                        mDatas.clear();
                        listAdapter.notifyDataSetChanged();
                        isMore = true;
                        index = 1;
                        getMessageList();
                    }

                }, 100);
            }

            @Override
            public void onLoadmore() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // 更新数据
                        springView.onFinishFreshAndLoad();
                        // Load more keeps mDatas and index, so the next page is appended; after
                        // the last page it does nothing because isMore is false.
                        getMessageList();
                    }
                }, 100);
            }
        });
        springView.setHeader(new DefaultHeader(this));
        springView.setFooter(new DefaultFooter(this));
    }


    private void gotoNewJS(String url) {
        String action = getPackageName() + ".find.normal";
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
        startActivity(intent);
    }

    private boolean isNewJS(String url) {
        // Each spelling is looked up separately because getValueByName matches case-sensitively;
        // either one equal to "1" is enough.
        String isNewJS = getValueByName(url, "isNewJS");
        String isnewjs = getValueByName(url, "isnewjs");
        return "1".equals(isNewJS) || "1".equals(isnewjs);
    }

    /**
     * Returns the value of the first &-separated pair that contains name, with "name=" removed, or
     * "" when no pair does. Example: "h/p?a=2&isNewJS=1" splits into "a=2" and "isNewJS=1", and
     * the lookup returns "1". Without a "?", indexOf gives -1 and substring(0) keeps the whole
     * URL, so the path is split as well.
     */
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

    @Override
    public void onClick(View view) {
        // The click is reported to AutoTrackerAgent before the base class handles it; here only
        // back_rl closes the screen.
        AutoTrackerAgent.onViewClick(view);
        super.onClick(view);

        if (view.getId() == R.id.back_rl) {
            finish();
        }
    }


    /**
     * Requests page index with page_size items and appends them. The callback sets isMore and
     * advances index only when data has both total_page and list.
     */
    private void getMessageList() {
        if (!isMore) {
            return;
        }

        TMLoginedUserAjaxModelImpl.getInstance(this).messageList(index, page_size, new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "onNext: " + response);
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                if (null != jsonObject && jsonObject.has("code")) {
                    int code = jsonObject.get("code").getAsInt();
                    if (200 == code) {
                        JsonObject dataObject = jsonObject.get("data").getAsJsonObject();

                        if (null != dataObject && dataObject.has("total_page") && dataObject.has("list")) {
                            // isMore turns false once the page just received is the last one. For
                            // example, with total_page 3 the request with index 3 sets isMore
                            // false and moves index to 4, so later load-more calls return early.
                            if (index >= dataObject.get("total_page").getAsInt()) {
                                isMore = false;
                            } else {
                                isMore = true;
                            }
                            index++;

                            JsonArray jsonArray = dataObject.get("list").getAsJsonArray();
                            if (null != jsonArray) {
                                for (JsonElement jsonElement : jsonArray) {
                                    UcmessageListData bean = gson.fromJson(jsonElement, UcmessageListData.class);
                                    mDatas.add(bean);
                                }
                                // The adapter reads mDatas directly, so this one notification
                                // shows the whole appended page.
                                listAdapter.notifyDataSetChanged();

                            }
                        }
                    } else if (501 == code) {
                        // Code 501 shows an expired-login toast, clears the stored user, posts
                        // ModifyMemberSuccessEvent on the default EventBus and starts
                        // UserCenterActivity; this activity is not finished.
                        Toast.makeText(PcWeiduNewActivity.this, "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
                        TMSharedPUtil.clearTMUser(PcWeiduNewActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());

                        startActivity(new Intent(PcWeiduNewActivity.this, UserCenterActivity.class));
                    } else {
                        // Any other code shows the server's msg text.
                        Toast.makeText(PcWeiduNewActivity.this, jsonObject.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A response that does not parse to an object with a code field is reported
                    // the same way as a network error.
                    Toast.makeText(PcWeiduNewActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(PcWeiduNewActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Object tag, Throwable cause) {
                Toast.makeText(PcWeiduNewActivity.this, "请求取消", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    protected void initTheme() {
        super.initTheme();

        RelativeLayout header = findViewById(R.id.base_header_rl);

    }

    /**
     * 展示postion适配器
     */
    private class AdapterForList extends BaseAdapter {

        private ImageView img_icon_video;
        private Context context = null;
        /**
         * The same list object as mDatas, handed over in onCreate, so the activity's changes
         * appear on the next notifyDataSetChanged.
         */
        private List<UcmessageListData> results;

        public AdapterForList(Context context, List<UcmessageListData> results) {
            this.context = context;
            this.results = results;

        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on tabNum, so all rows share one type at a time.
            if (1 == tabNum) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        @SuppressLint("SetTextI18n")
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Each call inflates a new row from content_pc_weidu_new and fills it from results at
            // this position.
            View messageView = LayoutInflater.from(context).inflate(R.layout.content_pc_weidu_new, parent, false);

            final TextView title = messageView.findViewById(R.id.title);
            ImageView logo = messageView.findViewById(R.id.iv_logo_message);
            logo.setImageResource(TMConstant.logo);
            final TextView push_time = messageView.findViewById(R.id.push_time);
            final TextView content = messageView.findViewById(R.id.content);
            final TextView url = messageView.findViewById(R.id.url);

            title.setText(results.get(position).getTitle());
            push_time.setText(results.get(position).getPush_time());
            content.setText(results.get(position).getContent());
            url.setText("查看详情>>");
            // The link text is shown only when the item has a URL, the same case in which tapping
            // the row opens something.
            if (TextUtils.isEmpty(results.get(position).getUrl())) {
                url.setVisibility(View.GONE);
            } else {
                url.setVisibility(View.VISIBLE);
            }

            return messageView;
        }

        public void add(UcmessageListData object) {
            // Creates a list when none is held, then appends and refreshes.
            if (results == null) {
                results = new ArrayList<UcmessageListData>();
            }
            results.add(object);
            notifyDataSetChanged();
        }

        /**
         * Empties the held list, which is also mDatas, and refreshes the ListView.
         */
        public void clear() {
            if (results != null) {
                results.clear();
            }
            notifyDataSetChanged();
        }
    }

}
