/*
 * Sends replies from the thread screen's reply box, either directly or after editing in
 * ReplyActivity, and reports the outcome to registered ReplyListeners. The constructor wires the
 * send and advanced buttons and reads the logged-in preference once; onPageLoaded then records the
 * id used for posting and shows the reply box. submit clears the box and starts a ReplyPostTask,
 * whose callbacks dismiss the blocking dialog. The submitting flag prevents a second post while
 * one is running.
 */
package com.privevex.hwzreader.post.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.privevex.hwzreader.AppConfig;
import com.privevex.hwzreader.R;
import com.privevex.hwzreader.ReplyActivity;
import com.privevex.hwzreader.parser.a.Post;
import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.post.SignatureHelper;
import com.privevex.hwzreader.post.reply.EditableParcelable;
import com.privevex.hwzreader.post.reply.ReplyPostTask;
import com.privevex.hwzreader.utils.span.ImgSpanHelper;
import com.privevex.hwzreader.utils.span.ReplyQuoteSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sends quick and advanced replies to the thread and notifies listeners of the outcome. The reply
 * box is only shown to logged-in users once the first page is loaded.
 */
public class ReplyController implements PageLoader.PageLoadListener,
    ReplyPostTask.ReplyListener {
  private Activity activity;
  private boolean submitting;
  private boolean loggedIn;

  private ReplyPostTask replyTask;
  private String title;
  private String forumUrl;
  /**
   * Stays 0 until a page is loaded for a logged-in user; submit passes it to ReplyPostTask as it
   * stands.
   */
  private long threadId;
  private EditText replyInput;
  private ProgressDialog progressDialog;
  private List<ReplyPostTask.ReplyListener> listeners = new ArrayList<>();
  private Tracker tracker;
  private View replyContainer;

  public ReplyController(Activity activity, String forumUrl, String title, Tracker tracker) {
    this.activity = activity;
    this.forumUrl = forumUrl;
    this.title = title;
    this.tracker = tracker;

    progressDialog = new ProgressDialog(activity);
    progressDialog.setMessage(activity.getString(R.string.post_reply_progress));
    progressDialog.setIndeterminate(true);
    // Not cancelable, so the dialog stays up until a task callback or cancel dismisses it.
    progressDialog.setCancelable(false);

    replyInput = (EditText) activity.findViewById(R.id.reply_msg);
    replyContainer = activity.findViewById(R.id.reply_container);
    activity.findViewById(R.id.reply_advance).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openAdvancedReply();
      }
    });

    activity.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submit(true);
      }
    });

    SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    // Read only here, so a login change after construction is not seen by this instance.
    loggedIn = appPreferences.getBoolean(AppConfig.PrefKey.LOGGED_IN_V2.name(), false);
  }

  private void openAdvancedReply() {
    Intent intent = new Intent(activity, ReplyActivity.class);
    // The current box content, spans included, is passed along so the advanced editor starts from
    // it.
    intent.putExtra("EXTRA_EDITABLE",
        EditableParcelable.fromEditable(replyInput.getText()));
    intent.putExtra("EXTRA_TITLE", title);

    activity.startActivityForResult(intent, 9001);
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 9001 && resultCode == Activity.RESULT_OK) {
      EditableParcelable result = data.getParcelableExtra("EXTRA_EDITABLE");
      // The edited text replaces the box content; if EXTRA_SEND is set it is then posted as a
      // non-quick reply.
      result.applyToEditText(activity, replyInput);

      boolean shouldSend = data.getBooleanExtra("EXTRA_SEND", false);

      if (shouldSend) {
        submit(false);
      }
    }
  }

  private void submit(boolean quickReply) {
    // strip spaces and check if empty
    String replyBody = replyInput.getText().toString().trim();

    // Whitespace-only text counts as empty, so nothing is sent and no dialog appears.
    if (!submitting && !TextUtils.isEmpty(replyBody)) {
      progressDialog.show();
      submitting = true;

      // hide keyboard
      InputMethodManager imm = (InputMethodManager) activity.getSystemService(
          Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);

      // replyBody is trimmed, only on the string version
      EditableParcelable parcel = EditableParcelable.fromEditable(replyInput.getText());

      // The box is cleared before the task runs; on failure onNoResult puts back the text it is
      // given.
      replyInput.setText(null);

      replyTask = new ReplyPostTask(this, forumUrl, threadId,
          parcel, SignatureHelper.getSignatureBlock(activity));
      replyTask.execute();

      // The event is sent after the task starts, with the action naming which path sent the reply.
      tracker.send(new HitBuilders.EventBuilder()
          .setCategory("Post")
          .setAction(quickReply ? "Quick Reply" : "Reply")
          .setLabel(forumUrl)
          .setCustomDimension(4, forumUrl)
          .build());
    }
  }

  public void quotePost(Post post) {
    ReplyQuoteSpan quote = new ReplyQuoteSpan(post.author.name, post.id);
    quote.bind(activity);
    ImgSpanHelper.insertSpan(quote, replyInput);
  }

  public void addListeners(ReplyPostTask.ReplyListener... listeners) {
    this.listeners.addAll(Arrays.asList(listeners));
  }

  public void cancel() {
    if (replyTask != null) {
      replyTask.cancel(true);
    }

    // Dismissing also resets submitting, so a cancelled post does not block later sends.
    dismissProgress();
  }

  @Override
  public void onReplyPosted(ThreadItem postedThread) {
    for (ReplyPostTask.ReplyListener listener : listeners) {
      listener.onReplyPosted(postedThread);
    }

    dismissProgress();
  }

  @Override
  public void onNoResult(EditableParcelable text) {
    for (ReplyPostTask.ReplyListener listener : listeners) {
      listener.onNoResult(text);
    }

    dismissProgress();
    // The unsent text goes back into the box so the user can retry. onReplyPosted leaves the box
    // cleared.
    text.applyToEditText(activity, replyInput);
  }

  private void dismissProgress() {
    progressDialog.dismiss();
    submitting = false;
  }

  @Override
  public void onPageLoaded(ThreadItem loadedThread) {
    // ThreadId guaranteed to set only once, not on every load
    if (loggedIn && threadId == 0) {
      // The id is taken from the first post of the first page delivered after login.
      threadId = loadedThread.posts.get(0).id;
      replyContainer.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
    }

  }

  @Override
  public void onLoadCancelled() {}
}
