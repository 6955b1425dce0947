/*
 * Shows the VpnStatus log lines in a simple list. onStart refills the list from the full log and
 * then registers for new lines; onStop unregisters. Lines are appended live only while the
 * fragment is started.
 */
package com.zenlanex.apps.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.fragment.app.ListFragment;

import de.blinkt.openvpn.core.VpnStatus;

/**
 * Lists the VPN log, newest last, and follows new entries while it shows.
 */
public class LogFragment extends ListFragment implements VpnStatus.LogListener {
    private ArrayAdapter<String> adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        setListAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared first, so lines loaded before a stop are not listed twice after a restart.
        adapter.clear();
        adapter.addAll(VpnStatus.logLines());
        VpnStatus.addLogListener(this);
    }

    @Override
    public void onStop() {
        VpnStatus.removeLogListener(this);
        super.onStop();
    }

    @Override
    public void newLog(String line) {
        // newLog may arrive off the UI thread, so the adapter is changed only inside
        // runOnUiThread.
        requireActivity().runOnUiThread(() -> adapter.add(line));
    }
}
