/*
 * A waterfall grid of products from "/sp/sc/applist", each cell showing a name, a "￥"-prefixed
 * price and an image. The action bar's right text button fetches categories from
 * "/sys/param/list?category=fz.lm" and shows a chooser. Choosing a category sets or removes the
 * "fzlm" list parameter and reloads the list. Tapping a cell opens SpDetailActivity with that
 * product's id.
 */
package com.telnonix.tshirt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnonix.ants.response.Record;
import com.telnonix.app.activity.TelnonixWaterfallActivity;
import com.telnonix.app.activity.MapEntityView;
import com.telnonix.app.annotation.Gum;
import com.telnonix.tshirt.shangcheng.SpDetailActivity;
import com.telnonix.widget.waterfall.internal.PLA_AdapterView;

import java.util.List;

public class ShangchengActivity extends TelnonixWaterfallActivity {

    @Override
    public void onClick(View v) {
        // Super runs first, so the base class still handles its own views before the category
        // case.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.right:
            // Categories are fetched on every tap. This RecordResponse has no ProgressAble, so it
            // shows no progress or tip, and onSuccess reads "rows" directly without going through
            // pre.
            iData.get("/sys/param/list?category=fz.lm", new RecordResponse() {
                @Override
                public void onSuccess(String action, Record t) {
                   final List<Record> fzlm = t.getRecordList("rows");
                    // The array is one longer than the rows: index 0 is "全部" and index i maps to
                    // fzlm[i-1]. With 3 rows there are 4 items, and position 2 selects
                    // fzlm.get(1).
                    String [] items=new String[fzlm.size()+1];
                    items[0]="全部";
                    for (int i = 1; i < items.length; i++) {
                        items[i]=fzlm.get(i-1).getString("label");
                    }
                    choice("服装分类", items, new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if(position==0)
                            {
                                // "全部" removes the filter instead of sending an empty value.
                                listParams.remove("fzlm");
                            }
                            else
                            {
                                listParams.put("fzlm", fzlm.get(position-1).get("value"));
                            }
                            // This runs after listParams changes, so the next listAsk request
                            // carries the chosen filter.
                            reset();
                            listAsk();
                        }
                    });
                }

            });
            break;
        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setTitle("全部");
        actionBar.getLeft().setVisibility(View.INVISIBLE);
        Button b = actionBar.rightTextAction("服装分类");
        // Clicks go to onClick above, which acts only on a view whose id is R.id.right.
        b.setOnClickListener(this);

    }

    @Override
    public void config() {
        this.listAction = "/sp/sc/applist";
    }

    @Override
    public MapEntityView bronItemView() {
        return new MapEntityView(this, R.layout.cell_shangping, this) {
            @Gum(resId = R.id.textView1, jsonField = "name")
            TextView name;
            @Gum(resId = R.id.textView2, jsonField = "price", format = "￥%s")
            TextView price;
            @Gum(resId = R.id.imageView1, jsonField = "image")
            ImageView imageView;

            // Left empty: cell taps are handled by onItemClick, not here.
            @Override
            public void onClick(View v) {

            }

        };

    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        // The id is read as an int from the tapped row's record and sent as the int extra "id".
        int ids = listAdapter.getItem(position).getInt("id");
        Intent intent = new Intent(ShangchengActivity.this, SpDetailActivity.class);
        intent.putExtra("id",ids);
        startActivity(intent);
    }

}
