/*
 * Holds one service row of a bought combo: the same seven fields as a combo detail entry in
 * MyComboModel plus an isCheck string. Only the name, the two counts and isCheck have getters, and
 * isCheck is the only value that can change after construction.
 */
package model;

/** One service of a bought combo with its total and used counts. */
public class TaoCanFuWuModel {
    private String project_name;
    private String use_num;
    private String have_use_num;
    private String project_id;
    private String item_photo;
    private String item_price;
    private String star;
    private String isCheck;

    public TaoCanFuWuModel(String project_name, String use_num, String have_use_num, String project_id,
                           String item_photo, String item_price, String star, String isCheck) {
        this.project_name = project_name;
        this.use_num = use_num;
        this.have_use_num = have_use_num;
        this.project_id = project_id;
        this.item_photo = item_photo;
        this.item_price = item_price;
        this.star = star;
        this.isCheck = isCheck;
    }

    public String getProject_name() { return project_name; }
    public String getUse_num() { return use_num; }
    public String getHave_use_num() { return have_use_num; }
    public String getIsCheck() { return isCheck; }
    public void setIsCheck(String isCheck) { this.isCheck = isCheck; }
}
