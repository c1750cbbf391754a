/*
 * Lists company search results, one row per JsonObject showing its unit_name, and reports a tapped
 * row's JsonObject to the ItemListener.Company passed to the constructor. setData replaces the
 * list and addData appends to it; each calls notifyDataSetChanged, so every row is rebound.
 */
package com.pelnelix.ventures.usercenter.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sobey.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.inf.ItemListener;

import java.util.ArrayList;
import java.util.List;

public class CompanyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<JsonObject> listData = new ArrayList<>();
    private Gson gson = new Gson();

    public CompanyAdapter(Context context, ItemListener.Company click) {
        this.itemListener = click;
        this.mContext = context;
    }

    /**
     * Keeps the caller's list object itself, so a later addData appends into that same list.
     */
    public void setData(List<JsonObject> arrays) {
        listData = arrays;
        notifyDataSetChanged();
    }

    public void addData(List<JsonObject> arrays) {
        listData.addAll(arrays);
        notifyDataSetChanged();
    }

    private ItemListener.Company itemListener;
    private Context mContext;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_company_search, parent, false);
        return new ViewHolder(view, itemListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        JsonObject bean = listData.get(position);
        ((ViewHolder) holder).bind(bean);
    }

    /**
     * Payloads are ignored, and every partial update rebinds the whole row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list passed to setData counts as empty.
        return listData != null ? listData.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // One row type for all items, matching the single layout inflated below.
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView poi_name;
        private RelativeLayout rlPoiSearch;
        private ItemListener.Company itemClick;

        ViewHolder(View itemView, ItemListener.Company click) {
            super(itemView);
            poi_name = itemView.findViewById(R.id.poi_name);
            rlPoiSearch = itemView.findViewById(R.id.rlPoiSearch);
            itemClick = click;
        }

        @SuppressLint("SetTextI18n")
        void bind(JsonObject bean) {
            StringBuilder sb = new StringBuilder();
            // Each object needs a unit_name value; an empty name leaves the row text empty.
            String poiName = bean.get("unit_name").getAsString();
            if (!TextUtils.isEmpty(poiName)) {
                sb.append(poiName);
            }
            poi_name.setText(sb);
            // The listener is set again on each bind, so a recycled row reports the object it
            // currently shows.
            rlPoiSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    itemListener.clickCom(bean);
                }
            });
        }
    }
}
