// Stand-in for the speaker maker's SDK (the speaker is a device that can't be had here),
// written from the app's calls alone.
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;

public interface IBluzDevice {

    void setOnConnectionListener(OnConnectionListener listener);

    BluetoothDevice getConnectedDevice();

    void connect(BluetoothDevice device);

    void disconnect(BluetoothDevice device);

    void release();

    interface OnConnectionListener {
        void onConnected(BluetoothDevice device);

        void onDisconnected(BluetoothDevice device);
    }
}
