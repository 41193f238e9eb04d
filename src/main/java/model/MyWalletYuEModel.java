/*
 * Pairs the user's balance with the list of its records; each record has an item, type, amount,
 * payment time and num_money, all strings. The balance string is in fen, so showing it in yuan
 * means parsing and dividing by 100, e.g. "1250" shows as 12.50.
 */
package model;

import java.util.List;

/** Balance (fen) and its records from /user/recharge_record. */
public class MyWalletYuEModel {
    private String user_money;
    private List<YuEModel> data;

    public String getUser_money() { return user_money; }
    public List<YuEModel> getData() { return data; }

    public static class YuEModel {
        private String item;
        private String type;
        private String money;
        private String pay_time;
        private String num_money;

        public String getItem() { return item; }
        public String getType() { return type; }
        public String getMoney() { return money; }
        public String getPay_time() { return pay_time; }
        public String getNum_money() { return num_money; }
    }
}
