/*
 * Holds the community post list; each post has an id, image, type, creation time, like count and
 * name as strings.
 */
package model;

import java.util.List;

/** Community posts from /compan/companList. */
public class SheQuanListModel {
    private List<ListModel> data;

    public List<ListModel> getData() { return data; }

    public static class ListModel {
        private String id;
        private String image;
        private String type_genus;
        private String create_time;
        private String like_number;
        private String name;

        public String getId() { return id; }
        public String getImage() { return image; }
        public String getType_genus() { return type_genus; }
        public String getCreate_time() { return create_time; }
        public String getLike_number() { return like_number; }
        /**
         * The like count is the only settable field, so a row can show a changed count locally;
         * since it stays a string, changing it means parsing, adding and converting back, e.g. "7"
         * to "8".
         */
        public void setLike_number(String like_number) { this.like_number = like_number; }
        public String getName() { return name; }
    }
}
