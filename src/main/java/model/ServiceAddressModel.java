/*
 * Holds the user's service address list; each address has contact name, phone, address text, a
 * default flag, type, sex, and the residential area and city it belongs to. The entry type is
 * Serializable, so one address can be handed between screens as a single extra.
 */
package model;

import java.io.Serializable;
import java.util.List;

/** The user's service addresses from /user/serviceAddress. */
public class ServiceAddressModel {
    private List<SModel> data;

    public List<SModel> getData() { return data; }

    public static class SModel implements Serializable {
        private String id;
        private String contact_name;
        private String phone;
        private String address;
        private String is_default;
        private String type;
        private String sex;
        private String xiaoqu_id;
        private String city_id;
        private String city_name;
        private String region_name;

        public String getId() { return id; }
        public String getContact_name() { return contact_name; }
        public String getPhone() { return phone; }
        public String getAddress() { return address; }
        public String getIs_default() { return is_default; }
        /**
         * is_default is the only field with a setter, so the default flag can be changed on a
         * local entry without rebuilding it; this class sends the new value nowhere.
         */
        public void setIs_default(String is_default) { this.is_default = is_default; }
        public String getType() { return type; }
        public String getSex() { return sex; }
        public String getXiaoqu_id() { return xiaoqu_id; }
        public String getCity_id() { return city_id; }
        public String getCity_name() { return city_name; }
        public String getRegion_name() { return region_name; }
    }
}
