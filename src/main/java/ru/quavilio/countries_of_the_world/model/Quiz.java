/*
 * A multiple-choice item: question text, image, answer variants and the correct variant's index
 * are fixed at construction. Only the chosen variant, the answered flag, the type and the question
 * text can change afterwards. It stores values only and does not compare the chosen variant with
 * the correct one.
 */
package ru.quavilio.countries_of_the_world.model;

public class Quiz extends BaseGameModel {

    public int getAnswered_variant() {
        return answered_variant;
    }

    public int getCorrect_variant() {
        return correct_variant;
    }

    public String getImage() {
        return image;
    }

    @Override
    public String getText_primary() {
        return text_primary;
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * Returns the stored array itself, so changes to its elements are visible through this Quiz.
     */
    public String[] getVariants() {
        return variants;
    }

    @Override
    public boolean isAnswered() {
        return answered;
    }

    @Override
    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public void setAnswered_variant(int answered_variant) {
        this.answered_variant = answered_variant;
    }

    @Override
    public void setText_primary(String text_primary) {
        this.text_primary = text_primary;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    static final long serialVersionUID = 1001L;

    private final String image;

    private final String[] variants;

    /**
     * Starts at 0, the same value as choosing the first variant, so isAnswered tells whether it
     * was really set.
     */
    private int answered_variant;

    private final int correct_variant;

    /**
     * The question argument is stored as text_primary; correct_variant is not range-checked
     * against the length of variants.
     */
    public Quiz(int type,
                String question,
                String image,
                String[] variants,
                int correct_variant) {

        this.type = type;
        this.image = image;
        this.text_primary = question;
        this.variants = variants;
        this.correct_variant = correct_variant;
    }
}
