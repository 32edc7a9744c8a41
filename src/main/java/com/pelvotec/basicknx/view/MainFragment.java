/*
 * Shows the KNX connection state and lets the user send a 0 or a 1 to a group address typed into a
 * text field. The host activity must implement ConnectionListener: the fragment forwards connect
 * taps and built Data objects to it, and the activity pushes status strings back through
 * connectionStatusChanged. That method maps each known status to one handler, which sets the
 * button texts, colors and enabled flags and the status image. The typed address is checked and
 * converted according to the group address style stored in the user configuration, read through
 * UISupport. An initial status can be passed in the arguments under CURRENT_STATUS and is applied
 * when the view is created.
 */
package com.pelvotec.basicknx.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelvotec.basicknx.R;
import com.pelvotec.knxcore.config.KnxValues;
import com.pelvotec.knxcore.interfaces.ConnectionListener;
import com.pelvotec.knxcore.model.Data;
import com.pelvotec.knxcore.model.DataType;
import com.pelvotec.knxcore.model.GroupAddressStyle;
import com.pelvotec.knxcore.support.Convert;
import com.pelvotec.knxcore.support.IpUtils;
import com.pelvotec.knxcore.support.UISupport;

/**
 * A single onClick receives taps from all four clickable views and routes them by view id, so each
 * view registers this fragment itself as its listener.
 */
public class MainFragment extends Fragment implements View.OnClickListener {

    /**
     * Value carried by the boolean Data that the zero button sends; ONE plays the same role for
     * the one button.
     */
    private static final int ZERO = 0;
    private static final int ONE = 1;
    /**
     * Tag used by every log call in this class.
     */
    private static String TAG = MainFragment.class.getCanonicalName();
    /**
     * Argument key whose String value getArgs passes to connectionStatusChanged, so it should hold
     * one of the KnxValues state strings matched there.
     */
    public static final String CURRENT_STATUS = "CURRENT_STATUS";

    // UI
    private Button connectButton;
    private Button zeroButton;
    private Button oneButton;
    private ImageView statusImage;
    private EditText groupAddressEditText;
    /**
     * Clickable layout that opens a store listing instead of talking to the bus; it does not
     * change with the connection state.
     */
    private RelativeLayout easyKnxLite;

    // Listener
    private ConnectionListener mListener;

    // Data
    private String userGroupAddressStyle;

    /**
     * Returns a fragment with no arguments; a caller wanting an initial status must set arguments
     * holding CURRENT_STATUS before the fragment creates its view.
     */
    public static MainFragment newInstance() {
        return new MainFragment();
    }

    /**
     * Only logs; all view setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching because the fragment manager adds the returned view to the
        // container itself. initUI must run before initListeners, whose null checks would
        // otherwise skip every view. It must also run before getArgs: on the UI thread
        // runOnUiThread executes at once, so the state handler touches the views immediately.
        View view = inflater.inflate(R.layout.fragment_main, container,false);
        initUI(view);
        initListeners();
        // Extract data from arguments
        getArgs(getArguments());
        // Update UI
        updateUI();
        return view;
    }

    /**
     * A null bundle or a bundle without CURRENT_STATUS does nothing, leaving the views as the
     * layout defines them.
     */
    private void getArgs(Bundle bundle) {
        Log.d(TAG, "getArgs: "+bundle);
        if ((bundle !=null) && bundle.containsKey(CURRENT_STATUS)){
            connectionStatusChanged(bundle.getString(CURRENT_STATUS));
        }
    }

    /**
     * Caches the view references and reads the address style once per created view. validation and
     * conversion use this cached style, so a style changed in the configuration is picked up the
     * next time the view is created.
     */
    private void initUI(View view) {
        // Get the view instance references
        connectButton = view.findViewById(R.id.button_connect);
        statusImage = view.findViewById(R.id.image_status);
        groupAddressEditText = view.findViewById(R.id.group_address);
        zeroButton = view.findViewById(R.id.button_zero);
        oneButton = view.findViewById(R.id.button_one);
        easyKnxLite = view.findViewById(R.id.easy_knx_lite);

        // Get data
        userGroupAddressStyle = UISupport.getInstance().getUserConfigGroupAddressStyle(getContext().getApplicationContext());

    }

    /**
     * Reads the configured style again and picks the matching placeholder hint. If the stored
     * style matches none of the three, the hint from the layout stays.
     */
    private void updateUI(){
        // Update the hint of the EditText
        String userConfigGroupAddressStyle = UISupport.getInstance().getUserConfigGroupAddressStyle(getContext().getApplicationContext());
        if (GroupAddressStyle.FREE.getVisualType().equals(userConfigGroupAddressStyle)) {
            groupAddressEditText.setHint(KnxValues.FREE_GROUP_ADDRES_PLACE_HOLDER);
        }
        else if (GroupAddressStyle.TWO_LEVELS.getVisualType().equals(userConfigGroupAddressStyle)) {
            groupAddressEditText.setHint(KnxValues.TWO_LEVEL_GROUP_ADDRES_PLACE_HOLDER);
        }
        else if (GroupAddressStyle.THREE_LEVELS.getVisualType().equals(userConfigGroupAddressStyle)) {
            groupAddressEditText.setHint(KnxValues.THREE_LEVEL_GROUP_ADDRES_PLACE_HOLDER);
        }
    }

    /**
     * Each view is checked for null so the method still works with a layout lacking one of these
     * ids.
     */
    private void initListeners() {
        if (connectButton != null)
            connectButton.setOnClickListener(this);
        if (zeroButton != null)
            zeroButton.setOnClickListener(this);
        if (oneButton != null)
            oneButton.setOnClickListener(this);
        if (easyKnxLite != null)
            easyKnxLite.setOnClickListener(this);
    }

    /**
     * Clears every click listener so the views no longer hold this fragment once its view is torn
     * down.
     */
    private void distroyListeners(){
        if (connectButton != null)
            connectButton.setOnClickListener(null);
        if (zeroButton != null)
            zeroButton.setOnClickListener(null);
        if (oneButton != null)
            oneButton.setOnClickListener(null);
        if (easyKnxLite != null)
            easyKnxLite.setOnClickListener(null);
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement ConnectionListener, so
     * later calls on mListener can rely on an attached host having set it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ConnectionListener) {
            mListener = (ConnectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ConnectionListener");
        }
    }

    /**
     * Drops the host reference so the fragment does not keep the detached activity alive.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed before super.onDestroyView while the view references are still
        // set.
        distroyListeners();
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: ");
    }

    @Override
    public void onClick(View v) {
        // Any view id not listed here is ignored.
        switch (v.getId()){
            case R.id.button_connect:
                handleConnectButton();
                break;
            case R.id.easy_knx_lite:
                handleEasyKNXLiteTouch();
                break;
            case R.id.button_zero:
                handleZeroButton();
                break;
            case R.id.button_one:
                handleOneButton();
                break;
        }
    }

    private void handleEasyKNXLiteTouch() {
        Log.d(TAG, "handleEasyKNXLiteTouch");
        try {
            // Tries the store app first through the market scheme. When no activity can handle
            // that intent, ActivityNotFoundException triggers the https store page, which a
            // browser can open.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.pelvotec.easyknx.lite")));
        } catch (ActivityNotFoundException anfe) {
            // No store app installed, open the store in the browser
            startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.pelvotec.easyknx.lite")));
        }
    }

    private void handleConnectButton() {
        Log.d(TAG, "handleConnectButton: ");
        // Always passes true, whichever label the button shows at the time; it shows connect or
        // disconnect depending on the last state.
        mListener.onConnect(true);
    }

    /**
     * Reads the typed text, validates it against the cached style, converts it to an int address,
     * and hands a boolean Data carrying ZERO to the listener. For example, with the three-level
     * style, "1/2/3" passes the check and is converted by threeLevelAddressGroupToHex. An empty or
     * invalid entry sends nothing and shows the error dialog instead.
     */
    private void handleZeroButton() {
        Log.d(TAG, "handleZeroButton: ");
        String groupAddressEditTextStr = groupAddressEditText.getText().toString();
        if (isValidGroupAddress(groupAddressEditTextStr)){
            int addressToSend = getGroupAddressToSend(groupAddressEditTextStr);
            Data data = new Data("", DataType.BOLEAN, addressToSend, ZERO);
            mListener.onSendData(data);
        } else {
            // Show dialog to alert about invalid address
            showErrorDialog(getString(R.string.txt_title_dialog_not_valid_group), getString(R.string.txt_description_dialog_not_valid_group));
        }
    }

    /**
     * Same flow as handleZeroButton, but the Data carries ONE.
     */
    private void handleOneButton() {
        Log.d(TAG, "handleOneButton: ");
        String groupAddressEditTextStr = groupAddressEditText.getText().toString();
        if (isValidGroupAddress(groupAddressEditTextStr)){
            int addressToSend = getGroupAddressToSend(groupAddressEditTextStr);
            Data data = new Data("", DataType.BOLEAN, addressToSend, ONE);
            mListener.onSendData(data);
        } else {
            // Show dialog to alert about invalid address
            showErrorDialog(getString(R.string.txt_title_dialog_not_valid_group), getString(R.string.txt_description_dialog_not_valid_group));
        }
    }

    /**
     * An empty string returns false without consulting IpUtils, and so does a cached style
     * matching none of the three known styles. Only a true result lets the caller convert and
     * send.
     */
    private boolean isValidGroupAddress(String groupAddressEditTextStr) {
        if (!groupAddressEditTextStr.isEmpty()) {
            if (GroupAddressStyle.FREE.getVisualType().equals(userGroupAddressStyle)) {
                // Check if address is between 0 and 65535
                return IpUtils.getInstance().isValidFreeAddressGroup(groupAddressEditTextStr);
            } else if (GroupAddressStyle.TWO_LEVELS.getVisualType().equals(userGroupAddressStyle)) {
                // Check if address is between 0/0 and 31/2047
                return IpUtils.getInstance().isValidTwoLevelAddressGroup(groupAddressEditTextStr);
            } else if (GroupAddressStyle.THREE_LEVELS.getVisualType().equals(userGroupAddressStyle)) {
                // Check is address between 0/0/0 and 31/7/255
                return IpUtils.getInstance().isValidThreeLevelAddressGroup(groupAddressEditTextStr);
            }
        }
        return false;
    }

    /**
     * Is called only after isValidGroupAddress returned true, which requires one of the three
     * styles, so the final else branch always means three-level style here.
     */
    private int getGroupAddressToSend(String groupAddressEditTextStr){
        if (GroupAddressStyle.FREE.getVisualType().equals(userGroupAddressStyle)) {
            // Group address free style
            return Convert.getInstance().freeAddressGroupToHex(groupAddressEditTextStr);
        }
        else if (GroupAddressStyle.TWO_LEVELS.getVisualType().equals(userGroupAddressStyle)) {
            // Two levels style
            return Convert.getInstance().twoLevelAddressGroupToHex(groupAddressEditTextStr);
        }
        else {
            // Three levels style
            return Convert.getInstance().threeLevelAddressGroupToHex(groupAddressEditTextStr);
        }
    }


    /**
     * Does nothing when the fragment has no activity, because the builder needs one as its
     * context. The null button listener still dismisses the dialog on tap.
     */
    private void showErrorDialog(String title, String description) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(description)
                    .setPositiveButton(getString(R.string.txt_ok_button_dialog_error), null)
                    .setIcon(R.drawable.ic_launcher)
                    .create();

            alertDialog.show();
            // getButton returns null until the dialog has been shown, so the button color can only
            // be set after show().
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_knx));
        }
    }

    /**
     * Idle state: the connect button is enabled and blue with the connect text, while the address
     * field and both send buttons are disabled and gray. Each handler below sets the same group of
     * properties, so whatever the previous state left behind is fully overwritten.
     */
    private void handleDisconnectedState() {
        Log.d(TAG, "handleDisconnectedState: ");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            connectButton.setEnabled(true);
            connectButton.setText(getString(R.string.txt_btn_connect_connect));
            connectButton.setBackgroundResource(R.drawable.round_blue_button);
            statusImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.disconnected));
            groupAddressEditText.setEnabled(false);
            zeroButton.setBackgroundResource(R.drawable.round_gray_button);
            oneButton.setBackgroundResource(R.drawable.round_gray_button);
            zeroButton.setEnabled(false);
            oneButton.setEnabled(false);
        }
    }

    /**
     * While a connection is being set up, the connect button is gray, disabled and reads
     * connecting, and all input is blocked. Only the status image shows which step is running.
     */
    private void handleSearchState() {
        Log.d(TAG, "handleSearchState: ");
        if (getActivity() != null) {
            connectButton.setEnabled(false);
            connectButton.setText(getString(R.string.txt_btn_connect_connecting));
            connectButton.setBackgroundResource(R.drawable.round_gray_button);
            statusImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.search_request));
            groupAddressEditText.setEnabled(false);
            zeroButton.setBackgroundResource(R.drawable.round_gray_button);
            oneButton.setBackgroundResource(R.drawable.round_gray_button);
            zeroButton.setEnabled(false);
            oneButton.setEnabled(false);
        }
    }

    /**
     * Same blocked layout as handleSearchState, with the search response image.
     */
    private void handleSearchResponseState() {
        Log.d(TAG, "handleSearchResponseState: ");
        if (getActivity() != null) {
            connectButton.setEnabled(false);
            connectButton.setText(getString(R.string.txt_btn_connect_connecting));
            connectButton.setBackgroundResource(R.drawable.round_gray_button);
            statusImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.search_response));
            groupAddressEditText.setEnabled(false);
            zeroButton.setBackgroundResource(R.drawable.round_gray_button);
            oneButton.setBackgroundResource(R.drawable.round_gray_button);
            zeroButton.setEnabled(false);
            oneButton.setEnabled(false);
        }
    }

    /**
     * Same blocked connecting layout, with the request image.
     */
    private void handleDescriptionState() {
        Log.d(TAG, "handleDescriptionState: ");
        if (getActivity() != null) {
            connectButton.setEnabled(false);
            connectButton.setText(getString(R.string.txt_btn_connect_connecting));
            connectButton.setBackgroundResource(R.drawable.round_gray_button);
            statusImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.request));
            groupAddressEditText.setEnabled(false);
            zeroButton.setBackgroundResource(R.drawable.round_gray_button);
            oneButton.setBackgroundResource(R.drawable.round_gray_button);
            zeroButton.setEnabled(false);
            oneButton.setEnabled(false);
        }
    }

    /**
     * Same blocked connecting layout, with the response image.
     */
    private void handleDescriptionResponseState() {
        Log.d(TAG, "handleDescriptionResponseState: ");
        if (getActivity() != null) {
            connectButton.setEnabled(false);
            connectButton.setText(getString(R.string.txt_btn_connect_connecting));
            connectButton.setBackgroundResource(R.drawable.round_gray_button);
            statusImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.response));
            groupAddressEditText.setEnabled(false);
            zeroButton.setBackgroundResource(R.drawable.round_gray_button);
            oneButton.setBackgroundResource(R.drawable.round_gray_button);
            zeroButton.setEnabled(false);
            oneButton.setEnabled(false);
        }
    }

    /**
     * Same blocked connecting layout, with the request image.
     */
    private void handleConnectState() {
        Log.d(TAG, "handleConnectState: ");
        if (getActivity() != null) {
            connectButton.setEnabled(false);
            connectButton.setText(getString(R.string.txt_btn_connect_connecting));
            connectButton.setBackgroundResource(R.drawable.round_gray_button);
            statusImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.request));
            groupAddressEditText.setEnabled(false);
            zeroButton.setBackgroundResource(R.drawable.round_gray_button);
            oneButton.setBackgroundResource(R.drawable.round_gray_button);
            zeroButton.setEnabled(false);
            oneButton.setEnabled(false);
        }
    }

    /**
     * Same blocked connecting layout, with the response image.
     */
    private void handleConnectResponseState() {
        Log.d(TAG, "handleConnectResponseState: ");
        if (getActivity() != null) {
            connectButton.setEnabled(false);
            connectButton.setText(getString(R.string.txt_btn_connect_connecting));
            connectButton.setBackgroundResource(R.drawable.round_gray_button);
            statusImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.response));
            groupAddressEditText.setEnabled(false);
            zeroButton.setBackgroundResource(R.drawable.round_gray_button);
            oneButton.setBackgroundResource(R.drawable.round_gray_button);
            zeroButton.setEnabled(false);
            oneButton.setEnabled(false);
        }
    }

    /**
     * Same blocked connecting layout, with the request image.
     */
    private void handleConnectionStateState() {
        Log.d(TAG, "handleConnectionStateState: ");
        if (getActivity() != null) {
            connectButton.setEnabled(false);
            connectButton.setText(getString(R.string.txt_btn_connect_connecting));
            connectButton.setBackgroundResource(R.drawable.round_gray_button);
            statusImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.request));
            groupAddressEditText.setEnabled(false);
            zeroButton.setBackgroundResource(R.drawable.round_gray_button);
            oneButton.setBackgroundResource(R.drawable.round_gray_button);
            zeroButton.setEnabled(false);
            oneButton.setEnabled(false);
        }
    }

    /**
     * Same blocked connecting layout; this response state also shows the request image.
     */
    private void handleConnectionStateResponseState() {
        Log.d(TAG, "handleConnectionStateResponseState: ");
        if (getActivity() != null) {
            connectButton.setEnabled(false);
            connectButton.setText(getString(R.string.txt_btn_connect_connecting));
            connectButton.setBackgroundResource(R.drawable.round_gray_button);
            statusImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.request));
            groupAddressEditText.setEnabled(false);
            zeroButton.setBackgroundResource(R.drawable.round_gray_button);
            oneButton.setBackgroundResource(R.drawable.round_gray_button);
            zeroButton.setEnabled(false);
            oneButton.setEnabled(false);
        }
    }

    /**
     * Connected is the only state that enables and colors the zero and one buttons. The connect
     * button is enabled again with the disconnect text.
     */
    private void handleConnectedState() {
        Log.d(TAG, "handleConnectedState: ");
        if (getActivity() != null) {
            connectButton.setEnabled(true);
            connectButton.setText(getString(R.string.txt_btn_connect_disconnect));
            connectButton.setBackgroundResource(R.drawable.round_blue_button);
            statusImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.connected));
            groupAddressEditText.setEnabled(true);
            zeroButton.setBackgroundResource(R.drawable.round_blue_button);
            oneButton.setBackgroundResource(R.drawable.round_blue_button);
            zeroButton.setEnabled(true);
            oneButton.setEnabled(true);
        }
    }

    /**
     * While data is being sent, the address field stays editable, but both send buttons are gray
     * and disabled until a later state enables them again. The connect button shows the sending
     * text and is also disabled.
     */
    private void handleTunnelingState() {
        Log.d(TAG, "handleTunnelingState: ");
        if (getActivity() != null) {
            connectButton.setEnabled(false);
            connectButton.setText(getString(R.string.txt_btn_connect_sending_data));
            connectButton.setBackgroundResource(R.drawable.round_gray_button);
            statusImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tunnelling));
            groupAddressEditText.setEnabled(true);
            zeroButton.setBackgroundResource(R.drawable.round_gray_button);
            oneButton.setBackgroundResource(R.drawable.round_gray_button);
            zeroButton.setEnabled(false);
            oneButton.setEnabled(false);
        }
    }

    /**
     * Same layout as handleTunnelingState, with the ack image.
     */
    private void handleACKState() {
        Log.d(TAG, "handleACKState: ");
        if (getActivity() != null) {
            connectButton.setEnabled(false);
            connectButton.setText(getString(R.string.txt_btn_connect_sending_data));
            connectButton.setBackgroundResource(R.drawable.round_gray_button);
            statusImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ack));
            groupAddressEditText.setEnabled(true);
            zeroButton.setBackgroundResource(R.drawable.round_gray_button);
            oneButton.setBackgroundResource(R.drawable.round_gray_button);
            zeroButton.setEnabled(false);
            oneButton.setEnabled(false);
        }
    }

    /**
     * Disconnecting: the connect button is disabled with the disconnecting text, the send buttons
     * are blocked and the address field stays editable.
     */
    private void handleDisconnectState() {
        Log.d(TAG, "handleDisconnectState: ");
        if (getActivity() != null) {
            connectButton.setEnabled(false);
            connectButton.setText(getString(R.string.txt_btn_connect_disconnecting));
            connectButton.setBackgroundResource(R.drawable.round_gray_button);
            statusImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.request));
            groupAddressEditText.setEnabled(true);
            zeroButton.setBackgroundResource(R.drawable.round_gray_button);
            oneButton.setBackgroundResource(R.drawable.round_gray_button);
            zeroButton.setEnabled(false);
            oneButton.setEnabled(false);
        }
    }

    /**
     * Same layout as handleDisconnectState.
     */
    private void handleDisconnectResponseState() {
        Log.d(TAG, "handleDisconnectResponseState: ");
        if (getActivity() != null) {
            connectButton.setEnabled(false);
            connectButton.setText(getString(R.string.txt_btn_connect_disconnecting));
            connectButton.setBackgroundResource(R.drawable.round_gray_button);
            statusImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.request));
            groupAddressEditText.setEnabled(true);
            zeroButton.setBackgroundResource(R.drawable.round_gray_button);
            oneButton.setBackgroundResource(R.drawable.round_gray_button);
            zeroButton.setEnabled(false);
            oneButton.setEnabled(false);
        }
    }

    /**
     * Public entry for status updates from the host, which may call it off the UI thread, so the
     * handling is posted with runOnUiThread. When the fragment has no activity or is not added,
     * the update is dropped, because the handlers need both views and resources.
     */
    public void connectionStatusChanged(final String status) {
        Log.d(TAG, "connectionStatusChanged: "+status);
        if ((getActivity() != null) && (this.isAdded())) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A status string matching none of these constants leaves the UI
                        // unchanged.
                        switch (status) {
                            case KnxValues.DISCONNECTED_STATE:
                                handleDisconnectedState();
                                break;
                            case KnxValues.SEARCH_STATE:
                                handleSearchState();
                                break;
                            case KnxValues.SEARCH_RESPONSE_STATE:
                                handleSearchResponseState();
                                break;
                            case KnxValues.DESCRIPTION_STATE:
                                handleDescriptionState();
                                break;
                            case KnxValues.DESCRIPTION_RESPONSE_STATE:
                                handleDescriptionResponseState();
                                break;
                            case KnxValues.CONNECT_STATE:
                                handleConnectState();
                                break;
                            case KnxValues.CONNECT_RESPONSE_STATE:
                                handleConnectResponseState();
                                break;
                            case KnxValues.CONNECTION_STATE_STATE:
                                handleConnectionStateState();
                                break;
                            case KnxValues.CONNECTION_STATE_RESPONSE_STATE:
                                handleConnectionStateResponseState();
                                break;
                            case KnxValues.CONNECTED_STATE:
                                handleConnectedState();
                                break;
                            case KnxValues.TUNNELING_STATE:
                                handleTunnelingState();
                                break;
                            case KnxValues.ACK_STATE:
                                handleACKState();
                                break;
                            case KnxValues.DISCONNECT_STATE:
                                handleDisconnectState();
                                break;
                            case KnxValues.DISCONNECT_RESPONSE_STATE:
                                handleDisconnectResponseState();
                                break;
                        }
                    }
                });
            } catch (Exception e) {
                // Logs exceptions thrown while posting. When the call already runs on the UI
                // thread, it also logs exceptions from the handler, since runOnUiThread then runs
                // the Runnable at once.
                Log.e(TAG, "connectionStatusChanged: ", e);
            }
        }
    }


}
