/*
 * Nests one combo's full record two levels deep, under data and then combo. The record has an id,
 * name, price, photo, a detail-image value, a star rating, the number of raters, and the list of
 * included services, each a name and a time. Reach the services through
 * getData().getCombo().getItems(); any level absent from the data reads as null. FuwuModel has the
 * same two fields as the recommended-combo item type in HDTaoCanModel.
 */
package model;

import java.util.List;

/** One combo with its services from /combo/comboDetail. */
public class TaocanDetailModel {
    private TaocanDetail data;

    public TaocanDetail getData() { return data; }

    public static class TaocanDetail {
        private DetailsModel combo;

        public DetailsModel getCombo() { return combo; }

        public static class DetailsModel {
            private String combo_id;
            private String item_name;
            private String item_price;
            private String item_photo;
            private String imagedetails;
            private String star;
            private String star_people;
            private List<FuwuModel> items;

            public String getCombo_id() { return combo_id; }
            public String getItem_name() { return item_name; }
            public String getItem_price() { return item_price; }
            public String getItem_photo() { return item_photo; }
            public String getImagedetails() { return imagedetails; }
            public String getStar() { return star; }
            public String getStar_people() { return star_people; }
            public List<FuwuModel> getItems() { return items; }

            public static class FuwuModel {
                private String item_name;
                private String time;

                public String getItem_name() { return item_name; }
                public String getTime() { return time; }
            }
        }
    }
}
