// Stand-in for rentara's viewlibrary (not served): draws a MyHeadBean, the photo beside the name
// and one line for each detail.
package com.rentara.viewlibrary.view.customcell;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.shanlin.library.sltableview.SLTableViewCell;

public class MyHeadCell extends SLTableViewCell {
    private final ImageView photo;
    private final TextView name;
    private final TextView details;

    public MyHeadCell(Context context) {
        super(new LinearLayout(context));
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        LinearLayout root = (LinearLayout) itemView;
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);
        photo = new ImageView(context);
        root.addView(photo, new LinearLayout.LayoutParams(pad * 5, pad * 5));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        name = new TextView(context);
        name.setTextSize(18);
        name.setTextColor(0xFF212121);
        details = new TextView(context);
        details.setTextColor(0xFF616161);
        texts.addView(name);
        texts.addView(details);
        root.addView(texts);
    }

    public void bind(MyHeadBean bean) {
        if (TextUtils.isEmpty(bean.getPhoto())) {
            photo.setImageResource(bean.getDefault_photo());
        } else {
            photo.setImageURI(Uri.parse(bean.getPhoto()));
        }
        name.setText(bean.getName());
        StringBuilder text = new StringBuilder();
        if (bean.getStrings() != null) {
            for (String line : bean.getStrings()) {
                if (!TextUtils.isEmpty(line)) {
                    text.append(text.length() == 0 ? "" : "\n").append(line);
                }
            }
        }
        details.setText(text);
    }
}
