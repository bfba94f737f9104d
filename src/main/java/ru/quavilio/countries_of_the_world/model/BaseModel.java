/*
 * Serializable base whose name and image fields Country reads and writes through the abstract
 * accessors.
 */
package ru.quavilio.countries_of_the_world.model;

import java.io.Serializable;

abstract class BaseModel implements Serializable {

    abstract String getImage();

    abstract String getName();

    abstract void setImage(String image);

    abstract void setName(String name);

    static final long serialVersionUID = 8965114L;

    String name;

    String image;
}
