/*
 * Callback interface for connection errors, connect results, status changes and sent data.
 */
package com.pelvotec.knxcore.interfaces;

import com.pelvotec.knxcore.model.Data;

public interface ConnectionListener {

    void onError(String error);

    void onConnect(boolean connected);

    void onConnectionStatusChanged(String status);

    void onSendData(Data sentData);
}
