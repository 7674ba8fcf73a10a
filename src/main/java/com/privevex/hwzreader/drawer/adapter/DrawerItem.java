/*
 * Describes one drawer row as an ItemType plus the data that row draws: icon and title resources
 * for menu rows, a Category for subheads, or a Forum for forum rows. createDefaultItems builds the
 * starting list that the adapter indexes into.
 */
package com.privevex.hwzreader.drawer.adapter;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.privevex.hwzreader.R;
import com.privevex.hwzreader.parser.a.Category;
import com.privevex.hwzreader.parser.a.Forum;

import java.util.ArrayList;
import java.util.List;

public class DrawerItem {

    public enum ItemType {
        HEADER, PROFILE, MARGIN, LOGIN, SETTINGS, BOOKMARK, PROGRESS, SUBHEAD, FORUM;

        /**
         * Only FORUM and BOOKMARK rows can become the selected row; every other type returns
         * false.
         */
        public boolean isSelectable() {
            switch (this) {
                case FORUM:
                case BOOKMARK:
                    return true;
            }

            return false;
        }
    }

    private ItemType type;

    private @DrawableRes int iconRes;
    private @StringRes int titleRes;

    private Category category;
    private Forum forum;

    public DrawerItem(ItemType type) {
        this.type = type;
        // Only LOGIN, SETTINGS and BOOKMARK receive an icon and title here; other types keep both
        // resources at 0.
        switch (type) {
            case LOGIN:
                iconRes = R.drawable.ic_perm_identity_grey600_24dp;
                titleRes = R.string.drawer_login;
                break;
            case SETTINGS:
                iconRes = R.drawable.ic_settings_applications_grey600_24dp;
                titleRes = R.string.drawer_settings;
                break;
            case BOOKMARK:
                iconRes = R.drawable.ic_star_grey600_24dp;
                titleRes = R.string.drawer_bookmark;
                break;
        }
    }

    public DrawerItem(ItemType type, Category category) {
        this.type = type;
        this.category = category;
    }

    public DrawerItem(ItemType type, Forum forum) {
        this.type = type;
        this.forum = forum;
    }

    public ItemType getType() {
        return type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public Category getCategory() {
        return category;
    }

    public Forum getForum() {
        return forum;
    }

    /**
     * DrawerAdapter relies on this order: slot 1 must be the login row it swaps for a profile row,
     * and the last row, progress, marks where the forum tail begins.
     */
    public static List<DrawerItem> createDefaultItems() {
        List<DrawerItem> items = new ArrayList<>();
        items.add(new DrawerItem(ItemType.HEADER));
        items.add(new DrawerItem(ItemType.LOGIN));
        items.add(new DrawerItem(ItemType.SETTINGS));
        items.add(new DrawerItem(ItemType.BOOKMARK));
        items.add(new DrawerItem(ItemType.PROGRESS));
        return items;
    }

}
