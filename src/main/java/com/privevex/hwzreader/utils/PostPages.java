/*
 * Helpers for threads split into pages of 15 posts: building page URLs, deciding whether a loaded
 * page is the last, and fetching the page that holds a given post.
 */
package com.privevex.hwzreader.utils;

import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.parser.a.Post;
import com.privevex.hwzreader.parser.b.ForumThreadParser;

import java.io.IOException;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class PostPages {
  /**
   * On page 1, fewer than 15 posts is last only when totalPages is 1, exactly 15 counts as last,
   * and more gives false. Later pages test whether the first post number fits 15-post pages: page
   * 3 starting at post 31 gives (31 - 1) / 2 = 15, so true.
   */
  public static boolean isLastPage(ThreadItem threadItem) {
    if (threadItem.currentPage == 1) {
      if (threadItem.posts.size() < 15) {
        return threadItem.currentPage == threadItem.totalPages;
      } else if (threadItem.posts.size() == 15) {
        return true;
      }
    } else {
      int pageStartPostNumber = threadItem.posts.get(0).number;
      return (pageStartPostNumber - 1) / (threadItem.currentPage - 1) == 15;
    }

    return false;
  }

  /**
   * Blocking network call, so it must run off the main thread.
   */
  public static ThreadItem loadPost(String url, List<Post> postList, int postIndex) throws IOException {
    Post post = postList.get(postIndex);

    // The page is (number - 1) / 15 + 1, so post number 15 maps to page 1 and 16 to page 2. The
    // anchor points at the post id.
    String postUrl = pageUrlWithAnchor(url, (post.number - 1) / 15 + 1, "#post" + post.id);
    Document doc = Jsoup.connect(postUrl)
        .timeout(10000)
        .header("Accept-Encoding", "gzip, deflate").get();

    return new ForumThreadParser().parseThread(doc);
  }

  public static String pageUrl(String url, int pageNo) {
    return pageUrlWithAnchor(url, pageNo, "");
  }

  // pages are requested with 15 posts each
  public static String pageUrlWithAnchor(String url, int pageNo, String anchor) {
    // The url must end in ".html": "t-9.html" with page 2 and no anchor becomes
    // "t-9-2.html?pp=15".
    return url.substring(0, url.length() - ".html".length()) + "-" + pageNo + ".html?pp=15" + anchor;
  }
}
