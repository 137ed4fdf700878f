package com.oblevio.areatza.walks;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.oblevio.areatza.R;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** What these tests read off the screen: list rows, texts, the dialog's message, a screen's own field. */
final class Ui {
    private Ui() {
    }

    /** The row at that position, the list laid out as on a phone. */
    static View item(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list of the section screens (they share the layout with rv_bus_stops). */
    static RecyclerView rv(Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.rv_bus_stops);
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_mensaje_publica)).getText().toString();
    }

    /** A screen's own field (the map it was handed, its geocoder, its action mode). */
    static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
