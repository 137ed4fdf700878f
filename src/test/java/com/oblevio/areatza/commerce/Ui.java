package com.oblevio.areatza.commerce;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;

/** Steps the tests share: lay a list out, type into a field, wait for a screen. */
final class Ui {
    private Ui() {
    }

    /** Measures and lays out a list so each of its rows has a view to tap. */
    static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
    }

    static void set(Fragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    /** The screen of that type once the app shows it (null after 10 s). */
    static <T extends Fragment> T await(MainActivity main, Class<T> type) throws InterruptedException {
        return AppHost.waitFor(() -> type.isInstance(AppHost.shown(main)) ? type.cast(AppHost.shown(main)) : null, 10000);
    }
}
