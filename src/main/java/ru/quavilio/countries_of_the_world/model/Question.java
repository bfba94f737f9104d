/*
 * A quiz item made of two text parts, each with its own int type, a correct flag fixed at
 * construction, and an answered flag from BaseGameModel. It stores values and returns them; it
 * neither checks answers nor interprets the type codes.
 */
package ru.quavilio.countries_of_the_world.model;

public class Question extends BaseGameModel {

    @Override
    public boolean isAnswered() {
        return answered;
    }

    @Override
    public String getText_primary() {
        return text_primary;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    @Override
    public void setText_primary(String text_primary) {
        this.text_primary = text_primary;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public String getText_secondary() {
        return text_secondary;
    }

    public void setText_secondary(String text_secondary) {
        this.text_secondary = text_secondary;
    }

    public int getPrimary_type() {
        return primary_type;
    }

    public void setPrimary_type(int primary_type) {
        this.primary_type = primary_type;
    }

    public int getSecondary_type() {
        return secondary_type;
    }

    public void setSecondary_type(int secondary_type) {
        this.secondary_type = secondary_type;
    }

    /**
     * Set by the constructor or setCorrect and never derived from the texts; isAnswered tracks
     * separately whether the item has been answered.
     */
    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    static final long serialVersionUID = 15414L;

    private String text_secondary;

    private int primary_type;

    private int secondary_type;

    private boolean correct;

    /**
     * The item type and the two text types are separate ints, so swapping them is not caught here;
     * answered is not a parameter and starts false.
     */
    public Question(int type,
                    String text_primary,
                    String text_secondary,
                    int primary_type,
                    int secondary_type,
                    boolean correct) {

        this.type = type;
        this.text_primary = text_primary;
        this.text_secondary = text_secondary;
        this.primary_type = primary_type;
        this.secondary_type = secondary_type;
        this.correct = correct;
    }
}
