/*
 * Holds the list of redeemed codes, each carrying its type text, category and time as strings;
 * there are no defaults, so absent values stay null.
 */
package model;

import java.util.List;

/** The user's redeemed codes from /service/rechange_list. */
public class ExchangeModel {
    private List<Exchange> data;

    public List<Exchange> getData() { return data; }

    public static class Exchange {
        private String text_type;
        private String category;
        private String time;

        public String getText_type() { return text_type; }
        public String getCategory() { return category; }
        public String getTime() { return time; }
    }
}
