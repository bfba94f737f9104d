/*
 * Feeds a RecyclerView with one of three lists (continents, countries or wonders), chosen once by
 * the viewType string given to a constructor. Each public constructor fills only its own list and,
 * for countries and wonders, a second full copy. getItemCount, onCreateViewHolder and
 * onBindViewHolder all switch on viewType to reach that list and the matching holder. The filter
 * methods rebuild the shown list from the full copy and refresh every row. The holders bind a
 * row's name, image and click listener, and the listener interfaces carry a click back to the
 * hosting screen.
 */
package app.countries.ui;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.util.ArrayList;
import java.util.List;

import ru.quavilio.countries_of_the_world.R;
import ru.quavilio.countries_of_the_world.model.Continent;
import ru.quavilio.countries_of_the_world.model.Country;
import ru.quavilio.countries_of_the_world.model.Wonder;
import utils.ImageUtils;

public class ExploreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Selects which data set the adapter shows
    private final String viewType;

    /**
     * These are the lists shown right now. The adapter's viewType reads only the one its
     * constructor filled, and the filter methods clear and refill it in place.
     */
    private List<Continent> continents;
    private List<Country> countries;
    private List<Wonder> wonders;

    private OnContinentClickListener continentListener;
    private OnCountryClickListener countryListener;
    private OnWonderClickListener wonderListener;

    /**
     * These are the full copies kept for filtering. The continent constructor sets neither, so a
     * continent adapter ignores both filter calls.
     */
    private List<Country> allCountries;
    private List<Wonder> allWonders;

    /**
     * The three public overloads all take a List and are told apart by the listener type. viewType
     * must name the set the chosen overload fills, for example "VIEW_WONDERS" here; otherwise
     * getItemCount reads a list that was left null. Both lists are separate copies, so filtering
     * never changes the caller's list or the full copy.
     */
    public ExploreAdapter(String viewType, List<Wonder> data, OnWonderClickListener listener) {
        this(viewType);
        this.wonders = new ArrayList<>(data);
        this.allWonders = new ArrayList<>(data);
        this.wonderListener = listener;
    }

    public ExploreAdapter(String viewType, List<Country> data, OnCountryClickListener listener) {
        this(viewType);
        this.countries = new ArrayList<>(data);
        this.allCountries = new ArrayList<>(data);
        this.countryListener = listener;
    }

    public ExploreAdapter(String viewType, List<Continent> data, OnContinentClickListener listener) {
        this(viewType);
        this.continents = new ArrayList<>(data);
        this.continentListener = listener;
    }

    /**
     * This only sets viewType. Every public constructor goes through it, so the final field is
     * assigned exactly once.
     */
    private ExploreAdapter(String viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getItemCount() {
        // An unknown viewType gives zero rows, so nothing is ever bound for it.
        switch (viewType) {
            case "VIEW_CONTINENTS":
                return continents.size();
            case "VIEW_COUNTRIES":
                return countries.size();
            case "VIEW_WONDERS":
                return wonders.size();
            default:
                return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast must match the holder type that onCreateViewHolder chose for the same viewType.
        // An unknown viewType binds nothing.
        switch (viewType) {
            case "VIEW_CONTINENTS":
                Continent continent = continents.get(position);
                ((ContinentCountryViewHolder) holder).bindContinent(continent, continentListener);
                break;
            case "VIEW_COUNTRIES":
                Country country = countries.get(position);
                ((ContinentCountryViewHolder) holder).bindCountry(country, countryListener);
                break;
            case "VIEW_WONDERS":
                Wonder wonder = wonders.get(position);
                ((WonderViewHolder) holder).bindWonder(wonder, wonderListener);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        // Wonders get their own layout and holder. Continents, countries and any other viewType
        // share the country layout, whose holder has bind methods for both.
        if (viewType.equals("VIEW_WONDERS")) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_wonder_item, parent, false);
            return new WonderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_country_item, parent, false);
            return new ContinentCountryViewHolder(view);
        }
    }

    /**
     * Rebuilds countries from allCountries with a case-insensitive substring match on the name,
     * keeping the original order. For example, with the full list France, Finland, Peru, the
     * filter "FR" becomes "fr", which only "france" contains, so one row is shown. An empty filter
     * shows all three again.
     */
    public void filterCountries(String filterString) {
        // Returns early when the adapter was not built with countries.
        if (countries == null || allCountries == null) {
            return;
        }
        countries.clear();
        if (filterString.isEmpty()) {
            countries.addAll(allCountries);
        } else {
            filterString = filterString.toLowerCase();
            for (Country country : allCountries) {
                if (country.getName().toLowerCase().contains(filterString)) {
                    countries.add(country);
                }
            }
        }
        // Any number of rows may have changed, so every row is rebound.
        notifyDataSetChanged();
    }

    /**
     * Works like filterCountries, matching the wonder name against allWonders.
     */
    public void filterWonders(String filterString) {
        if (wonders == null || allWonders == null) {
            return;
        }
        wonders.clear();
        if (filterString.isEmpty()) {
            wonders.addAll(allWonders);
        } else {
            filterString = filterString.toLowerCase();
            for (Wonder wonder : allWonders) {
                if (wonder.getName().toLowerCase().contains(filterString)) {
                    wonders.add(wonder);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Serves both continent and country rows from one layout. The view references are looked up
     * once here and reused each time the row is rebound.
     */
    static class ContinentCountryViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView nameView;
        private final LinearLayout container;

        ContinentCountryViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.card_image);
            container = itemView.findViewById(R.id.card_main);
            nameView = itemView.findViewById(R.id.card_name);
        }

        /**
         * The continent image is a vector drawable whose resource id is looked up from the
         * continent's image name among drawables. A click passes only the continent name, not the
         * object.
         */
        void bindContinent(final Continent continent, final OnContinentClickListener listener) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onContinentClick(continent.getName());
                }
            });
            nameView.setText(continent.getName());
            imageView.setImageDrawable(VectorDrawableCompat.create(
                    imageView.getResources(),
                    ImageUtils.getResourceId(imageView.getContext(), continent.getImage(), "drawable"),
                    imageView.getContext().getTheme()
            ));
        }

        void bindCountry(final Country country, final OnCountryClickListener listener) {
            // The bitmap is decoded at half the screen width and height. The click listener, image
            // and name are always set, so a recycled row never keeps what it showed before; an
            // image that fails to load leaves the picture empty.
            Bitmap photo = ImageUtils.loadBitmap(imageView.getContext(), country.getImage(), ImageUtils.getScreenWidth()/2, ImageUtils.getScreenHeight()/2);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCountryClick(country);
                }
            });
            imageView.setImageBitmap(photo);
            nameView.setText(country.getName());
        }
    }

    /**
     * Holds the views of a wonder row, found once per inflated row.
     */
    static class WonderViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView textView;
        private final FrameLayout container;

        WonderViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.card_image);
            container = itemView.findViewById(R.id.card_main);
            textView = itemView.findViewById(R.id.card_text);
        }

        void bindWonder(final Wonder wonder, final OnWonderClickListener listener) {
            // Same half-screen decode as bindCountry. The listener, text and image are always
            // set, as there.
            Bitmap photo = ImageUtils.loadBitmap(imageView.getContext(), wonder.getImage(), ImageUtils.getScreenWidth()/2, ImageUtils.getScreenHeight()/2);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onWonderClick(wonder);
                }
            });
            textView.setText(wonder.getName());
            imageView.setImageBitmap(photo);
        }
    }

    /**
     * These are callbacks the hosting screen supplies. Each is called on a row click with the item
     * that was bound to that row.
     */
    public interface OnWonderClickListener {
        void onWonderClick(Wonder wonder);
    }

    public interface OnCountryClickListener {
        void onCountryClick(Country country);
    }

    public interface OnContinentClickListener {
        void onContinentClick(String continentName);
    }

}
