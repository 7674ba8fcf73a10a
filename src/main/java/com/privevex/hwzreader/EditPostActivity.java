package com.privevex.hwzreader;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.privevex.hwzreader.parser.a.ReplyForm;
import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.parser.b.ReplyFormParser;
import com.privevex.hwzreader.post.edit.SubmitEditedPostTask;
import com.privevex.hwzreader.post.edit.SubmitPostTask;
import com.privevex.hwzreader.utils.HtmlLoadTask;

/**
 * Edits or deletes one of the user's posts through the site's edit form. Finishes with RESULT_OK
 * and the thread page the site answers with; a refused change keeps the editor and its text.
 */
public class EditPostActivity extends AppCompatActivity
        implements SubmitEditedPostTask.EditCallback, SubmitPostTask.SubmitCallback {

    private String threadUrl;
    private ReplyForm form;
    private EditText editText;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_post_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressBar = toolbar.findViewById(R.id.toolbar_progress_bar);
        editText = (EditText) findViewById(R.id.edit_msg);

        threadUrl = getIntent().getStringExtra("EXTRA_THREAD_URL");
        long postId = getIntent().getLongExtra("EXTRA_POST_ID", 0);
        progressBar.setVisibility(View.VISIBLE);
        new HtmlLoadTask<>(new HtmlLoadTask.LoadCallback<ReplyForm>() {
            @Override
            public void onSuccess(ReplyForm result) {
                // A refusal page has no edit form.
                if (result.fields == null) {
                    onFailure();
                    return;
                }
                form = result;
                editText.setText(form.fields.get("message"));
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {
                Toast.makeText(EditPostActivity.this, R.string.edit_load_fail, Toast.LENGTH_SHORT).show();
                finish();
            }
        }, new ReplyFormParser(), true, true)
                .execute(AppConfig.INSTANCE.getBaseUrl() + "editpost.php?do=editpost&p=" + postId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_post, menu);
        return true;
    }

    /**
     * Save and Delete act only once the form has loaded and while nothing is being sent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (form == null || progressBar.getVisibility() == View.VISIBLE) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.action_save:
                progressBar.setVisibility(View.VISIBLE);
                new SubmitEditedPostTask(this, threadUrl, form.fields, editText.getText()).execute();
                return true;
            case R.id.action_delete:
                new AlertDialog.Builder(this)
                        .setMessage(R.string.edit_delete_confirm)
                        .setPositiveButton(R.string.edit_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                progressBar.setVisibility(View.VISIBLE);
                                new SubmitPostTask(EditPostActivity.this, threadUrl, form.deleteFields).execute();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(ThreadItem result) {
        setResult(RESULT_OK, new Intent().putExtra("EXTRA_RESULT_FORUM_THREAD", result));
        finish();
    }

    @Override
    public void onFailure() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.edit_fail, Toast.LENGTH_SHORT).show();
    }
}
