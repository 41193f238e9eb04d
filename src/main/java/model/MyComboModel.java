/*
 * Splits the user's combos into two lists of the same entry type: current ones in data and expired
 * ones in expiredCombo. Each combo carries its order id, display fields, an expired value and
 * per-service detail entries whose seven fields match the first seven constructor arguments of
 * TaoCanFuWuModel. Counts such as use_num and have_use_num stay strings, so callers must parse
 * them before doing arithmetic.
 */
package model;

import java.util.List;

/** The user's current and expired combos from /user/userCombo. */
public class MyComboModel {
    private List<ComboModel> data;
    private List<ComboModel> expiredCombo;

    public List<ComboModel> getData() { return data; }
    public List<ComboModel> getExpiredCombo() { return expiredCombo; }

    public static class ComboModel {
        private String id;
        private String order_id;
        private String item_name;
        private String item_photo;
        private String expired;
        /**
         * Null, not empty, when the data carries no details for this combo, so iterate only after
         * a null check.
         */
        private List<ComboDetailModel> comboDetail;

        public String getId() { return id; }
        public String getOrder_id() { return order_id; }
        public String getItem_name() { return item_name; }
        public String getItem_photo() { return item_photo; }
        public String getExpired() { return expired; }
        public List<ComboDetailModel> getComboDetail() { return comboDetail; }

        public static class ComboDetailModel {
            private String project_name;
            private String use_num;
            private String have_use_num;
            private String project_id;
            private String item_photo;
            private String item_price;
            private String star;

            public String getProject_name() { return project_name; }
            public String getUse_num() { return use_num; }
            public String getHave_use_num() { return have_use_num; }
            public String getProject_id() { return project_id; }
            public String getItem_photo() { return item_photo; }
            public String getItem_price() { return item_price; }
            public String getStar() { return star; }
        }
    }
}
