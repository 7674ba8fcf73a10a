/*
 * Holds the footer row shown after the thread list, which shows either a progress indicator or an
 * end label, never both at once.
 */
package com.privevex.hwzreader.forum;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.privevex.hwzreader.R;

public class EndViewHolder extends RecyclerView.ViewHolder {
    private View progress;
    private View endLabel;

    public EndViewHolder(View itemView) {
        super(itemView);
        progress = itemView.findViewById(R.id.progress);
        endLabel = itemView.findViewById(R.id.end_label);
    }

    /**
     * True shows progress and hides the label; false does the reverse.
     */
    public void setLoading(boolean loading) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        endLabel.setVisibility(loading ? View.GONE : View.VISIBLE);
    }
}
