package d.e.a.f;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.fragment.app.ListFragment;

import g.a.a.j.z;

/**
 * Lists the VPN log, newest last, and follows new entries while it shows.
 */
public class d_2 extends ListFragment implements z.LogListener {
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
        adapter.clear();
        adapter.addAll(z.logLines());
        z.addLogListener(this);
    }

    @Override
    public void onStop() {
        z.removeLogListener(this);
        super.onStop();
    }

    @Override
    public void newLog(String line) {
        requireActivity().runOnUiThread(() -> adapter.add(line));
    }
}
