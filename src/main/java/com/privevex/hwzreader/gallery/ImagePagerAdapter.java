/*
 * Builds one page per URL, using GifPageFragment when the lowercased URL contains ".gif" and
 * JpegPageFragment otherwise, and passes the URL under "EXTRA_IMG_SRC", the key both fragments
 * read.
 */
package com.privevex.hwzreader.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    private List<String> urls;

    public ImagePagerAdapter(FragmentManager fm, List<String> urls) {
        super(fm);
        this.urls = urls;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (isGif(position)) {
            fragment = new GifPageFragment();
        } else {
            fragment = new JpegPageFragment();
        }
        Bundle args = new Bundle();
        args.putString("EXTRA_IMG_SRC", urls.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isGif(int position) {
        // This is a substring test, so "a.GIF?x=1" counts as animated, and so does any URL with
        // ".gif" anywhere in it.
        return urls.get(position).toLowerCase().contains(".gif");
    }

    @Override
    public int getCount() {
        return urls.size();
    }
}
