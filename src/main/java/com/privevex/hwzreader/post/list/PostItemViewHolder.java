/*
 * Renders one post into a recycled row: avatar and author details, number and date, and a body
 * built as a stack of child views from the post's mixed content list. Each bind cancels GIF
 * requests tagged with the previous post's id, clears the body and rebuilds it. addContents
 * dispatches each content item by type, and quotes recurse back into it for nested content. A
 * popup menu offers quote, plus edit for the logged-in user's own posts, and passes the bound post
 * to the PostItemListener. Login state and user id are read from default shared preferences once,
 * when the holder is constructed.
 */
package com.privevex.hwzreader.post.list;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.privevex.hwzreader.AppConfig;
import com.privevex.hwzreader.R;
import com.privevex.hwzreader.parser.a.Post;
import com.privevex.hwzreader.parser.a.Preference;
import com.privevex.hwzreader.parser.a.Result;
import com.privevex.hwzreader.parser.a.VideoItem;
import com.privevex.hwzreader.post.image.GifRequest;
import com.privevex.hwzreader.post.image.PostGifView;
import com.privevex.hwzreader.post.image.PostImageView;
import com.privevex.hwzreader.post.image.RequestQueueManager;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.List;

public class PostItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView rankView;
    private TextView joinDateView;
    private TextView postCountView;
    private LinearLayout bodyContainer;
    private TextView numberView;
    private TextView postDateView;
    private ImageButton contextualButton;

    private Context context;
    private PostItemListener listener;
    /**
     * Tag of the GIF requests queued for the current post; bind sets it to the post id.
     */
    private Object postKey;

    private PopupMenu contextMenu;
    private boolean loggedIn;
    /**
     * Read only when loggedIn is true; stays null otherwise.
     */
    private String currentUserId;
    private Post post;

    public PostItemViewHolder(View itemView, Context context, PostItemListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;

        bindViews();
        setupContextMenu();
    }

    private void bindViews() {
        avatarView = (ImageView) itemView.findViewById(R.id.avatar);
        nicknameView = (TextView) itemView.findViewById(R.id.nickname);
        rankView = (TextView) itemView.findViewById(R.id.rank);
        joinDateView = (TextView) itemView.findViewById(R.id.join_date);
        postCountView = (TextView) itemView.findViewById(R.id.post_count);
        numberView = (TextView) itemView.findViewById(R.id.number);
        contextualButton = (ImageButton) itemView.findViewById(R.id.contextual);
        bodyContainer = (LinearLayout) itemView.findViewById(R.id.body_container);
        postDateView = (TextView) itemView.findViewById(R.id.post_date);
    }

    private void setupContextMenu() {
        // The menu is anchored to the contextual button and reused across binds; only the edit
        // item's visibility changes per post.
        contextMenu = new PopupMenu(context, contextualButton);
        contextMenu.getMenuInflater().inflate(R.menu.post_contextual, contextMenu.getMenu());
        contextMenu.setOnMenuItemClickListener(this);

        contextualButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                contextMenu.show();
            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once here, so this holder keeps the login state it was built with for every later
        // bind.
        loggedIn = prefs.getBoolean(AppConfig.PrefKey.LOGGED_IN_V2.name(), false);
        if (loggedIn) {
            currentUserId = prefs.getString(AppConfig.PrefKey.USER_ID.toString(), null);
        }
    }

    public void bind(Post post, boolean highlight) {
        if (postKey != null) {
            // Drops the GIF loads of the post this holder showed before, so a recycled holder
            // stops fetching for views it is about to remove.
            RequestQueueManager.getInstance(context).cancelAllByTag(postKey);
        }
        // The body views are rebuilt from the contents on every bind.
        bodyContainer.removeAllViews();

        this.post = post;
        // Set before addContents, because createImageView tags new requests with postKey and reads
        // post.imageUrls.
        postKey = post.id;

        bindUser(post);
        bindEditAccess(post);
        addContents(post.contents, bodyContainer);

        if (highlight) flashBackground();
    }

    private void bindUser(Post post) {
        if (TextUtils.isEmpty(post.author.avatarUrl)) {
            // Posts without an avatar URL load a bundled placeholder, so a recycled row does not
            // keep the previous author's picture.
            Picasso.get().load(R.drawable.empty_profile).centerCrop().fit().into(avatarView);
        } else {
            Picasso.get().load(post.author.avatarUrl).centerCrop().fit().into(avatarView);
        }
        nicknameView.setText(post.author.name);
        rankView.setText(post.author.title);
        joinDateView.setText("Join Date: " + post.author.joinDate);
        // Formats with the default locale's grouping, for example 12345 as 12,345 in English
        // locales.
        postCountView.setText("Posts: " + NumberFormat.getIntegerInstance().format(post.author.postCount));
        postDateView.setText(post.date);
        numberView.setText("#" + post.number);
    }

    private void bindEditAccess(Post post) {
        // Logged-out users get no menu button at all.
        contextualButton.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        if (loggedIn) {
            String profileUrl = post.author.profileUrl;
            String prefix = AppConfig.INSTANCE.getBaseUrl() + "users/";
            // The user id is the text between the prefix and the final character. Example: prefix
            // + "123/" gives "123". profileUrl must start with the prefix and be longer than it,
            // or substring throws.
            String userId = profileUrl.substring(prefix.length(), profileUrl.length() - 1);
            // Edit is shown only when the author's id equals the stored current user id.
            boolean isUserPost = currentUserId.equals(userId);
            contextMenu.getMenu().findItem(R.id.action_edit).setVisible(isUserPost);
        }
    }

    private void flashBackground() {
        // Highlight reference post
        int highlightColor = context.getResources().getColor(R.color.accent_fallback_1);
        int normalColor = context.getResources().getColor(R.color.window_background);
        ValueAnimator colorAnimator = ObjectAnimator.ofInt(itemView,
                "backgroundColor", normalColor, highlightColor).setDuration(500L);
        // ArgbEvaluator blends each colour channel separately; plain int interpolation would pass
        // through unrelated colours.
        colorAnimator.setEvaluator(new ArgbEvaluator());
        colorAnimator.setInterpolator(new AccelerateInterpolator(4.0f));

        ValueAnimator revertAnimator = ObjectAnimator.ofInt(itemView, "backgroundColor",
                highlightColor, normalColor).setDuration(1000L);
        revertAnimator.setEvaluator(new ArgbEvaluator());
        revertAnimator.setInterpolator(new DecelerateInterpolator(4.0f));

        AnimatorSet animatorSet = new AnimatorSet();
        // Played in sequence: 500 ms accelerating into the highlight, then 1000 ms decelerating
        // back to the window background.
        animatorSet.playSequentially(colorAnimator, revertAnimator);
        animatorSet.start();
    }

    private View createHtmlView(ViewGroup parent, String html) {
        TextView htmlView = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.post_item_html, parent, false);
        htmlView.setTextIsSelectable(true);
        // Selectable text plus LinkMovementMethod lets users copy text and tap links inside the
        // HTML.
        htmlView.setMovementMethod(LinkMovementMethod.getInstance());
        htmlView.setText(Html.fromHtml(html));

        return htmlView;
    }

    private View createImageView(Preference image) {
        View view;
        // Any src containing ".gif", in any case, goes through the request queue. Its request is
        // tagged with postKey so the next bind can cancel it.
        if (image.src.toLowerCase().contains(".gif")) {
            // Is gif
            PostGifView gifView = new PostGifView(context, image, post.imageUrls);
            GifRequest request = new GifRequest(Request.Method.GET, image.src, gifView, gifView);
            request.setTag(postKey);
            RequestQueueManager.getInstance(context).addRequest(request);
            view = gifView;
        } else {
            // Not gif
            PostImageView imageView = new PostImageView(context, image, post.imageUrls);
            Rect imgDimens = AppConfig.INSTANCE.getImageBounds();
            // Resizing to the configured bounds with centerInside scales the image to fit without
            // cropping.
            Picasso.get().load(image.src)
                    .resize(imgDimens.width(), imgDimens.height())
                    .centerInside()
                    .into(imageView);
            view = imageView;
        }
        return view;
    }

    private View createVideoView(ViewGroup parent, final VideoItem video) {
        View videoView = LayoutInflater.from(context).inflate(R.layout.post_item_youtube, parent, false);
        TextView title = (TextView) videoView.findViewById(R.id.title);
        title.setText(video.snippet.getTitle());

        Rect imgDimens = AppConfig.INSTANCE.getImageBounds();
        // The thumbnail uses the snippet's high-resolution URL and is sized like post images.
        Picasso.get().load(video.snippet.getThumbnails().getHigh().getUrl())
                .resize(imgDimens.width(), imgDimens.height())
                .centerInside()
                .into((ImageView) videoView.findViewById(R.id.thumbnail));

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent videoIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("vnd.youtube:" + video.getVideoId()));
                videoIntent.putExtra("VIDEO_ID", video.getVideoId());
                context.startActivity(videoIntent);
            }
        });

        return videoView;
    }

    private View createQuoteView(ViewGroup parent, Result quote) {
        LinearLayout quoteView = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.post_item_quote, parent, false);
        // Quote contents go through addContents again, so quotes inside quotes render as nested
        // layouts.
        addContents(quote.contents, quoteView);
        return quoteView;
    }

    private void addContents(List<Object> items, LinearLayout parent) {
        View child;
        // Children are added in list order; items of any other type produce no view and are
        // skipped.
        for (Object item : items) {
            if (item instanceof String) {
                String html = (String) item;
                child = createHtmlView(parent, html);
            } else if (item instanceof Preference) {
                Preference image = (Preference) item;
                child = createImageView(image);
            } else if (item instanceof VideoItem) {
                VideoItem video = (VideoItem) item;
                child = createVideoView(parent, video);
            } else if (item instanceof Result) {
                Result quote = (Result) item;
                child = createQuoteView(parent, quote);
            } else {
                child = null;
            }
            if (child != null) {
                parent.addView(child);
            }
        }
    }

    @Override public boolean onMenuItemClick(MenuItem item) {
        // Returning true marks the click as handled; any other id falls through as unhandled.
        switch (item.getItemId()) {
            case R.id.action_edit:
                listener.onEdit(post);
                return true;
            case R.id.action_quote:
                listener.onQuote(post);
                return true;
            default:
                return false;
        }
    }

    public interface PostItemListener {
        void onEdit(Post post);
        void onQuote(Post post);
    }
}
