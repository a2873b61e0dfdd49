// Stand-in for the speaker maker's SDK (the speaker is a device that can't be had here),
// written from the app's calls alone.
package com.actions.ibluz.manager;

import java.util.List;

/** The speaker's FM radio. Channels are in kHz (87500 to 108000). */
public interface IRadioManager {

    List<BluzManagerData.RadioEntry> getList();

    int getCurrentChannel();

    void select(int channel);

    void scan();

    void cancelScan();

    void setOnRadioUIChangedListener(BluzManagerData.OnRadioUIChangedListener listener);

    void setOnScanCompletionListener(BluzManagerData.OnScanCompletionListener listener);
}
