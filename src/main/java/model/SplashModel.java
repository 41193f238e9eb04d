package model;

import java.util.List;

/** Images of /index/getImage (banners, guide pages) with their links. */
public class SplashModel {
    private List<ImgModel> data;

    public List<ImgModel> getData() { return data; }

    public static class ImgModel {
        private String images;
        private String link;

        public String getImages() { return images; }
        public String getLink() { return link; }
    }
}
