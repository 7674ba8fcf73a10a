/*
 * Shows one forum row with the forum's name and a selection indicator, and reports taps on the
 * whole row to the drawer listener.
 */
package com.privevex.hwzreader.drawer.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.privevex.hwzreader.R;
import com.privevex.hwzreader.drawer.adapter.DrawerItem;
import com.privevex.hwzreader.drawer.adapter.DrawerListener;

public class ForumViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    private DrawerListener listener;

    private TextView label;
    private View selectedIndicator;

    public ForumViewHolder(DrawerListener listener, View itemView) {
        super(itemView);

        this.listener = listener;
        this.label = (TextView) itemView.findViewById(R.id.label);
        this.selectedIndicator = itemView.findViewById(R.id.selected);

        itemView.setOnClickListener(this);
    }

    /**
     * drawerItem must carry a Forum; when not selected the indicator is GONE, so it takes no
     * space.
     */
    public void bind(DrawerItem drawerItem, boolean selected) {
        label.setText(drawerItem.getForum().name);
        selectedIndicator.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time rather than stored at bind, so it follows later
        // moves.
        listener.onItemClick(getAdapterPosition());
    }

}
