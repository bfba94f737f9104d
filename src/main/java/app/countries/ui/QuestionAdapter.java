/*
 * Shows a list of answered questions, one row per question. Each row has either an image or a text
 * prompt, the question's secondary text, and a true/false label coloured by whether the answer
 * matched. getView, getItem and getCount all read the adapter's own copy of the list.
 */
package app.countries.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import ru.quavilio.countries_of_the_world.R;
import ru.quavilio.countries_of_the_world.model.Question;
import utils.ImageUtils;

public class QuestionAdapter extends ArrayAdapter<Question> {

    private final List<Question> questions;

    public QuestionAdapter(@NonNull Context context, int resource, @NonNull List<Question> questions) {
        super(context, resource, questions);
        // This is a separate copy, so later changes to the passed list do not alter the rows.
        this.questions = new ArrayList<>(questions);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        }
        // No holder is kept, so the views are looked up on every call, including for recycled
        // rows.
        TextView text_primary_tv = convertView.findViewById(R.id.tv_list_primary);
        TextView text_secondary_tv = convertView.findViewById(R.id.tv_list_secondary);
        TextView answered_tv = convertView.findViewById(R.id.tv_list_answer);
        ImageView image_iv = convertView.findViewById(R.id.iv_list_img);
        Question question = questions.get(position);
        // For types 0 and 1 the primary text names an image
        if (question.getType()==0 || question.getType()==1) {
            // Visibility is set in both branches, so a recycled row never keeps the other type's
            // view showing.
            image_iv.setVisibility(View.VISIBLE);
            text_primary_tv.setVisibility(View.GONE);
            image_iv.setImageBitmap(ImageUtils.loadBitmap(image_iv.getContext(), question.getText_primary(), ImageUtils.getScreenWidth()/2, ImageUtils.getScreenHeight()/2));
        } else {
            image_iv.setVisibility(View.GONE);
            text_primary_tv.setVisibility(View.VISIBLE);
            text_primary_tv.setText(question.getText_primary());
        }
        text_secondary_tv.setText(question.getText_secondary());
        // The label shows isAnswered, while the colour marks whether isAnswered equals isCorrect.
        // For example, isAnswered false and isCorrect false shows sprint_false in the true_answer
        // colour.
        answered_tv.setText(question.isAnswered() ? R.string.sprint_true : R.string.sprint_false);
        answered_tv.setTextColor(ContextCompat.getColor(image_iv.getContext(), question.isAnswered() == question.isCorrect() ? R.color.true_answer : R.color.false_answer));
        return convertView;
    }

    @Override
    public Question getItem(int position) {
        return questions.get(position);
    }

    @Override
    public int getCount() {
        return questions.size();
    }

}
