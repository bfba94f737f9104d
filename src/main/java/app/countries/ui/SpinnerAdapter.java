/*
 * Supplies spinner rows that pair a label with a vector icon tinted white, taking both from
 * parallel arrays by position. The closed spinner and its drop-down list draw rows the same way.
 * Each inflated row keeps its views in a tag, so a recycled row skips the lookups.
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
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ru.quavilio.countries_of_the_world.R;

public class SpinnerAdapter extends ArrayAdapter<String> {

    private final String[] labels;
    private final int[] imageIds;
    private final Context context;

    public SpinnerAdapter(Context context, int resource, String[] labels, int[] imageIds) {
        // labels is ArrayAdapter's list, so getItem gives the label at a position. The row count
        // and content come only from the two arrays.
        super(context, resource, labels);
        this.labels = labels;
        this.imageIds = imageIds;
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A new holder is made on each call but is replaced by the tagged one when a row is
        // reused.
        SpinnerViewHolder holder = new SpinnerViewHolder();
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.spinner_item, parent, false);
            holder.imageView = convertView.findViewById(R.id.iv_spinner);
            holder.textView = convertView.findViewById(R.id.tv_spinner);
            // The tag is what lets the else branch recover the views of a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (SpinnerViewHolder) convertView.getTag();
        }
        // imageIds must be at least as long as labels, because positions run up to getCount, which
        // counts labels.
        holder.imageView.setImageDrawable(VectorDrawableCompat.create(holder.imageView.getResources(), imageIds[position], holder.imageView.getContext().getTheme()));
        holder.imageView.setColorFilter(ContextCompat.getColor(holder.imageView.getContext(), R.color.white));
        holder.textView.setText(labels[position]);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Drop-down rows reuse the same layout and binding as the closed spinner.
        return getView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    private static class SpinnerViewHolder {
        ImageView imageView;
        TextView textView;
    }
}
