/*
 * Holds the last row of the post list, which shows either a progress indicator or a tap area.
 * Tapping the area forwards to the retry listener.
 */
package com.privevex.hwzreader.post.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.privevex.hwzreader.R;

public class EndViewHolder extends RecyclerView.ViewHolder {

    private View progressView;
    private View tapContainer;

    public EndViewHolder(View itemView, final OnRetryListener retryListener) {
        super(itemView);
        progressView = itemView.findViewById(R.id.progress);
        tapContainer = itemView.findViewById(R.id.tap_container);

        tapContainer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                retryListener.onRetry();
            }
        });
    }

    /**
     * Exactly one of the two views is visible. The hidden one uses GONE, not INVISIBLE, so it
     * takes no space in the row.
     */
    public void setLoading(boolean loading) {
        tapContainer.setVisibility(loading ? View.GONE : View.VISIBLE);
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public interface OnRetryListener {
        void onRetry();
    }
}
