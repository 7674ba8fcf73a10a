/*
 * Shows a dialog for jumping to a page. show records the page count and displays it; the user
 * types a number, and the positive button checks it against 1..totalPages before passing it to the
 * listener. The views are bound by ButterKnife from the layout inflated in the constructor. The
 * positive button's handler is set in the show listener, which replaces the default
 * dismiss-on-click, so an out-of-range entry shows a centered toast and leaves the dialog open;
 * cancel only hides the keyboard, and the dialog's own handling closes it.
 */
package com.privevex.hwzreader.post;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.privevex.hwzreader.R;

public class PagePickerDialog {

    @Bind(R.id.page)
    EditText page;
    @Bind(R.id.total)
    TextView total;
    private OnPageSelectedListener listener;
    private AlertDialog dialog;
    private int totalPages;
    private Context context;

    /**
     * The context is kept for the toast and for looking up the input method service.
     */
    public PagePickerDialog(Context context, OnPageSelectedListener listener) {
        this.context = context;
        this.listener = listener;

        //create content view
        View view = LayoutInflater.from(context).inflate(R.layout.page_picker_dialog, null);
        ButterKnife.bind(this, view);

        //setup dialog
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.page_picker_title)
                .setPositiveButton(R.string.page_picker_positive, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard();
                    }
                })
                .setView(view).create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                // getButton only returns the button after the dialog is shown, which is why the
                // handler is attached in onShow.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onConfirm();
                    }
                });
            }
        });
    }

    /**
     * This has to run before the user can confirm, since totalPages bounds the accepted input;
     * each call refreshes it.
     */
    public void show(int totalPages) {
        this.totalPages = totalPages;
        total.setText(String.valueOf(totalPages));
        dialog.show();
    }

    private void onConfirm() {
        int page = readPageInput();
        // For example, with 10 pages the entries 0 and 11 are rejected and 10 is accepted.
        if (page >= 1 && page <= totalPages) {
            hideKeyboard();
            dialog.dismiss();
            listener.onPageSelected(page);
        } else {
            Toast toast = Toast.makeText(context, R.string.page_picker_error, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private int readPageInput() {
        String str = page.getText().toString().trim();
        if (!TextUtils.isEmpty(str)) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException ignored) {
            }
        }
        // Empty or non-numeric text becomes 0, which the range check always rejects.
        return 0;
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The page field's window token identifies the window whose soft keyboard is hidden.
        inputMethodManager.hideSoftInputFromWindow(page.getWindowToken(), 0);
    }

    public interface OnPageSelectedListener {
        void onPageSelected(int page);
    }
}
