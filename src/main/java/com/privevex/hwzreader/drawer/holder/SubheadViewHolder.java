/*
 * Shows a category heading above its forums; it has no listener, so subheads are not clickable.
 */
package com.privevex.hwzreader.drawer.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.privevex.hwzreader.R;
import com.privevex.hwzreader.drawer.adapter.DrawerItem;

public class SubheadViewHolder extends RecyclerView.ViewHolder {

    private TextView label;

    public SubheadViewHolder(View itemView) {
        super(itemView);
        this.label = (TextView) itemView.findViewById(R.id.label);
    }

    /**
     * drawerItem must be a SUBHEAD item carrying a Category, whose name becomes the label.
     */
    public void bind(DrawerItem drawerItem) {
        label.setText(drawerItem.getCategory().name);
    }

}
