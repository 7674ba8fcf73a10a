/*
 * Binds DeluxeSettings to its views. It looks up the required deluxe switch and stores it in the
 * target's field, and sends debounced clicks on the deluxe container to onDeluxe. unbind clears
 * only that field; the click listener stays on the view.
 */
package com.privevex.hwzreader.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privevex.hwzreader.R;

public class DeluxeSettings$$ViewBinder<T extends DeluxeSettings> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.deluxe, "field 'deluxe'");
    target.deluxe = finder.castView(view, R.id.deluxe, "field 'deluxe'");
    view = finder.findRequiredView(source, R.id.deluxe_container, "method 'onDeluxe'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onDeluxe();
      }
    });
  }

  @Override public void unbind(T target) {
    target.deluxe = null;
  }
}
