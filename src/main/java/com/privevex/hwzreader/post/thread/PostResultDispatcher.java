/*
 * Forwards a thread returned by an activity started with request code 9002 to each registered
 * PostResultListener; other request codes and results other than RESULT_OK are ignored, so every
 * activity result can be passed in.
 */
package com.privevex.hwzreader.post.thread;

import android.app.Activity;
import android.content.Intent;

import com.privevex.hwzreader.parser.a.ThreadItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PostResultDispatcher {
  private List<PostResultListener> listeners = new ArrayList<>();

  public void addListeners(PostResultListener... listeners) {
    this.listeners.addAll(Arrays.asList(listeners));
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 9002 && resultCode == Activity.RESULT_OK) {
      ThreadItem thread = (ThreadItem) data.getSerializableExtra(
          "EXTRA_RESULT_FORUM_THREAD");

      for (PostResultListener listener : listeners) {
        listener.onThreadPosted(thread);
      }
    }
  }

  public interface PostResultListener {
    void onThreadPosted(ThreadItem result);
  }
}
