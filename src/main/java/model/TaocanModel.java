/*
 * Carries a chosen item or combo between screens: id, price, name, type id and name, photo, rating
 * and a count. Fields are public, so they can be set directly as well as read through getters;
 * typeId, body_photo and rating have no getter.
 */
package model;

import java.io.Serializable;

/** A chosen service item or combo on its way to the checkout screens (price in fen). */
public class TaocanModel implements Serializable {
    public int id;
    public double price;
    public String name;
    public int typeId;
    public String typeName;
    public String body_photo;
    public String rating;
    public int count;

    public TaocanModel(int id, double price, String name, int typeId, String typeName, String body_photo, String rating) {
        this.id = id;
        this.price = price;
        this.name = name;
        this.typeId = typeId;
        this.typeName = typeName;
        this.body_photo = body_photo;
        this.rating = rating;
        // The count starts at 1 for every new instance; it is not one of the constructor
        // arguments.
        this.count = 1;
    }

    public int getId() { return id; }
    public double getPrice() { return price; }
    public String getName() { return name; }
    public String getTypeName() { return typeName; }
    public int getCount() { return count; }
}
