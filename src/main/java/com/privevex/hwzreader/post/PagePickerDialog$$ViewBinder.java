/*
 * Binds the page input and the total label of a PagePickerDialog from its inflated view, and
 * clears both fields on unbind. findRequiredView fails if either id is missing from the source
 * view.
 */
package com.privevex.hwzreader.post;

import android.view.View;

import butterknife.ButterKnife;

import com.privevex.hwzreader.R;

public class PagePickerDialog$$ViewBinder<T extends PagePickerDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.page, "field 'page'");
        target.page = finder.castView(view, R.id.page, "field 'page'");
        view = finder.findRequiredView(source, R.id.total, "field 'total'");
        target.total = finder.castView(view, R.id.total, "field 'total'");
    }

    @Override
    public void unbind(T target) {
        target.page = null;
        target.total = null;
    }
}
