/*
 * Map fragment whose view is wrapped in a frame that sees touches before passing them on.
 * onCreateView puts the map's own view inside a TouchableWrapper, which calls the listener from
 * setListener on down and move events.
 */
package com.norrato.smartappcity.general.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that reports when the map is touched, so a scroll view around it can stop
 * taking the drags meant for the map.
 */
public class WorkaroundMapFragment extends SupportMapFragment {

    private OnTouchListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
        // With no map view, the empty wrapper is still returned.
        if (layout != null) {
            frameLayout.addView(layout);
        }
        return frameLayout;
    }

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    public interface OnTouchListener {
        void onTouch();
    }

    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            int action = event.getAction();
            // Only down and move notify; up and cancel do not, and nothing is called while no
            // listener is set.
            if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && mListener != null) {
                mListener.onTouch();
            }
            // The event is always passed on, so the map still pans and zooms.
            return super.dispatchTouchEvent(event);
        }
    }
}
