/*
 * Wraps the comment list of a community post one level down, under data and then comments; each
 * comment has the author's image and name, the time added and the text, all strings. Reach entries
 * through getData().getComments(), checking each step for null.
 */
package model;

import java.util.List;

/** Comments of a community post from /compan/commentList. */
public class SheQuanCommentModel {
    private CommentModel data;

    public CommentModel getData() { return data; }

    public static class CommentModel {
        private List<CommentTypeModel> comments;

        public List<CommentTypeModel> getComments() { return comments; }

        public static class CommentTypeModel {
            private String user_image;
            private String user_name;
            private String add_time;
            private String comment;

            public String getUser_image() { return user_image; }
            public String getUser_name() { return user_name; }
            public String getAdd_time() { return add_time; }
            public String getComment() { return comment; }
        }
    }
}
