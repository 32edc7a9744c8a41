/*
 * Lets the user edit the multicast IP address and the group-address style, and locks the address
 * while connected. Saved values are loaded from UISupport when the view is built, and what is on
 * screen is written back when the view is destroyed. An address that fails the multicast check is
 * replaced by the standard one and reported through the host's onError. The host must implement
 * ConnectionListener, which onAttach enforces. A status arrives through the arguments at creation
 * and later through connectionStatusChanged, and each one is applied to the widgets on the UI
 * thread.
 */
package com.pelvotec.basicknx.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.pelvotec.basicknx.R;
import com.pelvotec.knxcore.config.KnxValues;
import com.pelvotec.knxcore.interfaces.ConnectionListener;
import com.pelvotec.knxcore.model.GroupAddressStyle;
import com.pelvotec.knxcore.support.IpUtils;
import com.pelvotec.knxcore.support.UISupport;

public class ConfigFragment extends Fragment implements View.OnClickListener {
    private static String TAG = ConfigFragment.class.getCanonicalName();
    /**
     * Set in onAttach and cleared in onDetach; saveUserConfig uses it from onDestroyView, which
     * runs before onDetach.
     */
    private ConnectionListener mListener;
    private EditText multicasIp;
    private Button tipicalIp;
    private RadioButton typeFree;
    private RadioButton typeThreeLevels;
    private RadioButton typeTwoLevels;

    public static ConfigFragment newInstance() {
        return new ConfigFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_config, container, false);
        // Widgets must be found before listeners and stored values are applied, and the status
        // from the arguments comes last so it can disable the fields just filled.
        initUI(view);
        createListeners();
        updateUI();
        getArgs(getArguments());
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without ConnectionListener fails at attach time with a RuntimeException rather
        // than later, when the config is saved.
        if (context instanceof ConnectionListener) {
            this.mListener = (ConnectionListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement ConnectionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mListener = null;
    }

    private void getArgs(Bundle args) {
        Log.d(TAG, "getArgs: " + args);
        // Without arguments or without the status key, no status is applied and the widgets keep
        // their layout state.
        if (args != null && args.containsKey(MainFragment.CURRENT_STATUS)) {
            connectionStatusChanged(args.getString(MainFragment.CURRENT_STATUS));
        }
    }

    public void connectionStatusChanged(String newStatus) {
        Log.d(TAG, "connectionStatusChanged: " + newStatus);
        try {
            // runOnUiThread lets the connection call this from any thread, and runs the handler at
            // once when already on the UI thread. getActivity() returns null once the fragment is
            // detached, and the catch turns the resulting exception into a log entry.
            getActivity().runOnUiThread(new ConnectionStatusHandler(this, newStatus));
        } catch (Exception e) {
            Log.e(TAG, "connectionStatusChanged: ", e);
        }
    }

    private void createListeners() {
        this.tipicalIp.setOnClickListener(this);
    }

    private void destroyListeners() {
        this.tipicalIp.setOnClickListener(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saving runs while the widgets still exist, so their current text and check state can be
        // read.
        saveUserConfig();
        destroyListeners();
    }

    // Restores the standard KNX multicast address
    @Override
    public void onClick(View view) {
        // Only the text changes; nothing is stored until the view is destroyed.
        this.multicasIp.setText(KnxValues.TYPICAL_GATEWAY_IP_MULTICAST);
    }

    private void initUI(View view) {
        this.multicasIp = view.findViewById(R.id.multicast_ip);
        this.tipicalIp = view.findViewById(R.id.tipical_ip);
        this.typeFree = view.findViewById(R.id.type_free);
        this.typeTwoLevels = view.findViewById(R.id.type_two_levels);
        this.typeThreeLevels = view.findViewById(R.id.type_three_levels);
    }

    private void updateUI() {
        // getContext() is non-null here because onCreateView runs while the fragment is attached.
        String userConfigIP = UISupport.getInstance().getUserConfigMulticastIP(getContext().getApplicationContext());
        this.multicasIp.setText(userConfigIP);
        String userGroupAddressStyle = UISupport.getInstance().getUserConfigGroupAddressStyle(getContext().getApplicationContext());
        checkUserGroupAddressStyle(userGroupAddressStyle);
    }

    private void checkUserGroupAddressStyle(String style) {
        // Calling equals on the constant side copes with a null stored style; a null or unknown
        // style checks none of the buttons.
        if (GroupAddressStyle.FREE.getVisualType().equals(style)) {
            this.typeFree.setChecked(true);
        } else if (GroupAddressStyle.TWO_LEVELS.getVisualType().equals(style)) {
            this.typeTwoLevels.setChecked(true);
        } else if (GroupAddressStyle.THREE_LEVELS.getVisualType().equals(style)) {
            this.typeThreeLevels.setChecked(true);
        }
    }

    private void saveUserConfig() {
        String strNewMulticastIP;
        // An address rejected by IpUtils raises the invalid-IP dialog and the standard address is
        // stored in its place; the text box itself is left as typed.
        if (isValidNewMulticastIp()) {
            strNewMulticastIP = this.multicasIp.getText().toString();
        } else {
            showInvalidIp();
            strNewMulticastIP = KnxValues.TYPICAL_GATEWAY_IP_MULTICAST;
        }
        String strGroupAddressStyle = getCurrentUserGroupAddressStyle();
        UISupport.getInstance().updateUserConfig(getContext().getApplicationContext(), strNewMulticastIP, strGroupAddressStyle);
    }

    private void showInvalidIp() {
        this.mListener.onError(KnxValues.INVALID_MULTICAST_IP);
    }

    private boolean isValidNewMulticastIp() {
        String newMulticastIP = this.multicasIp.getText().toString();
        return IpUtils.getInstance().isValidAndMulticastIP(newMulticastIP);
    }

    private String getCurrentUserGroupAddressStyle() {
        // Checked in order free, then two levels; when neither is checked, three levels is
        // returned, so a group with no selection is stored as three levels.
        if (this.typeFree.isChecked()) {
            return GroupAddressStyle.FREE.getVisualType();
        }
        if (this.typeTwoLevels.isChecked()) {
            return GroupAddressStyle.TWO_LEVELS.getVisualType();
        }
        return GroupAddressStyle.THREE_LEVELS.getVisualType();
    }

    /**
     * Writes the fragment's widget fields directly, so it must run while the view from
     * onCreateView is still in place.
     */
    private static class ConnectionStatusHandler implements Runnable {
        private ConfigFragment configFragment;
        private String status;

        ConnectionStatusHandler(ConfigFragment fragment, String newStatus) {
            this.configFragment = fragment;
            this.status = newStatus;
        }

        @Override
        public void run() {
            // Any status other than CONNECTED_STATE unlocks the fields.
            if (this.status.equals(KnxValues.CONNECTED_STATE)) {
                handleConnectedState();
            } else {
                handleOtherState();
            }
        }

        private void handleConnectedState() {
            Log.d(ConfigFragment.TAG, "handleConnectedState: ");
            // While connected, the address field and the reset button are disabled and the button
            // turns gray; handleOtherState reverses all three and restores the blue background.
            this.configFragment.multicasIp.setEnabled(false);
            this.configFragment.tipicalIp.setEnabled(false);
            this.configFragment.tipicalIp.setBackgroundResource(R.drawable.round_gray_button);
        }

        private void handleOtherState() {
            Log.d(ConfigFragment.TAG, "handleOtherState: ");
            this.configFragment.multicasIp.setEnabled(true);
            this.configFragment.tipicalIp.setEnabled(true);
            this.configFragment.tipicalIp.setBackgroundResource(R.drawable.round_blue_button);
        }
    }
}
