/*
 * Runs the navigation drawer: it loads the top-level forum links for forum id 1 from the content
 * provider, groups them by forum group, and gives them to DrawerAdapter with the forum that has
 * the most posts placed first. onActivityCreated also starts ForumSyncer to rewrite those same
 * rows from the network. Drawer clicks go through handleDrawerItem to forum pages, bookmarks,
 * settings, login or logout. A forum with subforums fills the toolbar Spinner, and its selection
 * listener opens a ForumPageFragment in R.id.content. Only setupDrawer assigns drawerLayout and
 * drawerToggle, so it must run before closeDrawerIfOpen, onConfigurationChanged,
 * onOptionsItemSelected or onItemClick.
 */
package com.privevex.hwzreader.drawer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.privevex.hwzreader.AppConfig;
import com.privevex.hwzreader.AppConfig.PrefKey;
import com.privevex.hwzreader.ForumListFragment;
import com.privevex.hwzreader.ForumPageFragment;
import com.privevex.hwzreader.LoginActivity;
import com.privevex.hwzreader.MainApplication;
import com.privevex.hwzreader.R;
import com.privevex.hwzreader.SettingsActivity;
import com.privevex.hwzreader.drawer.adapter.DrawerAdapter;
import com.privevex.hwzreader.drawer.adapter.DrawerItem;
import com.privevex.hwzreader.drawer.adapter.DrawerListener;
import com.privevex.hwzreader.parser.a.Category;
import com.privevex.hwzreader.parser.a.Forum;
import com.privevex.hwzreader.sqlite.ProviderContract.BookmarkTable;
import com.privevex.hwzreader.sqlite.ProviderContract.ForumLinkTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DrawerFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, DrawerListener {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerAdapter drawerAdapter;
    /**
     * Stays false until the user first closes the drawer; it is persisted under
     * USER_LEARN_DRAWER_COMPLETE so the automatic opening happens only until then.
     */
    private boolean drawerLearned;
    private Spinner spinner;
    /**
     * A new syncer is created in each onActivityCreated and cancelled in onDestroyView.
     */
    private ForumSyncer forumSyncer;
    /**
     * Main-looper handler used by populateForums to defer the first forum display until after the
     * loader callback has returned.
     */
    private Handler handler;


    public DrawerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Read preference to see if user has learned about the drawer yet
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        drawerLearned = prefs.getBoolean(PrefKey.USER_LEARN_DRAWER_COMPLETE.name(), false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        RecyclerView view =
            (RecyclerView)inflater.inflate(R.layout.drawer_fragment, container, false);
        view.setLayoutManager(new LinearLayoutManager(getActivity()));
        drawerAdapter = new DrawerAdapter(this);
        view.setAdapter(drawerAdapter);

        // Set initial login state
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean loggedIn = prefs.getBoolean(PrefKey.LOGGED_IN_V2.name(), false);
        // The profile header is set only when LOGGED_IN_V2 is true; otherwise setProfile is not
        // called and the adapter keeps whatever state it starts with.
        if (loggedIn) {
            String nickname = prefs.getString(PrefKey.NICKNAME.name(), null);
            String rank = prefs.getString(PrefKey.RANK.name(), null);
            String userId = prefs.getString(PrefKey.USER_ID.name(), null);
            // The avatar URL is the configured base URL followed by "avatars/", the stored user id
            // and ".gif"; onLoginSuccess builds it the same way.
            String avatar = AppConfig.INSTANCE.getBaseUrl() + "avatars/" + userId + ".gif";
            drawerAdapter.setProfile(nickname, rank, avatar);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sync forums
        forumSyncer = new ForumSyncer(getActivity());
        // Forum id 1 is the only id ForumSyncer maps to a URL, and onCreateLoader filters on the
        // same id, so the loader reads the rows this sync writes.
        forumSyncer.startSync(1);

        handler = new Handler(Looper.getMainLooper());

        spinner = (Spinner)getActivity().findViewById(R.id.spinner_toolbar);
        // showForumSection opens no page for a forum with subforums; the page opens here once the
        // spinner reports a selection, where position 0 is the parent forum itself and positions
        // from 2 are its subforums.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                final int position, final long id) {
                Forum forum = (Forum)parent.getItemAtPosition(position);
                openForumPage(forum);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        // The loader is started last because it may deliver at once, and populateForums needs
        // handler, and the spinner listener needs spinner, to be assigned already.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        String[] projection = {"forumLink.*", "forumGroupTitle"};
        String[] selectionArgs = {String.valueOf(1)};
        // The "join" path lets the selection test forumGroup.forumId and lets the projection
        // include forumGroupTitle along with the forumLink columns.
        Uri query = Uri.withAppendedPath(ForumLinkTable.contentUri, "join");
        // Only links without a parentId are taken, so subforums are left out here and loaded on
        // demand by loadSubForums; ordering by _id keeps the order in which ForumSyncer inserted
        // them.
        return new CursorLoader(getActivity(),
            query,
            projection,
            "forumGroup.forumId = ? AND parentId IS NULL",
            selectionArgs,
            "forumLink._id");
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        populateForums(loader, data);
    }

    public void populateForums(final Loader<Cursor> loader, final Cursor data) {
        // A LinkedHashMap keeps groups in the order the cursor first reaches them, so the groups
        // after the top one keep that order.
        LinkedHashMap<Long, Category> forumGroups = new LinkedHashMap<>();
        // These track the forum with the highest post count seen so far: its group id and its
        // index within that group.
        long selectedGroupId = 0;
        int maxPostCount = 0;
        int selectedIndex = 0;

        // The cursor is not closed here because the loader owns it.
        // The loader hands the same cursor again after a recreate, so reading starts at the top.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            long forumGroupId = data.getLong(data.getColumnIndex("forumGroupId"));
            String forumGroupTitle = data.getString(data.getColumnIndex("forumGroupTitle"));

            Forum forum = new Forum();
            forum.id = data.getLong(data.getColumnIndex("_id"));
            forum.name = data.getString(data.getColumnIndex("forumLinkTitle"));
            forum.url = data.getString(data.getColumnIndex("forumLinkHref"));
            forum.threadCount = data.getInt(data.getColumnIndex("forumLinkThreadCount"));
            forum.postCount = data.getInt(data.getColumnIndex("forumLinkPostCount"));

            // Example: group 10 holds forums with 50 and 200 posts and group 11 holds one with
            // 120; the 200-post forum leaves selectedGroupId 10 and selectedIndex 1.
            int i = addForum(forumGroups, forumGroupId, forumGroupTitle, forum);

            // The strict comparison means that on a tie the first forum reached wins. If the
            // cursor is empty or every post count is zero, selectedGroupId stays 0 and
            // takeTopGroup finds no group unless one has id 0, so the list is empty.
            if (forum.postCount > maxPostCount) {
                maxPostCount = forum.postCount;
                selectedGroupId = forumGroupId;
                selectedIndex = i;
            }
        }

        // takeTopGroup removes the top group from forumGroups, so the map must not be reused after
        // this call.
        drawerAdapter.setForums(takeTopGroup(forumGroups, selectedGroupId, selectedIndex));

        // The first forum display is posted rather than run inline because FragmentManager does
        // not allow a transaction to be committed from inside onLoadFinished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If no fragment has been loaded into container yet, and the adapter
                // has a forum section,
                // fire off a reselect event to load the forum frames
                boolean fragmentNotSet =
                    getFragmentManager().findFragmentById(R.id.content) == null;
                // The forum section is shown automatically only when R.id.content is empty, so a
                // fragment that is already present, such as one restored after a recreate, is not
                // replaced.
                if (fragmentNotSet && drawerAdapter.hasForumSection()) {
                    showForumSection(drawerAdapter.getSelectedItem().getForum());
                }
            }
        });
    }

    /* Add a new forum to a forum grouping. Return the index of the added forum within its group. */
    private static int addForum(Map<Long, Category> forumGroups,
        long forumGroupId,
        String forumGroupTitle,
        final Forum forum) {
        // The first row of a group creates its Category with that row's title; later rows of the
        // same group reuse it and their titles are ignored.
        if (!forumGroups.containsKey(forumGroupId)) {
            Category forumGroup = new Category();
            forumGroup.name = forumGroupTitle;
            forumGroup.forums = new ArrayList<>();
            forumGroups.put(forumGroupId, forumGroup);
        }
        List<Forum> forums = forumGroups.get(forumGroupId).forums;
        forums.add(forum);
        // The index is the size minus one because the forum was just appended; populateForums
        // later passes it back as forumIndex.
        return forums.size() - 1;
    }

    /*
     * The group holding the forum with the most posts is moved to the top, and that forum
     * is shown at #1 position within it.
     */
    private static List<Category> takeTopGroup(Map<Long, Category> forumGroups,
        long forumGroupId,
        int forumIndex) {
        List<Category> data = new ArrayList<>();

        // Continuing the example, group 10 is taken out, its list [50, 200] becomes [200, 50], and
        // the result is [group 10, group 11].
        Category forumGroup = forumGroups.remove(forumGroupId);
        if (forumGroup != null) {
            // forumIndex must be a valid index in that group's list; populateForums only ever
            // passes an index returned by addForum for this group.
            Forum selected = forumGroup.forums.remove(forumIndex);
            forumGroup.forums.add(0, selected);
            data.add(0, forumGroup);
            data.addAll(forumGroups.values());
        }
        return data;
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
    }

    @Override
    public void onDestroyView() {
        // Stops the network task tied to this view; a fresh ForumSyncer is started the next time
        // onActivityCreated runs.
        super.onDestroyView();
        // Cancel forum syncer
        forumSyncer.cancelSync();
    }

    public void setupDrawer() {
        // Looks the drawer and toolbar up in the activity's layout, so this must be called after
        // the activity's content view holds R.id.drawer_layout and R.id.toolbar.
        drawerLayout = (DrawerLayout)getActivity().findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        drawerToggle = new ActionBarDrawerToggle(getActivity(),
            drawerLayout,
            toolbar,
            R.string.drawer_open,
            R.string.drawer_close) {
            @Override
            public void onDrawerClosed(final View drawerView) {
                super.onDrawerClosed(drawerView);
                // The first close of the drawer marks it learned, both in memory and in
                // preferences, which stops the automatic opening below on later launches.
                if (!drawerLearned) {
                    drawerLearned = true;
                    // Write preference that user has learned
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .edit()
                        .putBoolean(PrefKey.USER_LEARN_DRAWER_COMPLETE.name(), true)
                        .apply();
                }
            }
        };

        // Open Navigation Drawer automatically if not learned yet
        if (!drawerLearned) {
            drawerLayout.openDrawer(GravityCompat.START);
        }

        // syncState is posted so that it reads the drawer's open or closed state after the layout
        // has settled, including the automatic opening just above.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onViewStateRestored(@Nullable final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the selection highlight, the title and the spinner written by
            // onSaveInstanceState.
            drawerAdapter.setSelectedPosition(savedInstanceState.getInt("STATE_HIGHLIGHT_POSITION"));

            getSupportBar().setTitle(savedInstanceState.getString("STATE_ACTION_BAR_TITLE"));

            // The key exists only if the spinner was visible when state was saved; the adapter is
            // rebuilt from the saved parent forum, whose subForums come back with it.
            if (savedInstanceState.containsKey("STATE_ACTION_BAR_SPINNER_DATA")) {
                spinner.setVisibility(View.VISIBLE);
                ForumSpinnerAdapter spinnerAdapter =
                    new ForumSpinnerAdapter((Forum)savedInstanceState
                        .getSerializable("STATE_ACTION_BAR_SPINNER_DATA"));
                spinner.setAdapter(spinnerAdapter);
            } else {
                spinner.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("STATE_HIGHLIGHT_POSITION", drawerAdapter.getSelectedPosition());

        ForumSpinnerAdapter spinnerAdapter = (ForumSpinnerAdapter)spinner.getAdapter();
        // The spinner's data is saved only while it is visible and has an adapter, which is why
        // onViewStateRestored hides it when the key is absent.
        if (spinner.getVisibility() == View.VISIBLE && spinnerAdapter != null) {
            outState.putSerializable("STATE_ACTION_BAR_SPINNER_DATA",
                spinnerAdapter.getFirstForum());
        }

        CharSequence title = getSupportBar().getTitle();
        // A null title writes no key, so on restore getString returns null and the bar is given a
        // null title.
        if (title != null) {
            outState.putString("STATE_ACTION_BAR_TITLE", title.toString());
        }
    }

    /* Returns true if the drawer was open and has been closed */
    public boolean closeDrawerIfOpen() {
        // Returning true lets the caller know the event was used to close the drawer and should
        // not be handled further.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle's indicator matches the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle navigation ActionBar presses
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**********************************[ DRAWER ITEM HANDLING ] *****************************************/

    @Override
    public void onItemClick(final int position) {
        // The drawer is closed and the clicked row highlighted before the item's action runs, and
        // this happens for every item type.
        drawerLayout.closeDrawer(GravityCompat.START);
        drawerAdapter.selectItem(position);

        DrawerItem item = drawerAdapter.getItem(position);
        handleDrawerItem(item);
    }

    /* Handle click on Navigation Drawer item */
    private void handleDrawerItem(final DrawerItem item) {
        // Each type has its own action; any other type does nothing.
        switch (item.getType()) {
            case HEADER:
                showForumChooser();
                break;
            case LOGIN:
                showLoginPrompt();
                break;
            case PROFILE:
                showLogoutPrompt();
                break;
            case SETTINGS:
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
                break;
            case BOOKMARK:
                showBookmarks(item);
                break;
            case FORUM:
                showForumSection(item.getForum());
                break;
            default:
                break;
        }
    }

    /**********************************[ FORUMS SECTION ] *****************************************/

    /* Show a dialog to choose a forum to connect to */
    private void showForumChooser() {
        // The list and both buttons have no listeners, so any choice simply dismisses the dialog.
        new AlertDialog.Builder(getActivity()).setTitle(R.string.forum_chooser_title)
            .setSingleChoiceItems(new String[] {"Hardwarezone Forums", "Sammyboy (Coming soon)"},
                0,
                null)
            .setPositiveButton(R.string.forum_chooser_positive, null)
            .setNegativeButton(R.string.cancel, null)
            .show();
    }

    /* Show or hide ActionBar spinner depending if forum has subforums.
     * If no subforums, then just show the forum page in fragment container,
     * otherwise trigger SpinnerAdapter to show the first subforum */
    private void showForumSection(Forum forum) {
        // Load subforums if not available yet
        if (forum.subForums == null) {
            // Subforums are read from the database only the first time and then kept on the Forum
            // object, so later clicks on the same adapter item reuse them.
            forum.subForums = loadSubForums(forum.id);
        }

        final ActionBar bar = getSupportBar();

        // A forum with no subforums shows its name as the title and opens directly; otherwise the
        // title is hidden and the page is opened by the spinner's selection listener.
        if (forum.subForums.isEmpty()) {
            // hide spinner
            bar.setDisplayShowTitleEnabled(true);
            bar.setTitle(forum.name);
            spinner.setVisibility(View.GONE);
            openForumPage(forum);
        } else {
            // show spinner and set adapter. Hide title
            bar.setDisplayShowTitleEnabled(false);
            spinner.setVisibility(View.VISIBLE);
            spinner.setAdapter(new ForumSpinnerAdapter(forum));
        }
    }

    private ArrayList<Forum> loadSubForums(final long forumId) {
        ArrayList<Forum> subForums = new ArrayList<>();
        String[] selectionArgs = {String.valueOf(forumId)};
        // Subforum rows are those whose parentId equals this forum's row id, as ForumSyncer links
        // them through a back reference.
        Cursor query = getActivity().getContentResolver()
            .query(ForumLinkTable.contentUri,
                null,
                "parentId = ?",
                selectionArgs,
                null);
        // Only id, name and URL are read; post and thread counts stay at the Forum defaults.
        while (query.moveToNext()) {
            Forum subForum = new Forum();
            subForum.id = query.getLong(query.getColumnIndex("_id"));
            subForum.name = query.getString(query.getColumnIndex("forumLinkTitle"));
            subForum.url = query.getString(query.getColumnIndex("forumLinkHref"));
            subForums.add(subForum);
        }
        // This cursor belongs to this method and is closed here, unlike the loader's cursor in
        // populateForums.
        query.close();
        return subForums;
    }

    /* Load ForumPageFragment in fragment container for the selected forum */
    private void openForumPage(Forum forum) {
        // The forum's URL is the only argument the page fragment gets.
        Bundle args = new Bundle();
        args.putString("KEY_URL", forum.url);
        ForumPageFragment fragment = new ForumPageFragment();
        fragment.setArguments(args);
        // commitAllowingStateLoss lets this run from the posted runnable or a spinner callback
        // even after state has been saved, at the cost that such a change may not be kept across a
        // recreate.
        getFragmentManager().beginTransaction()
            .replace(R.id.content, fragment)
            .commitAllowingStateLoss();
    }

    /**********************************[ BOOKMARKS SECTION ] *****************************************/
    private void showBookmarks(DrawerItem item) {
        ActionBar bar = getSupportBar();
        bar.setDisplayShowTitleEnabled(true);
        // Bookmarks take their title from the drawer item's string resource and hide the spinner,
        // since no forum is selected.
        bar.setTitle(getString(item.getTitleRes()));
        spinner.setVisibility(View.GONE);

        getFragmentManager().beginTransaction()
            .replace(R.id.content, new ForumListFragment())
            .commitAllowingStateLoss();
    }

    /**********************************[ LOGIN SECTION ] *****************************************/
    private ActionBar getSupportBar() {
        // Requires the host activity to be an AppCompatActivity; the cast fails otherwise.
        return ((AppCompatActivity)getActivity()).getSupportActionBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9001 is the request code showLoginPrompt uses to start LoginActivity; other request
        // codes are passed over.
        if (requestCode == 9001) {
            if (resultCode == Activity.RESULT_OK) {
                onLoginSuccess();
            } else {
                // Any result other than RESULT_OK, including a cancelled login, shows the failure
                // message.
                Toast.makeText(getActivity(), R.string.drawer_login_fail, Toast.LENGTH_SHORT)
                    .show();
            }
        }
    }

    private void showLoginPrompt() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.security_title)
            .setMessage(R.string.security_message)
            .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class),
                        9001);
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .show();
    }

    private void onLoginSuccess() {
        Toast.makeText(getActivity(), R.string.drawer_login_success, Toast.LENGTH_SHORT).show();
        final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Reads the same profile keys as onCreateView, so the header looks the same after login as
        // after a later restart.
        String nickname = prefs.getString(PrefKey.NICKNAME.name(), null);
        String rank = prefs.getString(PrefKey.RANK.name(), null);
        String userId = prefs.getString(PrefKey.USER_ID.name(), null);
        String avatar = AppConfig.INSTANCE.getBaseUrl() + "avatars/" + userId + ".gif";

        Tracker tracker = ((MainApplication)getActivity().getApplication()).getTracker();
        // Setting the tracker's user id makes later hits carry it until logout clears it.
        tracker.set("&uid", userId);
        tracker.send(new HitBuilders.EventBuilder().setCategory("Authentication")
            .setAction("Login")
            .setCustomDimension(3, "logged_in")
            .setCustomDimension(5, rank)
            .setNewSession()
            .build());

        // Updates the header in place; the forum list is not reloaded.
        drawerAdapter.setProfile(nickname, rank, avatar);

        // Reload existing fragment in container
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.content);
        // Detaching and attaching the fragment rebuilds its view, so the content shown is created
        // again under the new login state.
        if (currentFragment != null) {
            getFragmentManager().beginTransaction()
                .detach(currentFragment)
                .attach(currentFragment)
                .commit();
        }
    }

    private void showLogoutPrompt() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.logout_title)
            .setMessage(R.string.logout_message)
            .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    logout();
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .show();
    }

    public void logout() {
        Toast.makeText(getActivity(), R.string.drawer_logout, Toast.LENGTH_SHORT).show();

        final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The rank is read before anything is cleared so the logout event can still report it.
        String rank = prefs.getString(PrefKey.RANK.name(), null);

        // Clearing LOGGED_IN_V2 makes onCreateView skip the profile header on later starts; the
        // nickname, rank and user id keys are left in place.
        prefs.edit().putBoolean(PrefKey.LOGGED_IN_V2.name(), false).apply();
        final CookieManager cookieManager = CookieManager.getInstance();
        // Removes every cookie held by the WebView cookie store, not only the forum's.
        cookieManager.removeAllCookie();

        // Remove bookmarks
        getActivity().getContentResolver().delete(BookmarkTable.contentUri, null, null);

        Tracker tracker = ((MainApplication)getActivity().getApplication()).getTracker();
        // Clearing the user id keeps later hits from being linked to the user who logged out.
        tracker.set("&uid", null);
        tracker.send(new HitBuilders.EventBuilder().setCategory("Authentication")
            .setAction("Logout")
            .setCustomDimension(3, "logged_out")
            .setCustomDimension(5, rank)
            .setNewSession()
            .build());

        // Resets the header now; the stored login flag has already been cleared above.
        drawerAdapter.setLoggedOut();

        // Reload existing fragment in container (since it will remain visible)
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.content);
        // Same detach and attach as after login, so the visible page is rebuilt under the
        // logged-out state.
        if (currentFragment != null) {
            getFragmentManager().beginTransaction()
                .detach(currentFragment)
                .attach(currentFragment)
                .commit();
        }
    }
}
