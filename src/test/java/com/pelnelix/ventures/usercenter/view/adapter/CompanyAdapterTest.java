/*
 * Tests that `CompanyAdapter` shows each row's `unit_name`, appends rows added later, and passes
 * the tapped row's own object to the click listener.
 */
package com.pelnelix.ventures.usercenter.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnelix.ventures.usercenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class CompanyAdapterTest {

    /** J16: rows show unit_name, added rows follow, and a tap reports the row's object. */
    @Test
    public void rowShowsUnitNameAndReportsItsObject() {
        Context context = RuntimeEnvironment.getApplication();
        List<JsonObject> clicked = new ArrayList<>();
        // The listener collects tapped objects into `clicked`.
        CompanyAdapter adapter = new CompanyAdapter(context, clicked::add);
        adapter.setData(new ArrayList<>(Collections.singletonList(company("一号公司"))));
        JsonObject second = company("二号公司");
        adapter.addData(Collections.singletonList(second));
        // One row from `setData` plus one from `addData` gives 2.
        assertEquals(2, adapter.getItemCount());

        // A bare `FrameLayout` serves as the parent for inflating. View type 0 is passed as is.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("二号公司", ((TextView) holder.itemView.findViewById(R.id.poi_name)).getText().toString());
        holder.itemView.findViewById(R.id.rlPoiSearch).performClick();
        assertEquals(1, clicked.size());
        // `assertSame` checks the listener got the same object that was added, not an equal copy.
        assertSame(second, clicked.get(0));
    }

    /**
     * Builds a row object with only the `unit_name` field the row displays.
     */
    private static JsonObject company(String name) {
        JsonObject object = new JsonObject();
        object.addProperty("unit_name", name);
        return object;
    }
}
