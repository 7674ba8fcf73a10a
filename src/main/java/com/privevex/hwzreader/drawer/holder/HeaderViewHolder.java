/*
 * Shows the drawer's title row; only its change-forum view, not the whole row, reports clicks,
 * passing the header's adapter position to the listener.
 */
package com.privevex.hwzreader.drawer.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.privevex.hwzreader.R;
import com.privevex.hwzreader.drawer.adapter.DrawerListener;

public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private DrawerListener listener;

    private TextView label;

    public HeaderViewHolder(DrawerListener listener, View itemView) {
        super(itemView);

        this.listener = listener;
        this.label = (TextView) itemView.findViewById(R.id.forum_label);
        itemView.findViewById(R.id.change_forum).setOnClickListener(this);
    }

    /**
     * Called on every bind with the same fixed title from DrawerAdapter.
     */
    public void setTitle(String title) {
        label.setText(title);
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick(getAdapterPosition());
    }

}
