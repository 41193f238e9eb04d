/*
 * Holds service items grouped by type: each group has a type name and a list of items, and each
 * item has an id, price, name, photo and star rating as strings. Reading all items takes two
 * loops, over the groups and then over each group's getItems(), with null checks on both lists.
 */
package model;

import java.util.List;

/** Service items grouped by type from /service/itemList. */
public class XiMeiModel {
    private List<ListXiMeiModel> data;

    public List<ListXiMeiModel> getData() { return data; }

    public static class ListXiMeiModel {
        private String type_name;
        private List<XiMeiDetailModel> items;

        public String getType_name() { return type_name; }
        public List<XiMeiDetailModel> getItems() { return items; }

        public static class XiMeiDetailModel {
            private String item_id;
            private String item_price;
            private String item_name;
            private String body_photo;
            private String star;

            public String getItem_id() { return item_id; }
            public String getItem_price() { return item_price; }
            public String getItem_name() { return item_name; }
            public String getBody_photo() { return body_photo; }
            public String getStar() { return star; }
        }
    }
}
