/*
 * Wraps one service order's details: customer name and phone, plate, address, before and after
 * service values, a photo and a list of question entries that each hold only a content string. All
 * values are strings with no setters, so any missing part reads as null.
 */
package model;

import java.util.List;

/** Details of a service order from /user/project_details. */
public class OrderDetailModel {
    private DetailModel data;

    public DetailModel getData() { return data; }

    public static class DetailModel {
        private String user_name;
        private String user_phone;
        private String car_number;
        private String address;
        private String service_before;
        private String service_after;
        private String photo;
        /**
         * Null, not empty, when the data carries no questions, so loop over it only after a null
         * check.
         */
        private List<Question> question;

        public String getUser_name() { return user_name; }
        public String getUser_phone() { return user_phone; }
        public String getCar_number() { return car_number; }
        public String getAddress() { return address; }
        public String getService_before() { return service_before; }
        public String getService_after() { return service_after; }
        public String getPhoto() { return photo; }
        public List<Question> getQuestion() { return question; }

        public static class Question {
            private String content;

            public String getContent() { return content; }
        }
    }
}
