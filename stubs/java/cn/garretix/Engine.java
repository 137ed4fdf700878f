// Stand-in for the AR engine's Engine (cn.garretix): there is no engine here, so initialize refuses every licence key and the app's licence check stays in force.
package cn.garretix;

import android.app.Activity;

public final class Engine {
    private Engine() {
    }

    public static boolean initialize(Activity activity, String key) {
        return false;
    }
}
