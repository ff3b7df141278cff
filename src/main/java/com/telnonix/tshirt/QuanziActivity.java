/*
 * A refreshing list of shared posts loaded from "/qz/share/applist". Each row binds JSON fields to
 * views through annotations, and preInject handles the image strip, the date and the like button
 * itself. Pressing the like button posts to "/qz/share/like", and the local QuanziStore, the row's
 * "scno" count and the icon change only after the server returns success. The action bar's right
 * button opens FenXiangDetailActivity.
 */
package com.telnonix.tshirt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnonix.ants.impl.display.RoundBitmap;
import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.response.Record;
import com.telnonix.app.activity.TelnonixRefreshListActivity;
import com.telnonix.app.activity.MapEntityView;
import com.telnonix.app.annotation.Gum;
import com.telnonix.app.annotation.Image;
import com.telnonix.app.util.CommonUtils;
import com.telnonix.tshirt.quanzi.FenXiangDetailActivity;
import com.telnonix.tshirt.quanzi.ViewerActivity;
import com.telnonix.tshirt.store.QuanziStore;

import org.nutz.lang.Strings;

public class QuanziActivity extends TelnonixRefreshListActivity {
    /**
     * Holds the ids this user has liked. btnStatus reads it, and only dispatch changes it, after a
     * successful post.
     */
    QuanziStore quanziStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar.setTitle("");
        actionBar.getLeft().setVisibility(View.INVISIBLE);
        actionBar.getRight().setVisibility(View.VISIBLE);
        actionBar.getRight().setImageResource(R.drawable.icon_add);
        actionBar.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(FenXiangDetailActivity.class);
            }
        });
        quanziStore = QuanziStore.init(this);
    }

    @Override
    public void config() {
        this.listAction = "/qz/share/applist";

    }

    @Override
    public MapEntityView bronItemView() {
        return new MapEntityView(this, R.layout.cell_quanzi, this) {
            @Gum(resId = R.id.imageView1, jsonField = "portrait")
            @Image(anim = R.anim.telnonix_rolate_45, display = RoundBitmap.class)
            public ImageView imageView;
            @Gum(resId = R.id.textView1, jsonField = "user_name")
            public TextView username;
            @Gum(resId = R.id.textView2, jsonField = "scno")
            public TextView like;
            @Gum(resId = R.id.textView3, jsonField = "in_date")
            public TextView date;
            @Gum(resId = R.id.imageButton1, jsonField = "id")
            public ImageButton imageButton;
            @Gum(resId = R.id.textView4, jsonField = "content")
            public TextView content;
            // "imgs" is a comma-separated list of image paths. imageView2 to imageView4 have no
            // JSON field, so they are filled only from this list inside preInject.
            @Gum(resId = R.id.linearLayout1, jsonField = "imgs")
            public LinearLayout linearLayout;
            @Gum(resId = R.id.imageView2)
            public ImageView imageView2;
            @Gum(resId = R.id.imageView3)
            public ImageView imageView3;
            @Gum(resId = R.id.imageView4)
            public ImageView imageView4;

            @Override
            public void onBinded(View bindView) {
                super.onBinded(bindView);
                // Only the ImageButton gets this row as its click listener here. The image strip
                // registers itself in preInject.
                if (bindView instanceof ImageButton)
                    bindView.setOnClickListener(this);
            }

            @Override
            public boolean preInject(View view, String value) {
                boolean handle = false;
                if (view == linearLayout) {
                    if (Strings.isBlank(value))
                        linearLayout.setVisibility(View.GONE);
                    else {
                        linearLayout.setVisibility(View.VISIBLE);
                        // All three slots are cleared before loading, so slots beyond the number
                        // of paths show nothing rather than an earlier image.
                        imageView2.setImageDrawable(null);
                        imageView3.setImageDrawable(null);
                        imageView4.setImageDrawable(null);
                        String[] paths = value.split(",");
                        ImageView[] imageViews = { imageView2, imageView3, imageView4 };
                        // Both bounds apply: "a,b,c,d" fills all three views and drops "d", while
                        // "a" fills only imageView2.
                        for (int i = 0; i < paths.length && i < imageViews.length; i++) {
                            QuanziActivity.this.iBitmap.display(imageViews[i], paths[i]);
                        }
                    }
                    // The listener is attached whether or not the strip is shown.
                    linearLayout.setOnClickListener(this);
                } else  if (view == date) {
                    date.setText(CommonUtils.eazyTime(value));
                } else if (view == imageButton) {
                    // The button is bound to the post "id", and its value is used only to pick the
                    // icon.
                    btnStatus(value);
                } else
                    handle = true;
                return handle;
            }

            private void btnStatus(String ids) {
                if (quanziStore.isStore(ids)) {
                    imageButton.setImageResource(R.drawable.shoucang2);
                } else {
                    imageButton.setImageResource(R.drawable.shoucang1);
                }
            }

            @Override
            public void onClick(final View v) {
                if (v == linearLayout) {
                    Intent intent=new Intent();
                    intent.setClass(QuanziActivity.this, ViewerActivity.class);
                    // The raw comma-separated "imgs" string is passed under the key
                    // "displau_urls", spelled as it stands. The receiving activity must read the
                    // same key.
                    intent.putExtra("displau_urls", getData().getString("imgs"));
                    QuanziActivity.this.startActivity(intent);
                } else if (v == imageButton) {
                    final String ids = getData().getString("id");
                    // The stored state is captured before the request, so the flag sent ("N" to
                    // unlike, "Y" to like) and the later dispatch act on the same state.
                    final boolean stored = quanziStore.isStore(ids);
                    String flag = "";
                    if (stored) {
                        flag = "N";
                    } else {
                        flag = "Y";
                    }
                    AntsParams params = new AntsParams();
                    params.put("id", ids);
                    params.put("flag", flag);
                    QuanziActivity.this.iData.post("/qz/share/like", params, new RecordResponse(QuanziActivity.this) {
                        @Override
                        public void onSuccess(String action, Record t) {
                            // The change is applied only when the code is SUCCESS (1). prePost
                            // reports a 400 through onFailure, and any other code is ignored.
                            if (prePost(action, t) == SUCCESS) {
                                dispatch(stored, ids);
                            }

                        }

                    });
                }
            }

            // Example: "scno" is 5 and the id is not stored. The id is stored, the count becomes
            // 6, and 6 is written back into the row data so a later rebind shows the same number.
            private void dispatch(boolean stored, String ids) {
                int count = getData().getInt("scno");
                if (stored) {
                    quanziStore.unStore(ids);
                    count--;
                } else {
                    quanziStore.store(ids);
                    count++;
                }
                getData().put("scno", count);
                like.setText(count + "");
                btnStatus(ids);

            }
        };
    }
}
