/*
 * Feeds the toolbar spinner for a forum with subforums: position 0 is the forum itself, position 1
 * is a null entry shown as a disabled separator, and positions from 2 are the subforums in order.
 * The closed spinner binds the selected forum's name through a recycled view holder, while
 * dropdown rows are inflated fresh with a separator or forum layout depending on whether the entry
 * is null.
 */
package com.privevex.hwzreader.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privevex.hwzreader.R;
import com.privevex.hwzreader.parser.a.Forum;

import java.util.ArrayList;
import java.util.List;

public class ForumSpinnerAdapter extends BaseAdapter {

    private List<Forum> forums;

    /**
     * forum.subForums must be non-null; for a forum with three subforums the count is five.
     */
    public ForumSpinnerAdapter(Forum forum) {
        forums = new ArrayList<>();
        forums.add(forum);
        forums.add(null);
        for (Forum subForum : forum.subForums) {
            forums.add(subForum);
        }
    }

    /**
     * Returns the parent forum, which is what DrawerFragment saves to rebuild this adapter.
     */
    public Forum getFirstForum() {
        return forums.get(0);
    }

    @Override
    public Object getItem(final int position) {
        return getForum(position);
    }

    @Override
    public int getCount() {
        return forums.size();
    }

    public Forum getForum(int position) {
        return forums.get(position);
    }

    @Override
    public boolean isEnabled(final int position) {
        // Only the null separator is disabled, so it cannot be picked from the dropdown.
        return getForum(position) != null;
    }

    @Override
    public long getItemId(final int position) {
        // The separator reports id 0; forums report their row id.
        return isEnabled(position) ? getForum(position).id : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.toolbar_spinner, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The separator entry has no forum to bind
        if (getForum(position) != null) {
            // The separator has no name to bind, so its view is returned as it is.
            holder.bind(getForum(position));
        }

        return convertView;
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        // convertView is not reused, so a separator view is never rebound as a forum row or the
        // reverse.
        if (getForum(position) == null) {
            return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.toolbar_spinner_dropdown_separator, parent, false);
        } else {
            return getDropDownForumView(position, parent);
        }
    }

    private View getDropDownForumView(int position, final ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.toolbar_spinner_dropdown_forum, parent, false);
        TextView t = (TextView)v.findViewById(R.id.forum_label);
        t.setText(getForum(position).name);
        return v;
    }

    private class ViewHolder {
        private TextView label;

        public ViewHolder(View view) {
            label = (TextView)view.findViewById(R.id.title);
        }

        public void bind(Forum forum) {
            label.setText(forum.name);
        }
    }
}
