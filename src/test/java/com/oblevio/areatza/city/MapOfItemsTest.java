/*
 * Checks that IndividualMapFragment draws exactly the markers the database predicts, for each
 * element type the sections open it with. The test first builds the expected marker titles from
 * DatabaseHelper queries, running the brotherhood and suggestion syncs and waiting for their rows.
 * It then calls check once per type and id. check puts a new map fragment into the activity's
 * container, reads its markers through markers and titles, and returns a one-line report only on a
 * mismatch. The reports are joined, so the single final assertion lists every failing type at once
 * instead of stopping at the first.
 */
package com.oblevio.areatza.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.bus.models.BusLine;
import com.norrato.smartappcity.bus.models.BusStop;
import com.norrato.smartappcity.commerces.models.Commerce;
import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.gas_stations.models.GasStation;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.notices.models.Notice;
import com.norrato.smartappcity.parkings.models.Parking;
import com.norrato.smartappcity.pharmacies.models.Pharmacy;
import com.norrato.smartappcity.places.models.Place;
import com.norrato.smartappcity.radars.models.Radar;
import com.norrato.smartappcity.semana_santa.models.Brotherhood.Brotherhood;
import com.norrato.smartappcity.semana_santa.models.Procession.Procession;
import com.norrato.smartappcity.traffic_cams.models.TrafficCam;
import com.norrato.smartappcity.wifi_zones.models.WifiZone;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The map of items (IndividualMapFragment) for each type the sections open it with. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapOfItemsTest {

    @Test
    public void mapOfItemsShowsTheMarkersOfEachTypeFromTheDb() throws Exception {
        MainActivity main = AppHost.startFront("1");
        DatabaseHelper db = MyApplication.db;
        // Each list holds the titles that the markers of one type should carry; brotherhoods is
        // filled only once their sync has stored rows.
        List<String> pharmacies = new ArrayList<>(), gas = new ArrayList<>(), cams = new ArrayList<>(), stops = new ArrayList<>(),
                parkings = new ArrayList<>(), wifi = new ArrayList<>(), notices = new ArrayList<>(), commerces = new ArrayList<>(),
                radars = new ArrayList<>(), brotherhoods = new ArrayList<>();
        for (Pharmacy p : db.getPharmacies()) pharmacies.add(p.getName());
        for (GasStation g : db.getGasStations()) gas.add(g.name);
        for (TrafficCam c : db.getTrafficCams()) cams.add(c.id);
        // Every stop adds the same title "type_bus_line", so this comparison passes only if there
        // is one marker per stop and every stop marker has that title.
        for (BusStop b : db.getBusStops()) stops.add("type_bus_line");
        for (Parking p : db.getParkings(db.getParkingTypesString())) parkings.add(p.name);
        for (WifiZone w : db.getWifiZones()) wifi.add(w.name);
        // Notice markers are matched by the notice's parent id, not by a name.
        for (Notice n : db.getNotices()) notices.add(n.notice_parent_id);
        for (Commerce c : db.getCommerces()) commerces.add(c.name);
        for (Radar r : db.getRadars()) radars.add(r.name);
        BusLine line = db.getBusLines().get(0);
        List<String> lineStops = new ArrayList<>();
        // A bus line's map is expected to show one marker per stop of the first line, with the
        // same title as the stop markers above.
        for (Object s : db.getBusStopsLine(line.line_code)) lineStops.add("type_bus_line");
        Place place = db.getPlaceById("1");
        List<String> thematicPlaces = new ArrayList<>();
        // Thematic maps are matched by place id, and both thematic types checked below expect this
        // same list.
        for (Place p : db.getPlacesByThematicId(place.thematic_id)) thematicPlaces.add(p.id);
        Event event = db.getEventById("1");
        // Holy Week and suggestions come with their own syncs, as their sections run them.
        MyApplication app = (MyApplication) main.getApplication();
        new DataSynchronization(app, null, "get_brotherhoods").getBrotherhoods();
        new DataSynchronization(app, null, "get_suggestions").getSuggestions();
        // The condition yields null until at least one brotherhood and suggestion "1" are stored,
        // with a limit of 10000 ms; the db is returned only as a non-null value for assertNotNull.
        assertNotNull(AppHost.waitFor(() -> db.getBrotherhoods(null).isEmpty() || db.getSuggestionById("1") == null ? null : db, 10000));
        Procession procession = db.getProcessionById("1");
        List<String> route = new ArrayList<>();
        // A procession's route is expected as one marker per point, each titled with the
        // procession's title; check drops the untitled live-position marker.
        for (Object point : procession.points) route.add(procession.title);

        // Each check returns an empty string on success, so wrong stays empty only if every type
        // matches.
        String wrong = "";
        wrong += check(main, "type_pharmacies", "", pharmacies);
        wrong += check(main, "type_gas_station", "", gas);
        // Given an id, the same type is expected to narrow the map to that single element, here
        // gas station "2".
        wrong += check(main, "type_gas_station", "2", titles(db.getGasStationById("2").name));
        wrong += check(main, "type_traffic", "", cams);
        wrong += check(main, "type_bus_line", line.line_code, lineStops);
        wrong += check(main, "type_bus_stops", "", stops);
        wrong += check(main, "type_place_thematic", place.thematic_id, thematicPlaces);
        wrong += check(main, "type_transports_thematic", place.thematic_id, thematicPlaces);
        wrong += check(main, "type_place", place.id, titles(place.title));
        wrong += check(main, "type_transport", place.id, titles(place.title));
        wrong += check(main, "type_parkings", "", parkings);
        // This is the same query as the parkings list above, so its first parking is one of the
        // markers expected there.
        Parking parking = db.getParkings(db.getParkingTypesString()).get(0);
        wrong += check(main, "type_parking", parking.id, titles(parking.name));
        wrong += check(main, "type_parking_from_list", parking.id, titles(parking.name));
        wrong += check(main, "type_wifi_zones", "", wifi);
        wrong += check(main, "type_wifi_zone_position", "2", titles(db.getWifiZoneById("2").name));
        wrong += check(main, "type_notices", "", notices);
        Notice notice = db.getNotices().get(0);
        wrong += check(main, "type_notice", notice.id, titles(notice.notice_parent_id));
        wrong += check(main, "type_suggestion", "1", titles("1"));
        wrong += check(main, "type_event", event.id, titles(event.title));
        wrong += check(main, "type_event_place", event.id, titles(db.getPlaceById(event.place_id).title));
        List<String> special = new ArrayList<>();
        // Thematic type "5" is the id_thematic_type that check passes to every map.
        for (Event e : db.getEventsByThematicTypeGroupByEvent("5", "")) special.add(e.title);
        wrong += check(main, "type_special_events", "", special);
        Event festival = db.getEventsByThematicTypeGroupByEvent("5", "").get(0);
        wrong += check(main, "type_special_event", festival.id, titles(festival.title));
        wrong += check(main, "type_commerces", "", commerces);
        Commerce commerce = db.getCommerces().get(0);
        wrong += check(main, "type_commerce", commerce.id, titles(commerce.name));
        wrong += check(main, "type_commerce_free", commerce.id, titles(commerce.name));
        wrong += check(main, "type_radar", "", radars);
        wrong += check(main, "type_radar", "2", titles(db.getRadarById("2").name));
        for (Brotherhood b : db.getBrotherhoods(null)) brotherhoods.add(b.name);
        wrong += check(main, "type_brotherhood", "", brotherhoods);
        wrong += check(main, "type_brotherhood", "1", titles(db.getBrotherhoodById("1").name));
        wrong += check(main, "type_procession", procession.id, route);
        AppHost.screenshot(main, "map-procession");
        // Comparing with the empty string makes a failure print every collected mismatch line.
        assertEquals("", wrong);
    }

    /** Opens the map of items in the main container, as the sections do; tells what its markers lack. */
    private static String check(MainActivity main, String type, String id, List<String> expected) throws Exception {
        Bundle args = new Bundle();
        args.putString("type_element", type);
        args.putString("id_element", id);
        // Only a procession map gets its id as id_procession; every other type gets an empty one.
        args.putString("id_procession", type.equals("type_procession") ? id : "");
        args.putString("id_thematic_type", "5");
        IndividualMapFragment map = new IndividualMapFragment();
        map.setArguments(args);
        // Each call replaces whatever the container shows, so earlier maps do not pile up;
        // commitAllowingStateLoss does not throw if the activity's state has already been saved.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, map, "individual_map").commitAllowingStateLoss();
        // Idles so the replace has run and the map fragment exists before its markers are read.
        AppHost.idle();
        List<String> shown = new ArrayList<>();
        // Waits up to 15000 ms for at least one marker. If none appear, titles is null and shown
        // stays empty, which is then reported as a mismatch.
        List<String> titles = AppHost.waitFor(() -> {
            List<String> t = titles(markers(map));
            return t.isEmpty() ? null : t;
        }, 15000);
        for (String title : titles == null ? shown : titles) {
            if (title != null) { // the procession's live position has no title
                // Only the text before the first "|" is compared, so "Estación Zeanuri|x" counts
                // as "Estación Zeanuri".
                shown.add(title.split("\\|")[0]);
            }
        }
        Collections.sort(shown);
        // Both sides are sorted so marker order does not matter, while duplicates still count, as
        // with the repeated bus-stop titles. expected is copied first so the caller's list is not
        // reordered.
        List<String> want = new ArrayList<>(expected);
        Collections.sort(want);
        // Only a bus line's map has the buttons of its two directions.
        boolean buttons = map.getView().findViewById(R.id.ll_buttons).getVisibility() == View.VISIBLE;
        // A report line is returned in three cases. Nothing was expected, so an empty table cannot
        // pass unseen. The sorted titles differ. Or the direction buttons show on a map that is
        // not a bus line, or are hidden on one that is. For example, "type_radar 2: [A] != []"
        // followed by a newline.
        return want.isEmpty() || !want.equals(shown) || buttons != type.equals("type_bus_line")
                ? type + " " + id + ": " + want + " != " + shown + (buttons ? " with buttons" : "") + "\n" : "";
    }

    /** The markers the map stand-in holds for a map of items. */
    @SuppressWarnings("unchecked")
    static List<Marker> markers(IndividualMapFragment map) {
        try {
            // The Google map sits in the item map's child fragment manager under R.id.map.
            SupportMapFragment view = (SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map);
            // A one-element array lets the callback pass the map out of the lambda.
            GoogleMap[] ready = new GoogleMap[1];
            view.getMapAsync(m -> ready[0] = m);
            // Idling the main looper runs the getMapAsync callback, so ready[0] is set before the
            // field is read.
            shadowOf(Looper.getMainLooper()).idle();
            // The markers list is read by reflection from the field "markers" declared on
            // GoogleMap.
            Field markers = GoogleMap.class.getDeclaredField("markers");
            markers.setAccessible(true);
            return (List<Marker>) markers.get(ready[0]);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown as AssertionError so they fail the test.
            throw new AssertionError(e);
        }
    }

    /**
     * Keeps marker order and null titles; check drops the nulls.
     */
    static List<String> titles(List<Marker> markers) {
        List<String> titles = new ArrayList<>();
        for (Marker m : markers) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    /**
     * Wraps single expected titles as a fixed-size list for check, which copies it before sorting.
     */
    static List<String> titles(String... titles) {
        return java.util.Arrays.asList(titles);
    }
}
