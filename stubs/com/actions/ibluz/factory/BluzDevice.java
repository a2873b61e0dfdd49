// Stand-in for the speaker maker's SDK (the speaker is a device that can't be had here),
// written from the app's calls alone.
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

/** The phone's link to one speaker at a time; reports reach the main thread. */
class BluzDevice implements IBluzDevice {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnConnectionListener listener;
    private BluetoothDevice connected;

    @Override
    public void setOnConnectionListener(OnConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return connected;
    }

    @Override
    public void connect(final BluetoothDevice device) {
        if (connected != null) {
            disconnect(connected);
        }
        connected = device;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnected(device);
                }
            }
        });
    }

    @Override
    public void disconnect(final BluetoothDevice device) {
        connected = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDisconnected(device);
                }
            }
        });
    }

    @Override
    public void release() {
        listener = null;
        connected = null;
    }
}
