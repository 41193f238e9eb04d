/*
 * Holds the list of residential areas, each an id and name pair kept as strings; a list or field
 * missing from the data stays null.
 */
package model;

import java.util.List;

/** Residential areas of a city from /index/getXiaoqu. */
public class ChoosePlotModel {
    private List<PlotModel> data;

    public List<PlotModel> getData() { return data; }

    public static class PlotModel {
        private String region_id;
        private String region_name;

        public String getRegion_id() { return region_id; }
        public String getRegion_name() { return region_name; }
    }
}
