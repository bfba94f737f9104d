package ru.quavilio.countries_of_the_world.model;

/**
 * A continent; image names its drawable (a vector icon). name and image live in BaseModel's
 * fields.
 */
public class Continent extends BaseModel {

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    static final long serialVersionUID = 14515L;

    public Continent(String name, String image) {
        this.name = name;
        this.image = image;
    }
}
