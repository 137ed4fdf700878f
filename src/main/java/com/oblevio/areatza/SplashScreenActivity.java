/*
 * Adapts the shared splash screen so that it opens this package's MainActivity and runs its own
 * preload task. downloadData checks the current language before creating and starting that task.
 * The task adds this project's task count and then defers both counting and background work to the
 * base task.
 */
package com.oblevio.areatza;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class SplashScreenActivity extends com.norrato.smartappcity.SplashScreenActivity {
    final static int TAREAS_PROJECT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(SplashScreenActivity.class.toString(), "INIT MAIN");
        super.onCreate(savedInstanceState);

    }
    @Override
    protected Intent getIntentToMain() {
        Log.e(SplashScreenActivity.class.toString(), "DESDE MAIN");
        return new Intent(SplashScreenActivity.this, MainActivity.class);
    }

    @Override
    protected void downloadData() {
        checkCurrentLanguage();
        precargaTask = new PrecargaTask();
        precargaTask.execute();
    }
    private class PrecargaTask extends com.norrato.smartappcity.SplashScreenActivity.PrecargaTask {

        @Override
        protected void updateNumTasks() {
            // TAREAS_PROJECT is 0, so the shared counter stays unchanged before the base count
            // runs.
            NUM_TAREAS += TAREAS_PROJECT;
            super.updateNumTasks();
        }
        @Override
        protected String doInBackground(Void... params) {
            super.doInBackground(params);

            // The base result is discarded, and this task always returns null.
            return null;
        }
    }
}
