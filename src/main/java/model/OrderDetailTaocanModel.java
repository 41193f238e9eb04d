/*
 * Holds the reduced detail of a combo order, which carries only the customer's name and phone
 * inside one data object.
 */
package model;

/** Details of a combo order from /user/project_details. */
public class OrderDetailTaocanModel {
    private TaocanDetailMess data;

    public TaocanDetailMess getData() { return data; }

    public static class TaocanDetailMess {
        private String user_name;
        private String user_phone;

        public String getUser_name() { return user_name; }
        public String getUser_phone() { return user_phone; }
    }
}
