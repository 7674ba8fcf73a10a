/*
 * Shows a login, settings or bookmark row from the icon and title resources on its DrawerItem,
 * plus a selection indicator, and reports taps on the whole row to the listener.
 */
package com.privevex.hwzreader.drawer.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privevex.hwzreader.R;
import com.privevex.hwzreader.drawer.adapter.DrawerItem;
import com.privevex.hwzreader.drawer.adapter.DrawerListener;

public class MenuViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    private DrawerListener listener;

    private ImageView icon;
    private TextView label;
    private View selectedIndicator;

    public MenuViewHolder(DrawerListener listener, View itemView) {
        super(itemView);

        this.listener = listener;
        this.icon = (ImageView) itemView.findViewById(R.id.icon);
        this.label = (TextView) itemView.findViewById(R.id.label);
        this.selectedIndicator = itemView.findViewById(R.id.selected);

        itemView.setOnClickListener(this);
    }

    /**
     * getTitleRes is a string resource id, so setText loads the localized string; when unselected
     * the indicator is hidden with GONE.
     */
    public void bind(DrawerItem drawerItem, boolean selected) {
        icon.setImageResource(drawerItem.getIconRes());
        label.setText(drawerItem.getTitleRes());
        selectedIndicator.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick(getAdapterPosition());
    }

}
