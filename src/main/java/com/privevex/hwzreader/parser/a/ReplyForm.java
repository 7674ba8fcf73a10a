package com.privevex.hwzreader.parser.a;

import java.util.Map;

/**
 * The reply or edit form: the fields to post back, the quote text by post id, and on the edit
 * form the fields that delete the post.
 */
public class ReplyForm {
    public Map<String, String> fields;
    public Map<String, String> quotes;
    public Map<String, String> deleteFields;
}
