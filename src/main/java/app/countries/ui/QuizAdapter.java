/*
 * Shows finished quiz items in the shared list row: an image or text prompt, the variant that was
 * picked, and a true/false mark coloured to match. getView, getItem and getCount read the
 * adapter's own copy of the list.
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
import ru.quavilio.countries_of_the_world.model.Quiz;
import utils.ImageUtils;

public class QuizAdapter extends ArrayAdapter<Quiz> {

    private final List<Quiz> quizzes;

    public QuizAdapter(@NonNull Context context, int resource, @NonNull List<Quiz> objects) {
        super(context, resource, objects);
        // The list is copied, so changes to the caller's list after construction do not show.
        this.quizzes = new ArrayList<>(objects);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        }
        // These views are looked up again on every call, since no holder is stored on the row.
        TextView text_primary_tv = convertView.findViewById(R.id.tv_list_primary);
        TextView text_secondary_tv = convertView.findViewById(R.id.tv_list_secondary);
        TextView answered_tv = convertView.findViewById(R.id.tv_list_answer);
        ImageView image_iv = convertView.findViewById(R.id.iv_list_img);
        Quiz quiz = quizzes.get(position);
        // For types 0 and 1 the primary text names an image
        if (quiz.getType()==0 || quiz.getType()==1) {
            // Both visibilities are set, so a recycled row shows only the view for this quiz's
            // type.
            image_iv.setVisibility(View.VISIBLE);
            text_primary_tv.setVisibility(View.GONE);
            image_iv.setImageBitmap(ImageUtils.loadBitmap(image_iv.getContext(), quiz.getText_primary(), ImageUtils.getScreenWidth()/2, ImageUtils.getScreenHeight()/2));
        } else {
            image_iv.setVisibility(View.GONE);
            text_primary_tv.setVisibility(View.VISIBLE);
            text_primary_tv.setText(quiz.getText_primary());
        }
        // answered_variant is used as an index into variants and must lie within it. For example,
        // variants A, B, C with answered 1 and correct 2 shows B, the sprint_false label and the
        // false_answer colour.
        text_secondary_tv.setText(quiz.getVariants()[quiz.getAnswered_variant()]);
        // Both the text and the colour follow the same test: whether the picked variant equals the
        // correct one.
        answered_tv.setText(quiz.getAnswered_variant() == quiz.getCorrect_variant() ? R.string.sprint_true : R.string.sprint_false);
        answered_tv.setTextColor(ContextCompat.getColor(image_iv.getContext(), quiz.getAnswered_variant() == quiz.getCorrect_variant() ? R.color.true_answer : R.color.false_answer));
        return convertView;
    }

    @Override
    public Quiz getItem(int position) {
        return quizzes.get(position);
    }

    @Override
    public int getCount() {
        return quizzes.size();
    }
}
