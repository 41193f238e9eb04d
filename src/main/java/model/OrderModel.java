/*
 * Holds the user's order list; each order has two ids, status and state strings, creation time,
 * total price, coupon amount and a list of line items. Each line item keeps its photo, name,
 * price, two time values, city, area, position and its own state. Only the line-item type is
 * Serializable, so a single item can travel as an Intent extra while an Order as a whole cannot.
 */
package model;

import java.io.Serializable;
import java.util.List;

/** The user's orders from /user/orderList (and its status filters). */
public class OrderModel {
    private List<Order> data;

    public List<Order> getData() { return data; }

    public static class Order {
        private String id;
        private String order_id;
        private String status;
        private String state;
        private String created;
        private String total_price;
        private String coupon_money;
        /**
         * Inside this class the simple name OrderDetailModel means the nested line-item type
         * below, not the separate top-level model.OrderDetailModel.
         */
        private List<OrderDetailModel> item;

        public String getId() { return id; }
        public String getOrder_id() { return order_id; }
        public String getStatus() { return status; }
        public String getState() { return state; }
        public String getCreated() { return created; }
        public String getTotal_price() { return total_price; }
        public String getCoupon_money() { return coupon_money; }
        public List<OrderDetailModel> getItem() { return item; }

        public static class OrderDetailModel implements Serializable {
            private String item_photo;
            private String item_name;
            private String item_price;
            private String f_time;
            private String s_time;
            private String city;
            private String zonearea;
            private String position;
            private String state;

            public String getItem_photo() { return item_photo; }
            public String getItem_name() { return item_name; }
            public String getItem_price() { return item_price; }
            public String getF_time() { return f_time; }
            public String getS_time() { return s_time; }
            public String getCity() { return city; }
            public String getZonearea() { return zonearea; }
            public String getPosition() { return position; }
            public String getState() { return state; }
        }
    }
}
