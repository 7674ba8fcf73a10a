package com.privevex.hwzreader.parser.b;

import com.privevex.hwzreader.parser.a.ReplyForm;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Turns a reply or edit page into the form to post back, the quotes in its message and, on the
 * edit page, the delete form.
 */
public class ReplyFormParser extends PageParser<ReplyForm> {
    private static final Pattern QUOTE = Pattern.compile("\\[QUOTE=[^;\\]]*;(\\d+)\\].*?\\[/QUOTE\\]",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    @Override
    public ReplyForm parse(Document document) {
        return parseReplyForm(document);
    }

    /**
     * fields and deleteFields are null when the "vbform" or "deleteform" form is missing. Each
     * "[QUOTE=name;id]...[/QUOTE]" block in the message is kept under its post id.
     */
    public ReplyForm parseReplyForm(Document doc) {
        ReplyForm form = new ReplyForm();
        form.fields = readFields(doc.selectFirst("form[name=vbform]"));
        form.deleteFields = readFields(doc.selectFirst("form[name=deleteform]"));
        form.quotes = new HashMap<>();
        if (form.fields != null && form.fields.containsKey("message")) {
            Matcher m = QUOTE.matcher(form.fields.get("message"));
            while (m.find()) {
                form.quotes.put(m.group(1), m.group());
            }
        }
        return form;
    }

    /**
     * Name to value of each input and textarea. A textarea keeps its text whole, line breaks
     * included.
     */
    private static Map<String, String> readFields(Element form) {
        if (form == null) {
            return null;
        }
        Map<String, String> fields = new HashMap<>();
        for (Element input : form.select("input[name], textarea[name]")) {
            String value = input.tagName().equals("textarea") ? input.wholeText() : input.val();
            fields.put(input.attr("name"), value);
        }
        return fields;
    }
}
