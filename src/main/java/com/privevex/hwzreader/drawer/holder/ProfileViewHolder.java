/*
 * Shows the signed-in user's nickname, rank and avatar in the drawer's profile slot; only the
 * logout view reports clicks, passing the profile row's position to the listener.
 */
package com.privevex.hwzreader.drawer.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privevex.hwzreader.R;
import com.privevex.hwzreader.drawer.adapter.DrawerListener;
import com.squareup.picasso.Picasso;

public class ProfileViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    private DrawerListener listener;

    private ImageView avatar;
    private TextView nickname;
    private TextView rank;

    public ProfileViewHolder(DrawerListener listener, View itemView) {
        super(itemView);

        this.listener = listener;
        this.avatar = (ImageView) itemView.findViewById(R.id.avatar);
        this.nickname = (TextView) itemView.findViewById(R.id.nickname);
        this.rank = (TextView) itemView.findViewById(R.id.rank);

        itemView.findViewById(R.id.logout).setOnClickListener(this);
    }

    public void bind(String nicknameText, String rankText, String avatarUrl) {
        nickname.setText(nicknameText);
        rank.setText(rankText);
        // Picasso fetches the image asynchronously and sets it on the avatar view once it has
        // loaded.
        Picasso.get().load(avatarUrl)
                .into(avatar);
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick(getAdapterPosition());
    }

}
