/*
 * Pairs the user's total points with the list of point records; each record has an item, a points
 * value, a time and a num_integral value, all kept as strings that callers parse themselves.
 */
package model;

import java.util.List;

/** Points and their records from /user/integral_record. */
public class MyWalletJiFenModel {
    private String user_integral;
    private List<JiFenModel> data;

    public String getUser_integral() { return user_integral; }
    public List<JiFenModel> getData() { return data; }

    public static class JiFenModel {
        private String item;
        private String integral;
        private String time;
        private String num_integral;

        public String getItem() { return item; }
        public String getIntegral() { return integral; }
        public String getTime() { return time; }
        public String getNum_integral() { return num_integral; }
    }
}
