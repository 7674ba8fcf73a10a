/*
 * Binds SignatureSettings to its views. It looks up the required signature TextView and stores it
 * in the target's field, and sends debounced clicks on the signature container to onSignature.
 * unbind clears only that field; the click listener stays on the view.
 */
package com.privevex.hwzreader.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privevex.hwzreader.R;

public class SignatureSettings$$ViewBinder<T extends SignatureSettings> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.signature, "field 'signature'");
    target.signature = finder.castView(view, R.id.signature, "field 'signature'");
    view = finder.findRequiredView(source, R.id.signature_container, "method 'onSignature'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onSignature();
      }
    });
  }

  @Override public void unbind(T target) {
    target.signature = null;
  }
}
