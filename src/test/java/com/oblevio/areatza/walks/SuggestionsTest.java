/*
 * Walks the suggestions feature under Robolectric through the five-step form hosted in
 * SuggestionsFragment. The tests read its static pager and suggestion fields to learn the current
 * step and the draft being built. step finds a step fragment by class among the shown fragment's
 * children; view, text and next act on views inside that step, and next clicks its Next button and
 * idles so the step's own checks run as on a tap. Outcomes are checked in MyApplication.db and in
 * the downloaded lists. A failed send is forced by swapping MyApplication.URL_SERVER and restoring
 * it in a finally block. The map test uses Ui's field helper to reach the map and geocoder.
 */
package com.oblevio.areatza.walks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.suggestions.fragments.DetailChildSuggestionsFragment;
import com.norrato.smartappcity.suggestions.fragments.DetailMySuggestionFragment;
import com.norrato.smartappcity.suggestions.fragments.MySuggestionsListFragment;
import com.norrato.smartappcity.suggestions.fragments.StepFiveSuggestionFragment;
import com.norrato.smartappcity.suggestions.fragments.StepFourSuggestionFragment;
import com.norrato.smartappcity.suggestions.fragments.StepOneSuggestionFragment;
import com.norrato.smartappcity.suggestions.fragments.StepThreeSuggestionFragment;
import com.norrato.smartappcity.suggestions.fragments.StepTwoSuggestionFragment;
import com.norrato.smartappcity.suggestions.fragments.SuggestionsFragment;
import com.norrato.smartappcity.suggestions.models.Suggestion;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;
import com.oblevio.areatza.R;

import static com.oblevio.areatza.walks.Ui.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

/** Suggestions: the five steps, sending with a photo, my suggestions, replies, resending and deleting. */
@RunWith(RobolectricTestRunner.class)
// Legacy graphics: the native BitmapFactory.decodeFile of the summary's photo needs java.io opened to it on Java 17.
public class SuggestionsTest {

    @Test
    public void suggestionWithPhotoIsSentAndListedWithItsStateAndCode() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // Section "30" must open SuggestionsFragment, the host of the five steps.
        assertTrue(AppHost.openSection(main, "30") instanceof SuggestionsFragment);
        stepOneAndTwo(main);

        // The photo taken with the camera app goes with it.
        view(main, StepTwoSuggestionFragment.class, R.id.iv_add_multimedia).performClick();
        // Idling the main looper for 2 seconds lets the media dialog finish showing before its
        // photo option is tapped.
        animations();
        // The camera permission is granted before the photo option is tapped, so the tap can go on
        // to start the camera app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_foto).performClick();
        animations();
        // Activities started for result are drained one by one until the image-capture intent is
        // found. Others started earlier are skipped, and the loop ends with null if none was
        // started.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(main).getNextStartedActivityForResult();
        } while (started != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()));
        assertNotNull("the camera app was not asked", started);
        Intent camera = started.intent;
        // The app chose the output path. Writing an 8x8 JPEG there, after creating its folders,
        // stands in for the camera app, so the file exists when the result arrives.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(output.getPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries an empty Intent because the photo is read from the output path, not
        // from the returned data.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        next(main, StepTwoSuggestionFragment.class);

        // Personal data: name and e-mail are required by the settings; the DNI is hidden.
        assertEquals(View.GONE, view(main, StepThreeSuggestionFragment.class, R.id.ll_dni).getVisibility());
        text(main, StepThreeSuggestionFragment.class, R.id.et_nombre, "Ane");
        text(main, StepThreeSuggestionFragment.class, R.id.et_email, "ane@example.com");
        next(main, StepThreeSuggestionFragment.class);
        // Pager indexes start at 0, so index 3 is the fourth step, the summary, which shows the
        // subject typed in step two.
        assertEquals(3, SuggestionsFragment.pager.getCurrentItem());
        assertEquals("Banco roto", ((TextView) view(main, StepFourSuggestionFragment.class, R.id.tv_asunto)).getText().toString());

        next(main, StepFourSuggestionFragment.class);
        // Sending is asynchronous; the pager reaching index 4, the last step, marks a successful
        // send within 20000 ms.
        assertNotNull("not sent", AppHost.waitFor(() -> SuggestionsFragment.pager.getCurrentItem() == 4 ? true : null, 20000));
        String code = ((TextView) view(main, StepFiveSuggestionFragment.class, R.id.tv_sent_code)).getText().toString();
        // The code passed to assertTrue serves as the failure message, so a wrong code shows up in
        // the report.
        assertTrue(code, code.startsWith("SUG-"));

        // Back to the list, downloaded again: mine shows as received, with its code.
        view(main, StepFiveSuggestionFragment.class, R.id.btn_aceptar).performClick();
        // The list counts as loaded only once it is shown and its RecyclerView has an adapter,
        // which is set after the download.
        MySuggestionsListFragment list = AppHost.waitFor(() -> {
            Fragment f = AppHost.shown(main);
            return f instanceof MySuggestionsListFragment && ((RecyclerView) f.getView().findViewById(R.id.rv_bus_stops)).getAdapter() != null
                    ? (MySuggestionsListFragment) f : null;
        }, 20000);
        assertNotNull("list not loaded: " + AppHost.shown(main), list);
        RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.rv_bus_stops);
        // The downloaded list has three rows, and the one just sent comes first with the state
        // RECIBIDA and the code from step five.
        assertEquals(3, rv.getAdapter().getItemCount());
        View mine = item(rv, 0);
        assertEquals("RECIBIDA", ((TextView) mine.findViewById(R.id.tv_estado)).getText().toString());
        assertTrue(((TextView) mine.findViewById(R.id.tv_cod_ref)).getText().toString().contains(code));
    }

    @Test
    public void requiredFieldsSendFailureResendRepliesAndDelete() throws Exception {
        MainActivity main = AppHost.startFront("1");
        AppHost.openSection(main, "30");
        stepOneAndTwo(main);
        next(main, StepTwoSuggestionFragment.class);

        // An e-mail that is not one stops the step.
        text(main, StepThreeSuggestionFragment.class, R.id.et_nombre, "Ane");
        // An address with nothing after the at sign puts an error on the e-mail field and keeps
        // the pager on index 2.
        text(main, StepThreeSuggestionFragment.class, R.id.et_email, "ane@");
        next(main, StepThreeSuggestionFragment.class);
        assertNotNull(((EditText) view(main, StepThreeSuggestionFragment.class, R.id.et_email)).getError());
        assertEquals(2, SuggestionsFragment.pager.getCurrentItem());
        text(main, StepThreeSuggestionFragment.class, R.id.et_email, "ane@example.com");
        next(main, StepThreeSuggestionFragment.class);

        // The server can't be reached: it stays on the summary, kept unsent.
        String server = MyApplication.URL_SERVER;
        // Waiting inside the try keeps the unreachable address in place for as long as the request
        // may run. The finally block then restores the real server for later steps and tests.
        MyApplication.URL_SERVER = "http://127.0.0.1:1/";
        try {
            next(main, StepFourSuggestionFragment.class);
            AppHost.waitFor(() -> null, 3000);
        } finally {
            MyApplication.URL_SERVER = server;
        }
        // After the failure the form stays on the summary, and the draft's stored row has sent
        // equal to 0.
        assertEquals(3, SuggestionsFragment.pager.getCurrentItem());
        String id = SuggestionsFragment.suggestion.id;
        assertEquals(0, MyApplication.db.getSuggestionById(id).sent);

        // From its detail it is sent again.
        DetailMySuggestionFragment detail = openDetail(main, id);
        // On the unsent suggestion's detail, the Next button sends it again. Reaching
        // StepFiveSuggestionFragment marks success.
        detail.getView().findViewById(R.id.btn_next).performClick();
        assertNotNull("not resent", AppHost.waitFor(() -> AppHost.shown(main) instanceof StepFiveSuggestionFragment ? true : null, 20000));
        // The resent suggestion is expected first among the parent suggestions, now with sent
        // equal to 1 and the same subject.
        Suggestion sent = MyApplication.db.getParentSuggestions(true).get(0);
        assertEquals(1, sent.sent);
        assertEquals("Banco roto", sent.subject);
        id = sent.id; // the server's id from now on

        // A public suggestion with the council's reply.
        openDetail(main, "1");
        shadowOf(main).clickMenuItem(R.id.action_childs);
        AppHost.idle();
        assertTrue(AppHost.shown(main) instanceof DetailChildSuggestionsFragment);

        // Mine is deleted from its detail.
        openDetail(main, id);
        // Delete asks for confirmation, and accepting the dialog removes the row and goes back to
        // the list.
        shadowOf(main).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_aceptar).performClick();
        AppHost.idle();
        assertNull(MyApplication.db.getSuggestionById(id));
        assertTrue(AppHost.shown(main) instanceof MySuggestionsListFragment);

        // The list's search finds the public suggestion by its words.
        shadowOf(main).clickMenuItem(R.id.action_search);
        AppHost.idle();
        Fragment search = AppHost.shown(main);
        ((EditText) search.getView().findViewById(R.id.et_search_text)).setText("farola");
        search.getView().findViewById(R.id.btn_search).performClick();
        AppHost.idle();
        assertEquals(1, rv(AppHost.shown(main)).getAdapter().getItemCount());
    }

    @Test
    public void aPlaceTappedOnTheMapFillsStreetAndCityThoughTheScreenPausedMeanwhile() throws Exception {
        MainActivity main = AppHost.startFront("1");
        AppHost.openSection(main, "30");
        Fragment one = step(main, StepOneSuggestionFragment.class);
        // The map arrives asynchronously, so its private googleMap field is polled for up to 5000
        // ms before the test uses it.
        GoogleMap map = AppHost.waitFor(() -> (GoogleMap) field(one, "googleMap"), 5000);
        Address a = new Address(Locale.getDefault());
        a.setLocality("Areatza");
        a.setAddressLine(0, "Nagusia 7");
        ((ShadowGeocoder) Shadow.extract(field(one, "geoCoder"))).setFromLocation(Collections.singletonList(a));
        ((GoogleMap.OnMapClickListener) field(map, "onMapClickListener")).onMapClick(new LatLng(43.0775, -2.7770));
        // The user leaves the app while the address is looked up.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // Idling after the pause lets the pending lookup finish. The asserts then show that street
        // and city were still filled although the screen had paused.
        AppHost.idle();
        assertEquals("Nagusia 7", ((EditText) view(main, StepOneSuggestionFragment.class, R.id.et_address)).getText().toString());
        assertEquals("Areatza", ((EditText) view(main, StepOneSuggestionFragment.class, R.id.et_city)).getText().toString());
    }

    /** Type and address, then category, subject and text. */
    private static void stepOneAndTwo(MainActivity main) throws Exception {
        // The settings let the user choose the type: an incident (1) or a suggestion (2).
        ((TabLayout) view(main, StepOneSuggestionFragment.class, R.id.tl_suggestion_type)).getTabAt(1).select();
        // Tab index 1 gives type 2 on the shared draft.
        assertEquals(2, SuggestionsFragment.suggestion.type);
        text(main, StepOneSuggestionFragment.class, R.id.et_address, "Nagusia 5");
        next(main, StepOneSuggestionFragment.class);
        assertEquals(1, SuggestionsFragment.pager.getCurrentItem());
        // Without a category, subject or text the step does not go on.
        next(main, StepTwoSuggestionFragment.class);
        // The error on the subject field and the unchanged index 1 show that the step blocked the
        // move.
        assertNotNull(((EditText) view(main, StepTwoSuggestionFragment.class, R.id.et_asunto)).getError());
        assertEquals(1, SuggestionsFragment.pager.getCurrentItem());

        // The category picker opens as a dialog, and the first type's checkbox is ticked there
        // before subject and text are filled.
        view(main, StepTwoSuggestionFragment.class, R.id.rl_spinner).performClick();
        RecyclerView types = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_tipos);
        item(types, 0).findViewById(R.id.cb_type_incidence).performClick();
        AppHost.idle();
        text(main, StepTwoSuggestionFragment.class, R.id.et_asunto, "Banco roto");
        text(main, StepTwoSuggestionFragment.class, R.id.et_descripcion, "El banco de la plaza tiene una tabla rota.");
    }

    /** The suggestions list, downloaded again as after sending, and the row of that id tapped. */
    private static DetailMySuggestionFragment openDetail(MainActivity main, String id) throws Exception {
        // A fresh list fragment gets the arguments param_load_my_suggestions=false and refresh=1,
        // so it downloads the list again as after a send.
        MySuggestionsListFragment list = new MySuggestionsListFragment();
        Bundle args = new Bundle();
        args.putBoolean("param_load_my_suggestions", false);
        args.putInt("refresh", 1);
        list.setArguments(args);
        // commitNow makes the list's view available at once, so the wait below can read its
        // RecyclerView.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, list).commitNow();
        // The adapter is set only after the download, so a non-null adapter means the rows are
        // loaded.
        AppHost.waitFor(() -> ((RecyclerView) list.getView().findViewById(R.id.rv_bus_stops)).getAdapter(), 20000);
        // clickSuggestion opens the row by id, so the test does not depend on the row's position.
        list.clickSuggestion(id);
        AppHost.idle();
        return (DetailMySuggestionFragment) AppHost.shown(main);
    }

    private static Fragment step(MainActivity main, Class<?> type) {
        // Only the children of the shown fragment are searched, because the step fragments live
        // inside the suggestions host. A missing step fails the test at once.
        for (Fragment f : AppHost.shown(main).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View view(MainActivity main, Class<?> type, int id) {
        return step(main, type).getView().findViewById(id);
    }

    private static void text(MainActivity main, Class<?> type, int id, String value) {
        ((EditText) view(main, type, id)).setText(value);
    }

    private static void next(MainActivity main, Class<?> type) throws Exception {
        view(main, type, R.id.btn_next).performClick();
        AppHost.idle();
    }

    private static void animations() {
        // Advancing the main looper's clock by 2 seconds runs the queued tasks and animation
        // frames due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
