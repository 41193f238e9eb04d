/*
 * Holds the user's coupon list; each coupon has only a name and a ctype string, both null when
 * absent.
 */
package model;

import java.util.List;

/** The user's coupons from /user/coupon. */
public class MyCouponModel {
    private List<CouponModel> data;

    public List<CouponModel> getData() { return data; }

    public static class CouponModel {
        private String coupon_name;
        private String ctype;

        public String getCoupon_name() { return coupon_name; }
        public String getCtype() { return ctype; }
    }
}
