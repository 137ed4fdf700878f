/*
 * Runs a camera-based image-recognition screen inside the main activity and turns the first
 * recognised image into a 3D object viewer. onCreate keeps the screen on, reads user preferences
 * and initialises the recognition engine. onCreateView builds the controls and adds the GLView to
 * the layout only once camera permission is confirmed. The scan button starts and stops the
 * trackers together with a scanning-bar animation, and GLView reports matches back through
 * onImageTrackerCapture. A match is looked up in the local database; if it leads to a 3D object
 * with a player URL, an info dialog or a WebFragment follows, depending on a stored preference.
 */
package com.norrato.smartappcity.image_recognition.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garretix.Engine;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.fragments.WebFragment;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.image_recognition.GLView;
import com.norrato.smartappcity.image_recognition.listener.OnImageTrackedListener;
import com.norrato.smartappcity.image_recognition.models.ImageRecognition;
import com.norrato.smartappcity.objects_3d.models.Object3D;
import com.norrato.smartappcity.places.models.Place;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Hosts the GarreTix camera view and, after the first recognised image that maps to a 3D object with
 * a player URL, replaces itself with a web view of that object.
 */
public class ImageRecognitionFragment extends Fragment implements OnImageTrackedListener {
    // GarreTix license key, chosen by build flavor
    private static String key = "production".compareTo("development") == 0 ? "YOUR_GARRETIX_DEVELOPMENT_KEY" : "YOUR_GARRETIX_PRODUCTION_KEY";

    /**
     * The scanning bar, which carries the scanner animation while scanning and has it cleared when
     * scanning stops.
     */
    View bar;
    /**
     * Decides which branch the scan button takes; it starts false, matching the initial Scan label
     * set in onCreateView.
     */
    private boolean scanning = false;
    private Button buttonScanNow;
    private ImageButton buttonInfo;
    private ImageButton buttonFlash;
    private Button buttonHideOverlay;
    private Animation animation;

    private Context mContext;

    private ImageView iv_logo_scan;
    private View mainView;
    private GLView glView;
    private View camera_info_layout;
    private MainActivity mainActivity;
    private LinearLayout info_overlay;
    /**
     * Holds the preferences_no_show_info_3d flag that decides whether the info dialog appears
     * before a 3D model is opened.
     */
    SharedPreferences sharedPreferences;

    /**
     * One listener serves all four buttons and dispatches on the clicked view's id; any other id
     * falls through and does nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.buttonScanNow:
                    if (!scanning) {
                        info_overlay.setVisibility(View.GONE);
                        startAnimation();
                        // scanning takes the value startTrackers returns, so a false result keeps
                        // the next tap on this start branch.
                        scanning = glView.startTrackers();
                        buttonScanNow.setText(R.string.image_recognition_stop);
                    } else {
                        info_overlay.setVisibility(View.VISIBLE);
                        stopAnimation();
                        // Negated because stopTrackers returns true on success: true sets scanning
                        // to false, while false keeps it true so the next tap tries to stop again.
                        scanning = !glView.stopTrackers();
                        buttonScanNow.setText(R.string.image_recognition_scan);
                    }
                    break;

                case R.id.buttonInfo:
                    if (camera_info_layout != null) {
                        // Toggles the info panel between VISIBLE and GONE; the hide-overlay button
                        // below only ever hides it.
                        camera_info_layout.setVisibility(camera_info_layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    }
                    break;

                case R.id.buttonFlash:
                    if (glView != null) {
                        glView.toogleFlash();
                    }
                    break;

                case R.id.buttonHideOverlay:
                    if (camera_info_layout != null) {
                        camera_info_layout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Attaches an empty arguments bundle, so getArguments returns a bundle rather than null.
     */
    public static ImageRecognitionFragment newInstance() {
        ImageRecognitionFragment fragment = new ImageRecognitionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        mContext = getContext();
        // The cast requires the host to be MainActivity, whose preferences, window and fragment
        // manager are used throughout.
        mainActivity = (MainActivity) getActivity();
        sharedPreferences = mainActivity.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        // Keeps the screen on while this fragment lives; onDestroy clears the same flag.
        mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A failed engine initialisation is only logged, and the fragment still goes on to build
        // its views.
        if (!Engine.initialize(mainActivity, key)) {
            Log.e("HelloAR", "Initialization Failed.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_recognition, container, false);
        mainView = view;
        // The GLView gets this fragment as its OnImageTrackedListener, but it joins the layout
        // only in initializeView.
        glView = new GLView(mContext, this);

        camera_info_layout = view.findViewById(R.id.camera_info_layout);

        buttonScanNow = (Button) view.findViewById(R.id.buttonScanNow);
        buttonInfo = (ImageButton) view.findViewById(R.id.buttonInfo);
        buttonFlash = (ImageButton) view.findViewById(R.id.buttonFlash);
        info_overlay = (LinearLayout) view.findViewById(R.id.info_overlay);
        info_overlay.setVisibility(View.VISIBLE);
        iv_logo_scan = (ImageView) view.findViewById(R.id.iv_logo_scan);
        // SRC_ATOP paints white over the logo's opaque pixels only, so its shape and transparency
        // are kept.
        iv_logo_scan.setColorFilter(ContextCompat.getColor(mContext, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        buttonScanNow.setText(R.string.image_recognition_scan);

        buttonHideOverlay = (Button) view.findViewById(R.id.buttonHideOverlay);

        buttonScanNow.setOnClickListener(mOnClickListener);
        buttonInfo.setOnClickListener(mOnClickListener);
        buttonFlash.setOnClickListener(mOnClickListener);
        buttonHideOverlay.setOnClickListener(mOnClickListener);


        bar = view.findViewById(R.id.bar);


        // On success the GLView is added, either at once or after the permission dialog; on denial
        // nothing is added, so no camera view appears.
        requestCameraPermission(new PermissionCallback() {
            @Override
            public void onSuccess() {
                initializeView();
            }

            @Override
            public void onFailure() {
            }
        });
        return view;
    }

    private void startAnimation() {
        // A fresh animation is loaded on every start, and its listener methods do nothing.
        animation = AnimationUtils.loadAnimation(mContext, R.anim.scanner_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bar.startAnimation(animation);
    }

    private void stopAnimation() {
        if (bar != null) {
            bar.clearAnimation();
        }
    }

    private void initializeView() {
        // Fills the image_recognition container with the GLView; this runs only from the
        // camera-permission success path.
        ViewGroup root = (ViewGroup) mainView.findViewById(R.id.image_recognition);
        root.addView(glView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private interface PermissionCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Pending callbacks keyed by the request code they were issued with;
     * onRequestPermissionsResult removes each entry as it consumes it.
     */
    private HashMap<Integer, PermissionCallback> permissionCallbacks = new HashMap<>();
    /**
     * Each request takes the next serial value, e.g. the first uses code 0 and the second 1, so
     * overlapping requests keep separate callbacks.
     */
    private int permissionRequestCodeSerial = 0;

    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission(PermissionCallback callback) {
        // Below API 23 permissions are granted at install time, so the callback succeeds right
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mainActivity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                int requestCode = permissionRequestCodeSerial;
                permissionRequestCodeSerial += 1;
                permissionCallbacks.put(requestCode, callback);
                requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCode);
            } else {
                callback.onSuccess();
            }
        } else {
            callback.onSuccess();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes not issued by requestCameraPermission skip the callback logic but still reach the
        // superclass.
        if (permissionCallbacks.containsKey(requestCode)) {
            PermissionCallback callback = permissionCallbacks.get(requestCode);
            // Removing the entry first means a repeated result for the same code triggers no
            // callback.
            permissionCallbacks.remove(requestCode);
            boolean executed = false;
            // An empty grantResults array counts as a denial, so onFailure runs.
            for (int grantResult : grantResults) {
                // Each non-granted result calls onFailure, e.g. [GRANTED, DENIED] gives one
                // onFailure and no onSuccess.
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    executed = true;
                    callback.onFailure();
                }
            }
            if (grantResults.length == 0) {
                callback.onFailure();
            } else if (!executed) {
                callback.onSuccess();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // glView is null until onCreateView runs, hence the guard here and in onPause.
        if (glView != null) {
            glView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (glView != null) {
            // The GLView is paused before the fragment's own pause, the reverse of the order used
            // in onResume.
            glView.onPause();
        }
        super.onPause();

    }

    @Override
    public void onDestroy() {
        mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * Set on the first non-empty UID, so later captures are ignored for the rest of this
     * fragment's life, even when that first UID led to no 3D object.
     */
    boolean captured = false;

    @Override
    public void onImageTrackerCapture(final String imageUID) {
        if (!TextUtils.isEmpty(imageUID) && !captured) {
            captured = true;
            // runOnUiThread moves the lookup and the dialog or fragment change onto the UI thread,
            // where view and fragment work must run.
            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    ImageRecognition imageRecognition = MyApplication.db.getImageRecognitionById(imageUID);
                    // Each link must exist: image record, then 3D object id, then object, then
                    // player URL; a missing one ends the capture with nothing shown.
                    if (imageRecognition != null && !TextUtils.isEmpty(imageRecognition.getObject3DId())) {
                        Object3D object3D = MyApplication.db.getObject3DById(imageRecognition.getObject3DId());
                        if (object3D != null && !TextUtils.isEmpty(object3D.getUrl_player())) {
                            // The default false shows the dialog until the user has ticked its
                            // checkbox once.
                            if (!sharedPreferences.getBoolean("preferences_no_show_info_3d", false)) {
                                loadDialogInfo3D(object3D);
                            } else {
                                loadModel3d(object3D);
                            }
                        }
                    }
                }
            });
        }
    }

    private void loadModel3d(Object3D object3D) {
        WebFragment webFragment = WebFragment.newInstance(false);
        Bundle bundle_analytics = new Bundle();
        bundle_analytics.putString("item_id", MyApplication.application_menu_entry_selected);
        bundle_analytics.putString("item_name", object3D.getName());
        Methods.sendStatistics("Webview", bundle_analytics);
        // args is written without a null check, so this depends on the bundle attached by
        // WebFragment.newInstance.
        Bundle args = webFragment.getArguments();
        args.putString("url", object3D.getUrl_player());
        // The place title becomes the name argument only when the object's place is found.
        Place place = MyApplication.db.getPlaceById(object3D.getPlace_id());
        if (place != null) {
            args.putString("name", place.title);
        }
        webFragment.setArguments(args);
        // commitAllowingStateLoss lets the replacement proceed even after the activity has saved
        // its state, at the cost of the change possibly being lost on restore.
        mainActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, webFragment, "web_3d_monuments").commitAllowingStateLoss();
    }

    private void loadDialogInfo3D(final Object3D object3D) {
        final Dialog customDialog = new Dialog(mainActivity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_info_3d);
        Methods.styleHeaderDialog(mContext, customDialog);

        Button button = (Button) customDialog.findViewById(R.id.btn_aceptar);
        TextView textView = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);

        // Capitalises only the first letter, e.g. "tower" becomes "Tower"; a null or empty name
        // yields an empty string in the message.
        String object_3d_name = !TextUtils.isEmpty(object3D.getName()) ? StringUtils.capitalize(object3D.getName()) : "";

        textView.setText(mContext.getString(R.string.download_mobile_connection, object_3d_name));
        final CheckBox cb_no_mostrar_mas = (CheckBox) customDialog.findViewById(R.id.cb_no_mostrar_mas);
        cb_no_mostrar_mas.setTypeface(MyApplication.font_light);
        textView.setTypeface(MyApplication.font_light);
        button.setTypeface(MyApplication.font_regular);
        button.setText(customDialog.getContext().getResources().getText(R.string.aceptar));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                // The checkbox is read when OK is pressed; an unticked box stores false, so the
                // dialog keeps appearing next time.
                boolean no_mostrar_mas = cb_no_mostrar_mas.isChecked();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("preferences_no_show_info_3d", no_mostrar_mas);
                editor.apply();
                // The model opens after the dialog closes whichever way the checkbox was set.
                loadModel3d(object3D);
            }
        });
        customDialog.show();
    }
}
