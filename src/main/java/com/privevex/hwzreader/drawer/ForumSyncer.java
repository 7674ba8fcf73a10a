/*
 * Downloads the forum list for a forum id, parses it with ForumListParser into categories, and
 * replaces that forum's rows in the content provider in one batch. startSync chooses the URL and
 * runs an HtmlLoadTask, which calls back onSuccess or onFailure; forumId is stored so onSuccess
 * knows which rows to replace. The batch first deletes the existing link and group rows for that
 * id, then inserts each group, its forum links and their subforum links, tying each to earlier
 * inserts through back references. cancelSync stops the pending task.
 */
package com.privevex.hwzreader.drawer;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;
import android.widget.Toast;

import com.privevex.hwzreader.AppConfig;
import com.privevex.hwzreader.parser.b.ForumListParser;
import com.privevex.hwzreader.parser.a.Category;
import com.privevex.hwzreader.parser.a.Forum;
import com.privevex.hwzreader.sqlite.ProviderContract.ForumGroupTable;
import com.privevex.hwzreader.sqlite.ProviderContract.ForumLinkTable;
import com.privevex.hwzreader.utils.HtmlLoadTask;

import java.util.ArrayList;
import java.util.List;

public class ForumSyncer implements HtmlLoadTask.LoadCallback<List<Category>> {

    private HtmlLoadTask<List<Category>> loadTask;
    private Context context;
    /**
     * Set by startSync and read by onSuccess, so it belongs to the most recent sync started on
     * this instance.
     */
    private int forumId;

    public ForumSyncer(final Context context) {
        this.context = context;
    }

    public void startSync(final int forumId) {
        this.forumId = forumId;

        String url = null;
        // Only forum id 1 maps to a URL here; any other id leaves url null.
        switch (forumId) {
            case 1:
                url = AppConfig.INSTANCE.getForumListUrl();
                break;
            default:
                break;
        }

        loadTask = new HtmlLoadTask<>(this, new ForumListParser());
        // From Honeycomb on, execute runs tasks one at a time on a shared serial thread, so the
        // thread pool executor lets this download run alongside other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            loadTask.execute(url);
        }
    }

    public void cancelSync() {
        if (loadTask != null) {
            // Passing true also interrupts the task's thread if it is already running.
            loadTask.cancel(true);
        }
    }

    @Override
    public void onSuccess(final List<Category> data) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The deletes go first in the batch so the rows inserted below are not removed by them.
        deleteForumRows(operations, forumId);

        for (Category forumGroup : data) {
            ContentValues v = new ContentValues();
            v.put("forumGroupTitle", forumGroup.name);
            // Each group row records the forum id, which deleteForumRows and DrawerFragment's
            // loader both filter on.
            v.put("forumId", forumId);

            operations.add(ContentProviderOperation.newInsert(ForumGroupTable.contentUri)
                .withValues(v)
                .build());
            // Use back reference to forum group id once it completes insertion
            int forumGroupIndex = operations.size() - 1;

            // Example: the two deletes are operations 0 and 1, a group insert is 2, its first
            // forum is 3, and that forum's subforum is 4, which takes forumGroupId from the result
            // of 2 and parentId from the result of 3.
            for (Forum forum : forumGroup.forums) {
                v = new ContentValues();
                v.put("forumLinkTitle", forum.name);
                v.put("forumLinkHref", forum.url);
                v.put("forumLinkPostCount", forum.postCount);
                v.put("forumLinkThreadCount", forum.threadCount);
                operations.add(ContentProviderOperation.newInsert(ForumLinkTable.contentUri)
                    .withValues(v)
                    .withValueBackReference("forumGroupId", forumGroupIndex)
                    .build());

                if (forum.subForums != null) {
                    // Indexes the forum insert just added, so each of its subforums points back to
                    // that row as parent.
                    int forumIndex = operations.size() - 1;
                    for (Forum subForum : forum.subForums) {
                        v = new ContentValues();
                        v.put("forumLinkTitle", subForum.name);
                        v.put("forumLinkHref", subForum.url);
                        v.put("forumLinkPostCount", subForum.postCount);
                        v.put("forumLinkThreadCount", subForum.threadCount);
                        operations.add(ContentProviderOperation.newInsert(ForumLinkTable.contentUri)
                            .withValues(v)
                            .withValueBackReference("forumGroupId",
                                forumGroupIndex)
                            .withValueBackReference("parentId", forumIndex)
                            .build());
                    }
                }
            }
        }

        try {
            // The batch is sent to the provider's authority as one call, after every operation has
            // been built.
            context.getContentResolver().applyBatch("com.privevex.hwzreader.provider", operations);
        } catch (RemoteException e) {
        } catch (OperationApplicationException e) {
        }
    }

    @Override
    public void onFailure() {
        // Failures only show a toast; rows from earlier syncs stay as they were.
        Toast.makeText(context, "Error getting list of forums", Toast.LENGTH_SHORT).show();
    }

    private void deleteForumRows(final ArrayList<ContentProviderOperation> operations,
        final long forumId) {
        // Delete the forum links belonging to the forum
        operations.add(ContentProviderOperation.newDelete(ForumLinkTable.contentUri)
            .withSelection("_id IN (SELECT forumLink._id FROM forumLink JOIN forumGroup ON forumLink.forumGroupId = forumGroup._id WHERE forumGroup.forumId = ?)",
                new String[] {String.valueOf(forumId)})
            .build());

        // Delete forum groups based on forum
        operations.add(ContentProviderOperation.newDelete(ForumGroupTable.contentUri)
            .withSelection("forumId = ?",
                new String[] {String.valueOf(forumId)})
            .build());
    }
}
