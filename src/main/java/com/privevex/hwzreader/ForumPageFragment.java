package com.privevex.hwzreader;

import android.support.v4.app.Fragment;

public class ForumPageFragment extends Fragment {
}
