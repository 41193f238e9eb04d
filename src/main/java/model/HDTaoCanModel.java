/*
 * Wraps one data object that holds two combo lists: plain activity combos, and recommended combos
 * that add a list of contained items, each with a name and a time value. Both entry types share
 * the combo_id, item_name and item_photo fields. Every field is a string or a list with no setters
 * or defaults, so any level missing from the data reads as null, from getData() down to
 * getRecommends() and each entry's getItems().
 */
package model;

import java.util.List;

/** Activity combos and recommended combos from /combo/comboList. */
public class HDTaoCanModel {
    private HDModel data;

    public HDModel getData() { return data; }

    public static class HDModel {
        private List<Comboes> comboes;
        private List<Recommends> recommends;

        public List<Comboes> getComboes() { return comboes; }
        public List<Recommends> getRecommends() { return recommends; }

        public static class Comboes {
            private String combo_id;
            private String item_name;
            private String item_photo;

            public String getCombo_id() { return combo_id; }
            public String getItem_name() { return item_name; }
            public String getItem_photo() { return item_photo; }
        }

        public static class Recommends {
            private String combo_id;
            private String item_name;
            private String item_photo;
            /**
             * Only recommended combos carry this breakdown; when the data has none for a combo,
             * this is null rather than an empty list.
             */
            private List<TuijianItems> items;

            public String getCombo_id() { return combo_id; }
            public String getItem_name() { return item_name; }
            public String getItem_photo() { return item_photo; }
            public List<TuijianItems> getItems() { return items; }

            public static class TuijianItems {
                private String item_name;
                private String time;

                public String getItem_name() { return item_name; }
                public String getTime() { return time; }
            }
        }
    }
}
