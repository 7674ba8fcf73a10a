/*
 * Feeds the navigation drawer's RecyclerView from one flat list: fixed rows for the header, the
 * login-or-profile slot, settings and bookmark, then a tail that starts as a progress row and is
 * replaced by category subheads and forum rows in setForums. Each ItemType ordinal doubles as the
 * view type, which chooses the holder and layout, and the selected row is tracked by a single
 * position that selectItem moves.
 */
package com.privevex.hwzreader.drawer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.privevex.hwzreader.R;
import com.privevex.hwzreader.drawer.holder.ForumViewHolder;
import com.privevex.hwzreader.drawer.holder.HeaderViewHolder;
import com.privevex.hwzreader.drawer.holder.MenuViewHolder;
import com.privevex.hwzreader.drawer.holder.ProfileViewHolder;
import com.privevex.hwzreader.drawer.holder.ProgressViewHolder;
import com.privevex.hwzreader.drawer.holder.SubheadViewHolder;
import com.privevex.hwzreader.parser.a.Category;
import com.privevex.hwzreader.parser.a.Forum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Start of the replaceable tail: 4 with the five default rows, and fixed after construction.
     */
    private final int fixedCount;

    private List<DrawerItem> items;
    private DrawerListener listener;

    private int selectedIndex;
    private String nickname;
    private String rank;
    private String avatarUrl;

    public DrawerAdapter(DrawerListener listener) {
        this.listener = listener;
        this.items = DrawerItem.createDefaultItems();
        this.fixedCount = items.size() - 1; // minus progress initially
        this.selectedIndex = fixedCount + 1; // first forum item is selected
    }

    public void setSelectedPosition(int selectedPosition) {
        selectedIndex = selectedPosition;
    }

    /**
     * Only forum and bookmark rows take the selection; both the old and new positions are marked
     * changed so the old indicator hides and the new one shows.
     */
    public void selectItem(int position) {
        if (getItem(position).getType().isSelectable()) {
            notifyItemChanged(selectedIndex);
            notifyItemChanged(position);
            selectedIndex = position;
        }
    }

    /**
     * Slot 1 holds the login row from createDefaultItems; replacing it with a PROFILE item changes
     * its view type, so it rebinds through ProfileViewHolder with these stored values.
     */
    public void setProfile(String nickname, String rank, String avatarUrl) {
        this.nickname = nickname;
        this.rank = rank;
        this.avatarUrl = avatarUrl;
        items.set(1, new DrawerItem(DrawerItem.ItemType.PROFILE));
        notifyItemChanged(1);
    }

    public void setLoggedOut() {
        items.set(1, new DrawerItem(DrawerItem.ItemType.LOGIN));
        notifyItemChanged(1);
    }

    public void setForums(List<Category> categories) {
        // When there are no categories and no subhead at the tail's start, as while the progress
        // row shows, the list is left untouched.
        if (categories.isEmpty() && !hasForumSection()) {
            return;
        }

        List<DrawerItem> forumItems = buildForumItems(categories);

        // A tail of the same size is reported as an in-place change, otherwise as removing the
        // whole old tail and inserting the new one. Example: a first call with 2 categories of 3
        // forums each replaces the 1 progress row at index 4 with 8 rows, so 1 is removed and 8
        // are inserted.
        int oldSize = items.size() - fixedCount;
        if (oldSize == forumItems.size()) {
            items.subList(fixedCount, items.size()).clear();
            items.addAll(forumItems);
            notifyItemRangeChanged(fixedCount, forumItems.size());
        } else {
            items.subList(fixedCount, items.size()).clear();
            notifyItemRangeRemoved(fixedCount, oldSize);
            items.addAll(forumItems);
            notifyItemRangeInserted(fixedCount, forumItems.size());
        }
    }

    /**
     * One SUBHEAD per category in iteration order, each followed by a FORUM per forum; a category
     * without forums yields just its subhead.
     */
    private static List<DrawerItem> buildForumItems(Collection<Category> categories) {
        List<DrawerItem> forumItems = new ArrayList<>();

        for (Category category : categories) {
            forumItems.add(new DrawerItem(DrawerItem.ItemType.SUBHEAD, category));
            for (Forum forum : category.forums) {
                forumItems.add(new DrawerItem(DrawerItem.ItemType.FORUM, forum));
            }
        }

        return forumItems;
    }

    public DrawerItem getItem(int position) {
        return items.get(position);
    }

    public DrawerItem getSelectedItem() {
        return items.get(selectedIndex);
    }

    public int getSelectedPosition() {
        return selectedIndex;
    }

    /**
     * False while the progress row still occupies the tail's first index.
     */
    public boolean hasForumSection() {
        return items.size() > fixedCount && items.get(fixedCount).getType() == DrawerItem.ItemType.SUBHEAD;
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder maps the ordinal back with values(), so a new enum constant needs a
        // case there.
        return items.get(position).getType().ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DrawerItem.ItemType type = DrawerItem.ItemType.values()[viewType];

        // LOGIN and SETTINGS share one menu layout and BOOKMARK uses another; PROGRESS and SUBHEAD
        // holders get no listener, so those rows take no clicks.
        switch (type) {
            case HEADER:
                return new HeaderViewHolder(
                        listener,
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_header, parent, false));
            case PROFILE:
                return new ProfileViewHolder(
                        listener,
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_profile, parent, false));
            case LOGIN:
            case SETTINGS:
                return new MenuViewHolder(
                        listener,
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_menu_first, parent, false));
            case BOOKMARK:
                return new MenuViewHolder(
                        listener,
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_menu, parent, false));
            case PROGRESS:
                return new ProgressViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_progress, parent, false));
            case SUBHEAD:
                return new SubheadViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_subhead, parent, false));
            case FORUM:
                return new ForumViewHolder(
                        listener,
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_forum, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DrawerItem item = items.get(position);

        // PROGRESS needs no binding; menu and forum rows learn whether their position is the
        // selected index.
        switch (item.getType()) {
            case HEADER:
                ((HeaderViewHolder) holder).setTitle("Hardwarezone Forums");
                break;
            case PROFILE:
                ((ProfileViewHolder) holder).bind(nickname, rank, avatarUrl);
                break;
            case LOGIN:
            case BOOKMARK:
            case SETTINGS:
                ((MenuViewHolder) holder).bind(item, selectedIndex == position);
                break;
            case SUBHEAD:
                ((SubheadViewHolder) holder).bind(item);
                break;
            case FORUM:
                ((ForumViewHolder) holder).bind(item, selectedIndex == position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
