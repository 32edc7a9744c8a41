/*
 * Hosts the app's single screen: a navigation drawer, a toolbar menu and a content frame that
 * swaps between a main, a config and an info fragment. onCreate sets up networking, crash
 * reporting and push notifications around creating one Connection, which onDestroy ends. Fragments
 * reach the connection through the ConnectionListener callbacks this activity implements. Status
 * changes flow back through currentFragment to whichever main or config fragment is showing. Error
 * codes passed to onError are mapped to string resources and shown in a dialog posted to the UI
 * thread.
 */
package com.pelvotec.basicknx.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.material.navigation.NavigationView;
import com.pelvotec.basicknx.R;
import com.pelvotec.basicknx.view.ConfigFragment;
import com.pelvotec.basicknx.view.InfoFragment;
import com.pelvotec.basicknx.view.MainFragment;
import com.pelvotec.knxcore.config.KnxValues;
import com.pelvotec.knxcore.connection.Connection;
import com.pelvotec.knxcore.interfaces.ConnectionListener;
import com.pelvotec.knxcore.model.Data;
import com.pelvotec.knxcore.volley.VolleySingleton;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ConnectionListener {
    public static final String CONFIG_FRAGMENT = "CONFIG_FRAGMENT";
    public static final String INFO_FRAGMENT = "INFO_FRAGMENT";
    public static final String MAIN_FRAGMENT = "MAIN_FRAGMENT";
    private static final String TAG = MainActivity.class.getCanonicalName();
    /**
     * Created before initUI runs, which is why navigateToMain, called from initUI, finds it set
     * and shows the main screen on launch.
     */
    private Connection connection;
    /**
     * The fragment most recently placed in the content frame, so onConnectionStatusChanged knows
     * which screen should receive a status.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The connection must exist before initUI, because initUI navigates to the main screen,
        // which reads the connection's current status and is skipped while the connection is null.
        initVolley();
        initCrashlytics();
        createConnectionService();
        initUI();
        initOneSignal();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.connection != null) {
            // The activity created this connection, so it ends it here as the activity goes away.
            this.connection.destroyConnection();
        }
    }

    private void initVolley() {
        VolleySingleton.initializeVolley(this);
    }

    private void initOneSignal() {
        // Notifications arriving while the app is in the foreground are shown as system
        // notifications, and the device is unsubscribed when the user disables notifications.
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).init();
    }

    private void initUI() {
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation icon; syncState then sets the
        // icon to match whether the drawer is open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigateToMain();
    }

    private void initCrashlytics() {
        // disabled(false) keeps crash reporting switched on.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
    }

    private void navigateToMain() {
        // Does nothing while there is no connection, leaving the frame as it was. Each call builds
        // a new MainFragment and passes the connection's current status under CURRENT_STATUS so
        // the screen shows it from the start; replace removes whatever fragment was in the frame.
        if (this.connection != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            this.currentFragment = MainFragment.newInstance();
            Bundle mainBundle = new Bundle();
            mainBundle.putString(MainFragment.CURRENT_STATUS, this.connection.getCurrentStatus());
            this.currentFragment.setArguments(mainBundle);
            fragmentManager.beginTransaction().replace(R.id.content_frame, this.currentFragment, MAIN_FRAGMENT).commit();
        }
    }

    private void navigateToConfig() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        this.currentFragment = ConfigFragment.newInstance();
        Bundle mainBundle = new Bundle();
        // ConfigFragment reads the status under MainFragment's key, so both screens share one
        // argument name.
        mainBundle.putString(MainFragment.CURRENT_STATUS, this.connection.getCurrentStatus());
        this.currentFragment.setArguments(mainBundle);
        fragmentManager.beginTransaction().replace(R.id.content_frame, this.currentFragment, CONFIG_FRAGMENT).commit();
    }

    private void navigateToInfo() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The info screen gets no status argument and is never forwarded status changes.
        this.currentFragment = InfoFragment.newInstance();
        fragmentManager.beginTransaction().replace(R.id.content_frame, this.currentFragment, INFO_FRAGMENT).commit();
    }

    private void createConnectionService() {
        // The null check keeps a single Connection per activity instance; the activity itself is
        // passed to it.
        if (this.connection == null) {
            this.connection = new Connection(this);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Otherwise default handling runs, and because no
        // fragment transaction is added to a back stack, that leaves the activity instead of
        // returning to an earlier screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The config menu item opens the same screen as the drawer's config entry; every item
        // still falls through to the default handling.
        if (id == R.id.action_config) {
            navigateToConfig();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_main) {
            navigateToMain();
        } else if (id == R.id.nav_config) {
            navigateToConfig();
        } else if (id == R.id.nav_info) {
            navigateToInfo();
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onConnect(boolean startStop) {
        Log.d(TAG, "onConnect: ");
        // The startStop argument is not used here; only connectDisconnect is called.
        this.connection.connectDisconnect();
    }

    @Override
    public void onSendData(Data data) {
        Log.d(TAG, "onSendData: ");
        // Forwards data from a fragment to the connection unchanged.
        this.connection.sendData(data);
    }

    @Override
    public void onConnectionStatusChanged(String newStatus) {
        Log.d(TAG, "onConnectionStatusChanged: " + newStatus);
        // Only a main or config fragment receives the status; while the info screen is shown the
        // change is dropped, and the next navigation to main or config reads the status afresh
        // from the connection.
        Fragment fragment = this.currentFragment;
        if (fragment instanceof MainFragment) {
            ((MainFragment) fragment).connectionStatusChanged(newStatus);
        } else if (fragment instanceof ConfigFragment) {
            ((ConfigFragment) fragment).connectionStatusChanged(newStatus);
        }
    }

    @Override
    public void onError(String errorStatus) {
        String title = "";
        String description = "";
        // Unknown codes leave the title and description empty, but the dialog is still shown.
        switch (errorStatus) {
            case KnxValues.INVALID_MULTICAST_IP:
                title = getString(R.string.txt_title_dialog_not_responding);
                description = getString(R.string.txt_description_not_multicast_ip);
                break;
            case KnxValues.ERROR_TIME_OUT_RESPONSE_TIMER:
                title = getString(R.string.txt_title_dialog_not_responding);
                description = getString(R.string.txt_description_dialog_not_responding);
                break;
            case KnxValues.ERROR_CONNECTION_TIME_OUT_RESPONSE_TIMER:
                title = getString(R.string.txt_title_dialog_not_responding);
                description = getString(R.string.txt_description_dialog_comunication_failed);
                break;
            case KnxValues.ERROR_NO_CHANNELS:
                title = getString(R.string.txt_title_dialog_not_responding);
                description = getString(R.string.txt_description_dialog_comunication_without_channel);
                break;
        }
        // Showing a dialog on a finishing or destroyed activity can throw. runOnUiThread lets
        // callers on any thread report errors.
        if (!isFinishing() && !isDestroyed()) {
            runOnUiThread(new ShowErrorDialog(this, title, description));
        }
    }

    /**
     * Carries the texts to the UI thread. Being static, it holds the activity only through its
     * explicit field, not through an implicit outer reference.
     */
    private static class ShowErrorDialog implements Runnable {
        private String description;
        private MainActivity mainActivity;
        private String title;

        ShowErrorDialog(MainActivity activity, String newTitle, String newDescription) {
            this.mainActivity = activity;
            this.title = newTitle;
            this.description = newDescription;
        }

        @Override
        public void run() {
            showErrorDialog(this.title, this.description);
        }

        void showErrorDialog(String errorTitle, String errorDescription) {
            // The OK button has no click listener, so tapping it only dismisses the dialog.
            AlertDialog dialog = new AlertDialog.Builder(this.mainActivity).setTitle(errorTitle).setMessage(errorDescription).setPositiveButton(this.mainActivity.getString(R.string.txt_ok_button_dialog_error), null).setIcon(R.drawable.ic_launcher).create();
            dialog.show();
            // The positive button exists only after show(), so this must follow that call.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this.mainActivity, R.color.blue_knx));
        }
    }
}
