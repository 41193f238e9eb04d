/*
 * Holds the user's car list; each car keeps its plate parts, brand, frame and engine numbers,
 * photo and owner contact, all as strings. The nested car type is Serializable, so a car can be
 * put into an Intent or Bundle as a single extra.
 */
package model;

import java.io.Serializable;
import java.util.List;

/** The user's cars from /car/carList. */
public class MyCarModel {
    private List<CarMessageModel> data;

    public List<CarMessageModel> getData() { return data; }

    public static class CarMessageModel implements Serializable {
        private String id;
        private String province_code;
        private String city_code;
        private String car_number;
        private String car_brand;
        private String car_identity;
        private String engine_number;
        private String xc_img;
        private String username;
        private String phone;

        /** A car not yet known to the server (no id, photo, engine or frame number). */
        public CarMessageModel(String province_code, String city_code, String car_number, String car_brand,
                               String username, String phone) {
            // The chained assignment sets the four fields the caller does not supply to the empty
            // string rather than null, so their getters on a car built here return "" and callers
            // can skip null checks for them.
            this.id = this.xc_img = this.engine_number = this.car_identity = "";
            this.province_code = province_code;
            this.city_code = city_code;
            this.car_number = car_number;
            this.car_brand = car_brand;
            this.username = username;
            this.phone = phone;
        }

        public String getId() { return id; }
        public String getProvince_code() { return province_code; }
        public String getCity_code() { return city_code; }
        public String getCar_number() { return car_number; }
        public String getCar_brand() { return car_brand; }
        public String getCar_identity() { return car_identity; }
        public String getEngine_number() { return engine_number; }
        public String getXc_img() { return xc_img; }
        public String getUsername() { return username; }
        public String getPhone() { return phone; }
    }
}
