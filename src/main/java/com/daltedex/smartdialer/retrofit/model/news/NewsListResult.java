/*
 * Wraps a list of nested News entries; each entry is only three strings, with no id or time.
 */
package com.daltedex.smartdialer.retrofit.model.news;

import java.util.List;

/**
 * The news list: each a title, its source and its page.
 */
public class NewsListResult {
    public List<News> news;

    public static class News {
        public String title;
        public String source;
        public String url;
    }
}
