/*
 * Drives MainActivity under Robolectric through its country, continent and wonder lists, the
 * country detail with its wiki and map panes, and activity recreation, checking what is displayed
 * against the data returned by AppInitializer. Each test builds a fresh activity after resetting
 * the ad and store counters, then clicks views by id and drains the main looper after each action
 * so posted work finishes before any assertion. List contents are read by laying the RecyclerView
 * out at a fixed 480 by 800 and binding every adapter position into a new holder. Pictures are
 * compared pixel for pixel with bitmaps decoded through ImageUtils.
 */
package ru.quavilio.countries_of_the_world;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.FakeStore;
import com.google.android.gms.ads.FakeAds;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ru.quavilio.countries_of_the_world.activity.MainActivity;
import ru.quavilio.countries_of_the_world.model.Continent;
import ru.quavilio.countries_of_the_world.model.Country;
import ru.quavilio.countries_of_the_world.model.Wonder;
import startup.AppInitializer;
import utils.ImageUtils;

/** The country, continent and wonder lists, a country's details, wiki and map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreTest {
    /**
     * Kept so tests can call recreate; the activity reference a must be fetched again from it
     * after each recreate, because the old instance is replaced.
     */
    private ActivityController<MainActivity> ctl;
    private MainActivity a;

    /**
     * The counters are reset before the activity is built, so assertions such as
     * interstitialsShown() == 1 count only this test's own actions.
     */
    @Before
    public void start() {
        FakeAds.reset();
        FakeStore.reset();
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        a = ctl.get();
        idle();
    }

    /**
     * Runs every task already due on the main looper without moving the clock forward, so delayed
     * posts stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AppInitializer data() {
        return AppInitializer.getInstance();
    }

    /**
     * Draining the looper after the click lets handlers that post their UI changes finish before
     * the caller asserts.
     */
    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * isShown is true only if the view and every ancestor are visible and attached, so a field
     * inside a hidden include reads false even when its own visibility is VISIBLE.
     */
    private boolean shown(int id) {
        return a.findViewById(id).isShown();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Assumes the ImageView holds a BitmapDrawable; any other drawable type makes the cast throw.
     */
    private Bitmap image(int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Decodes at half the screen width and height, and Bitmap.sameAs needs equal dimensions and
     * pixels, so a match means the view holds a bitmap decoded with these bounds.
     */
    private Bitmap load(String name) {
        return ImageUtils.loadBitmap(a, name, ImageUtils.getScreenWidth() / 2, ImageUtils.getScreenHeight() / 2);
    }

    /**
     * Each call measures and lays out again, so a scrollToPosition issued since the last call
     * takes effect and the layout manager has child views for findViewHolderForAdapterPosition and
     * findFirstVisibleItemPosition.
     */
    private RecyclerView list() {
        RecyclerView r = a.findViewById(R.id.recycler_view);
        r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 480, 800);
        return r;
    }

    /** The names of all the list's rows, each bound as on screen and each with its picture. */
    @SuppressWarnings("unchecked")
    private List<String> rows() {
        RecyclerView r = list();
        RecyclerView.Adapter<RecyclerView.ViewHolder> ad = r.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ad.getItemCount(); i++) {
            // A fresh holder for every position, rather than the attached children, covers rows
            // that would be off screen at 800 pixels high.
            RecyclerView.ViewHolder h = ad.createViewHolder(r, ad.getItemViewType(i));
            ad.bindViewHolder(h, i);
            assertNotNull(((ImageView) h.itemView.findViewById(R.id.card_image)).getDrawable());
            TextView t = h.itemView.findViewById(R.id.card_name);
            // Rows that have no card_name view fall back to card_text, the view the wonder rows
            // use.
            names.add((t != null ? t : (TextView) h.itemView.findViewById(R.id.card_text)).getText().toString());
        }
        return names;
    }

    private void tap(int position) {
        // The scroll is only requested here; the second list() call lays out again, so the holder
        // for the target position exists before it is looked up.
        list().scrollToPosition(position);
        list().findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Anything that is neither Country nor Wonder is cast to Continent, so a list of any other
     * type throws.
     */
    private static List<String> names(List<?> items) {
        return items.stream().map(o -> o instanceof Country ? ((Country) o).getName()
                : o instanceof Wonder ? ((Wonder) o).getName() : ((Continent) o).getName()).collect(Collectors.toList());
    }

    private static List<String> containing(List<String> names, String part) {
        // Both sides are lower-cased, so the match ignores case; for example, searching "OF" keeps
        // a name that contains "of".
        return names.stream().filter(n -> n.toLowerCase().contains(part.toLowerCase())).collect(Collectors.toList());
    }

    /**
     * No idle follows, so the next rows() call reads the adapter straight after setText.
     */
    private void search(String s) {
        ((EditText) a.findViewById(R.id.et_search)).setText(s);
    }

    private void assertCountryShown(Country c) {
        assertTrue(shown(R.id.detail_country_main));
        // expected and ids are parallel arrays: entry i of one must describe the view at entry i
        // of the other, or the loop below compares the wrong fields.
        String[] expected = {c.getName(), c.getFull_name(), c.getCapital(), c.getContinent(), c.getGovernment(),
                c.getCurrency(), c.getLanguage(), c.getPops(), c.getTerritory(), c.getPop_density(), c.getDomain(), c.getTel_code()};
        int[] ids = {R.id.tv_country_name, R.id.tv_country_full, R.id.tv_country_capital, R.id.tv_country_continent,
                R.id.tv_country_government, R.id.tv_country_currency, R.id.tv_country_lang, R.id.tv_country_pop,
                R.id.tv_country_territory, R.id.tv_country_density, R.id.tv_country_domain, R.id.tv_country_tel};
        for (int i = 0; i < ids.length; i++) assertEquals(expected[i], text(ids[i]));
        assertTrue(load(c.getImage()).sameAs(image(R.id.iv_country)));
        assertTrue(load(c.getEmblem()).sameAs(image(R.id.iv_emblem)));
    }

    private void assertWonderShown(Wonder w) {
        assertTrue(shown(R.id.detail_wonder));
        assertEquals(w.getName(), text(R.id.tv_wonder_title));
        assertEquals(w.getDesc(), text(R.id.tv_wonder_desc));
        Bitmap picture = load(w.getImage());
        assertTrue(picture.sameAs(image(R.id.iv_wonder)));
        // The background must equal ImageUtils.blur applied to the same decoded picture, so the
        // blur step and the decode bounds both have to match the app's.
        assertTrue(ImageUtils.blur(a, picture).sameAs(image(R.id.wonder_bg)));
    }

    @Test
    public void shippedDataIsCompleteWithDistinctSolidPlaceholders() {
        List<Country> countries = data().getCountries();
        // The country data must hold at least 195 entries.
        assertTrue(countries.size() >= 195);
        List<String> pictures = new ArrayList<>();
        for (Country c : countries) {
            String[] fields = {c.getName(), c.getImage(), c.getFull_name(), c.getEmblem(), c.getContinent(), c.getCapital(),
                    c.getLanguage(), c.getGovernment(), c.getTerritory(), c.getPops(), c.getPop_density(),
                    c.getCurrency(), c.getDomain(), c.getTel_code(), c.getCoordinates()};
            // The country's name is the failure message, so a blank field points at the country
            // that has it.
            for (String f : fields) assertFalse(c.getName(), f == null || f.trim().isEmpty());
            String[] ll = c.getCoordinates().split(",");
            assertEquals(2, ll.length);
            // Coordinates are "latitude,longitude" in degrees; for example, "10,200" fails because
            // |200| > 180.
            assertTrue(Math.abs(Double.parseDouble(ll[0])) <= 90 && Math.abs(Double.parseDouble(ll[1])) <= 180);
            pictures.add(c.getImage());
            pictures.add(c.getEmblem());
        }
        // Six continents in the quiz spinner's order (its entry 0 is all), and every country in one.
        String[] spinner = a.getResources().getStringArray(R.array.spinner_array);
        String[] icons = {"ic_north_america", "ic_south_america", "ic_europe", "ic_asia", "ic_africa", "ic_oceania"};
        List<Continent> continents = data().getContinents();
        assertEquals(6, continents.size());
        int sum = 0;
        for (int i = 0; i < 6; i++) {
            Continent c = continents.get(i);
            // spinner[i + 1] skips the spinner's first entry, so continent i must carry the same
            // name as spinner entry i + 1.
            assertEquals(spinner[i + 1], c.getName());
            assertEquals(icons[i], c.getImage());
            int n = ImageUtils.filterByContinent(countries, c.getName()).size();
            assertTrue(n > 0);
            sum += n;
        }
        // The per-continent counts must add up to the country total, as the check of each count
        // against zero alone would miss a country that matches no continent.
        assertEquals(countries.size(), sum);
        assertTrue(data().getWonders().size() >= 12);
        for (Wonder w : data().getWonders()) {
            assertFalse(w.getName().isEmpty() || w.getDesc().isEmpty());
            pictures.add(w.getImage());
        }
        Set<Integer> colours = new HashSet<>();
        for (String p : pictures) {
            Bitmap b = load(p);
            assertNotNull(p, b);
            Set<Integer> own = new HashSet<>();
            for (int x = 0; x < b.getWidth(); x++)
                for (int y = 0; y < b.getHeight(); y++) own.add(b.getPixel(x, y));
            // Fully transparent pixels read as 0 and are dropped; what remains must be exactly one
            // colour per picture.
            own.remove(0);
            assertEquals(p, 1, own.size());
            // HashSet.add returns false for a colour already seen, so no two pictures may share a
            // colour; a wrong picture shown anywhere then fails sameAs.
            assertTrue(p, colours.add(own.iterator().next()));
        }
    }

    @Test
    public void countryListOpensAfterTheInterstitialAndFiltersByName() {
        click(R.id.btn_country);
        // Opening the country list shows one interstitial.
        assertEquals(1, FakeAds.interstitialsShown());
        assertTrue(shown(R.id.include_detail));
        assertEquals(a.getString(R.string.country), text(R.id.tv_name));
        List<String> all = names(data().getCountries());
        assertEquals(all, rows());
        click(R.id.iv_search);
        assertTrue(shown(R.id.toolbar_search));
        assertFalse(shown(R.id.toolbar_main));
        search("an");
        List<String> kept = containing(all, "an");
        // A check on the filter itself: the kept list must contain both example names and be
        // smaller than the full list, so the next comparison really tests narrowing.
        assertTrue(kept.contains("Andorra") && kept.contains("Japan") && kept.size() < all.size());
        assertEquals(kept, rows());
        // Clearing the search restores every country in its original order.
        search("");
        assertEquals(all, rows());
        click(R.id.iv_close_search);
        assertFalse(shown(R.id.toolbar_search));
        assertTrue(shown(R.id.toolbar_main));
    }

    @Test
    public void continentListsItsCountriesAndBackReturnsStepByStep() {
        click(R.id.btn_continents);
        assertEquals(a.getString(R.string.continents), text(R.id.tv_name));
        List<String> continents = names(data().getContinents());
        assertEquals(continents, rows());
        assertFalse(shown(R.id.iv_search));
        // Position 2 is the continent whose icon is ic_europe, by the order checked in the data
        // test.
        tap(2);
        assertEquals(names(ImageUtils.filterByContinent(data().getCountries(), continents.get(2))), rows());
        // The first back returns from the filtered countries to the continent list; the second
        // returns to the main screen.
        a.onBackPressed();
        assertEquals(a.getString(R.string.continents), text(R.id.tv_name));
        assertEquals(continents, rows());
        a.onBackPressed();
        assertTrue(shown(R.id.include_main));
        assertFalse(shown(R.id.include_detail));
    }

    @Test
    public void countryDetailShowsEveryFieldAndBackKeepsTheScroll() {
        click(R.id.btn_country);
        // The scroll lands on the next layout inside list(); first > 0 confirms the list actually
        // moved.
        list().scrollToPosition(120);
        LinearLayoutManager lm = (LinearLayoutManager) list().getLayoutManager();
        int first = lm.findFirstVisibleItemPosition();
        assertTrue(first > 0);
        // first + 1 is already laid out, so tap does not need to scroll further.
        tap(first + 1);
        assertTrue(shown(R.id.detail_country));
        assertFalse(shown(R.id.include_detail));
        assertCountryShown(data().getCountries().get(first + 1));
        a.onBackPressed();
        assertTrue(shown(R.id.include_detail));
        // list() lays out again after the detail closes, so findFirstVisibleItemPosition reports
        // the restored state, not the one from before the detail opened.
        list();
        assertEquals(first, lm.findFirstVisibleItemPosition());
    }

    @Test
    public void wikiLoadsTheCountrysPage() throws Exception {
        click(R.id.btn_country);
        List<String> all = names(data().getCountries());
        tap(all.indexOf("Côte d'Ivoire"));
        click(R.id.iv_country_wiki);
        // URLEncoder uses form encoding, so the ô and the apostrophe become percent escapes in
        // UTF-8 and a space would become "+".
        assertEquals(a.getString(R.string.url_wiki) + URLEncoder.encode("Côte d'Ivoire", "UTF-8"),
                shadowOf((android.webkit.WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(shown(R.id.web_view));
        assertFalse(shown(R.id.detail_country_main));
        assertEquals(a.getString(R.string.wiki), text(R.id.tv_country_toolbar));
        // The toolbar back button closes the wiki and hides the toolbar title, returning to the
        // country fields.
        click(R.id.iv_country_back);
        assertFalse(shown(R.id.web_view));
        assertFalse(shown(R.id.tv_country_toolbar));
        assertTrue(shown(R.id.detail_country_main));
    }

    @Test
    public void mapShowsOneMarkerAtTheCountrysCoordinates() {
        List<LatLng> markers = new ArrayList<>();
        List<LatLng> camera = new ArrayList<>();
        // One handler backs all three proxies: it records clears, marker positions and camera
        // targets, and returns a wrapper holding the method name for calls that return
        // IObjectWrapper, null for all other calls.
        InvocationHandler h = (p, m, args) -> {
            if (m.getName().equals("clear")) markers.clear();
            if (m.getName().equals("addMarker")) markers.add(((MarkerOptions) args[0]).getPosition());
            if (m.getName().equals("newLatLng")) camera.add((LatLng) args[0]);
            return m.getReturnType() == IObjectWrapper.class ? ObjectWrapper.wrap(m.getName()) : null;
        };
        ClassLoader cl = getClass().getClassLoader();
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(cl, new Class[]{ICameraUpdateFactoryDelegate.class}, h));
        BitmapDescriptorFactory.zza((zze) Proxy.newProxyInstance(cl, new Class[]{zze.class}, h));
        GoogleMap map = new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(cl, new Class[]{IGoogleMapDelegate.class}, h));
        click(R.id.btn_country);
        tap(5);
        click(R.id.iv_country_map); // before the map is ready: nothing happens
        assertFalse(shown(R.id.map_view));
        // The proxy-backed map is handed to the activity only now, after the first map click.
        a.onMapReady(map);
        // Two countries in turn; with 40, the two backs leave the map and then the detail, and the
        // list is tapped again.
        for (int i : new int[]{5, 40}) {
            if (i == 40) {
                a.onBackPressed();
                a.onBackPressed();
                tap(i);
            }
            click(R.id.iv_country_map);
            String[] ll = data().getCountries().get(i).getCoordinates().split(",");
            // Parsed as float, then widened to double, so equality holds with a marker built from
            // float-rounded values.
            LatLng at = new LatLng(Float.parseFloat(ll[0]), Float.parseFloat(ll[1]));
            // Exactly one marker: the clear recorded by the handler must empty the list before the
            // second country's marker is added.
            assertEquals(List.of(at), markers);
            // Only the latest camera target is checked, since earlier moves remain in the list.
            assertEquals(at, camera.get(camera.size() - 1));
            assertTrue(shown(R.id.map_view));
            assertFalse(shown(R.id.detail_country_main));
            assertEquals(a.getString(R.string.map), text(R.id.tv_country_toolbar));
        }
        a.onBackPressed();
        assertFalse(shown(R.id.map_view));
        assertTrue(shown(R.id.detail_country_main));
    }

    @Test
    public void wondersFilterAndOpenWithABlurredBackground() {
        click(R.id.btn_wonders);
        assertEquals(a.getString(R.string.wonders), text(R.id.tv_name));
        List<String> all = names(data().getWonders());
        assertEquals(all, rows());
        click(R.id.iv_search);
        search("OF");
        List<String> kept = containing(all, "of");
        assertTrue(kept.size() > 1 && kept.size() < all.size());
        assertEquals(kept, rows());
        tap(1);
        assertFalse(shown(R.id.include_detail));
        assertWonderShown(data().getWonders().get(all.indexOf(kept.get(1))));
        click(R.id.iv_wonder_back);
        assertFalse(shown(R.id.detail_wonder));
        assertEquals(a.getString(R.string.wonders), text(R.id.tv_name));
        assertEquals(all, rows());
    }

    /** A row bound again to an item whose picture fails shows that item's name and opens nothing. */
    @Test
    public void aRecycledRowWhosePictureFailsShowsItsOwnItem() {
        click(R.id.btn_country);
        // The mutation is made on the object held by AppInitializer, so the adapter sees the
        // missing picture when it binds.
        Country country = data().getCountries().get(1);
        country.setImage("no_such_picture");
        assertReboundRowShows(country.getName(), R.id.card_name, R.id.detail_country);
        a.onBackPressed();
        click(R.id.btn_wonders);
        Wonder wonder = data().getWonders().get(1);
        wonder.setImage("no_such_picture");
        assertReboundRowShows(wonder.getName(), R.id.card_text, R.id.detail_wonder);
    }

    /**
     * Binds position 0 and then position 1 into the same holder, as a recycled row would be bound,
     * then expects position 1's name, a BitmapDrawable with no bitmap instead of position 0's
     * picture, and no detail after clicking card_main.
     */
    private void assertReboundRowShows(String name, int nameId, int detailId) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> ad = list().getAdapter();
        RecyclerView.ViewHolder h = ad.createViewHolder(list(), ad.getItemViewType(0));
        ad.bindViewHolder(h, 0);
        ad.bindViewHolder(h, 1);
        assertEquals(name, ((TextView) h.itemView.findViewById(nameId)).getText().toString());
        assertNull(((BitmapDrawable) ((ImageView) h.itemView.findViewById(R.id.card_image)).getDrawable()).getBitmap());
        h.itemView.findViewById(R.id.card_main).performClick();
        idle();
        assertFalse(shown(detailId));
    }

    @Test
    public void recreatingKeepsTheDetailsAndTheContinentsCountries() {
        click(R.id.btn_country);
        tap(7);
        // Recreation replaces the activity, so a is fetched again and the looper drained before
        // checking the restored detail.
        ctl.recreate();
        a = ctl.get();
        idle();
        assertCountryShown(data().getCountries().get(7));
        // Two backs leave the detail and then the list, returning to the main screen.
        a.onBackPressed();
        a.onBackPressed();
        click(R.id.btn_wonders);
        tap(3);
        ctl.recreate();
        a = ctl.get();
        idle();
        assertWonderShown(data().getWonders().get(3));
        a.onBackPressed();
        a.onBackPressed();
        click(R.id.btn_continents);
        // Position 5 is the continent whose icon is ic_oceania; the recreated activity must still
        // filter its countries.
        tap(5);
        ctl.recreate();
        a = ctl.get();
        idle();
        String oceania = data().getContinents().get(5).getName();
        assertEquals(names(ImageUtils.filterByContinent(data().getCountries(), oceania)), rows());
        // One back from the restored filtered list returns to the continent list.
        a.onBackPressed();
        assertEquals(names(data().getContinents()), rows());
    }

    @Test
    public void backStackKeepsTheContinentFilterUntilItsListIsLeft() {
        click(R.id.btn_continents);
        tap(2);
        List<String> europe = rows();
        tap(0);
        click(R.id.iv_country_wiki);
        click(R.id.iv_country_back); // closes the wiki only
        assertTrue(shown(R.id.detail_country_main));
        // The second toolbar back leaves the country detail and shows the same filtered continent
        // list as before.
        click(R.id.iv_country_back);
        assertEquals(europe, rows());
        click(R.id.iv_search);
        search("a");
        a.onBackPressed(); // an open search bar closes with its list
        assertTrue(shown(R.id.toolbar_main));
        assertFalse(shown(R.id.toolbar_search));
        // Back with the search bar open returns past the filtered list to the continent list.
        assertEquals(names(data().getContinents()), rows());
        click(R.id.iv_back);
        assertTrue(shown(R.id.include_main));
        click(R.id.btn_country);
        // The country list opened afresh shows every country, so the continent filter no longer
        // applies.
        assertEquals(names(data().getCountries()), rows());
        click(R.id.iv_back);
        a.onBackPressed();
        // From the main screen, back finishes the activity.
        assertTrue(a.isFinishing());
    }
}
