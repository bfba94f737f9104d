/*
 * Serializable base for quiz items; Question and Quiz implement its accessors over package-private
 * primary text, type and answered fields, with answered starting false.
 */
package ru.quavilio.countries_of_the_world.model;

import java.io.Serializable;

abstract class BaseGameModel implements Serializable {

    abstract String getText_primary();

    abstract int getType();

    abstract boolean isAnswered();

    abstract void setAnswered(boolean answered);

    abstract void setText_primary(String text_primary);

    abstract void setType(int type);

    static final long serialVersionUID = 2113414L;

    String text_primary;

    int type;

    boolean answered = false;
}
