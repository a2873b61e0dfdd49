package ralbelia.btw.qh.fenda;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Link screen: lists the paired devices and those a scan finds. A tap connects a device, and a
 * tap on the connected one asks to disconnect it.
 */
public class BlueLink_fragment extends Fragment {
    private MainActivity mainActivity;
    private BluetoothAdapter mBluetoothAdapter;
    private ArrayAdapter<BluetoothDevice> mDeviceAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blue_link, container, false);
        mainActivity = (MainActivity) getActivity();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        ListView deviceList = (ListView) view.findViewById(R.id.device_list);
        // Each row shows the name above the address; the connected device is marked after its
        // address.
        mDeviceAdapter = new ArrayAdapter<BluetoothDevice>(mainActivity, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                BluetoothDevice device = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(device.getName());
                String address = device.getAddress();
                if (device.equals(mainActivity.getBluzConnector().getConnectedDevice())) {
                    address = address + "  " + getString(R.string.connected);
                }
                ((TextView) row.findViewById(android.R.id.text2)).setText(address);
                return row;
            }
        };
        deviceList.setAdapter(mDeviceAdapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = mDeviceAdapter.getItem(position);
                if (device.equals(mainActivity.getBluzConnector().getConnectedDevice())) {
                    mainActivity.showDisconncetDialog();
                } else {
                    // MainActivity's connection listener closes this screen once connected.
                    mainActivity.getBluzConnector().connect(device);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mainActivity.setmToolbar(getString(R.string.blue_link));
        mainActivity.mBack.setVisibility(View.VISIBLE);
        // The list starts again from the paired devices each time the screen is shown, and the
        // scan adds the others as they are found. A phone without Bluetooth shows an empty list.
        mDeviceAdapter.clear();
        if (mBluetoothAdapter != null) {
            mDeviceAdapter.addAll(mBluetoothAdapter.getBondedDevices());
            mainActivity.registerReceiver(mFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            mBluetoothAdapter.startDiscovery();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scan is stopped on leave, since it slows down a connection.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
            mainActivity.unregisterReceiver(mFoundReceiver);
        }
    }

    private final BroadcastReceiver mFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // A device already listed, paired or found before, is not added twice.
            if (device != null && mDeviceAdapter.getPosition(device) < 0) {
                mDeviceAdapter.add(device);
            }
        }
    };
}
