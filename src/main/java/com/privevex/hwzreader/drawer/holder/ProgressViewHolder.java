/*
 * Holder for the loading row: it binds no data and takes no clicks.
 */
package com.privevex.hwzreader.drawer.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ProgressViewHolder extends RecyclerView.ViewHolder {

    public ProgressViewHolder(View itemView) {
        super(itemView);
    }

}
