/*
 * A wonder record: name and image go into BaseModel's fields through the overrides, while desc is
 * its own field, set only by the constructor and read through getDesc().
 */
package ru.quavilio.countries_of_the_world.model;

/**
 * A wonder of the world with its picture's drawable name and a short description.
 */
public class Wonder extends BaseModel {

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Fixed id for Java serialization, distinct from Continent's.
     */
    static final long serialVersionUID = 14516L;

    private String desc;

    public Wonder(String name, String image, String desc) {
        this.name = name;
        this.image = image;
        this.desc = desc;
    }
}
