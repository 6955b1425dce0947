/*
 * Stand-in for the search-dialog library's base dialog (not served by any registry): a search box
 * over a list of items that narrows the list as the user types and hands the tapped item and its
 * position in the shown list to a listener.
 */
package ir.mirrajabi.searchdialog.core;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiPredicate;

public class BaseSearchDialogCompat<T> extends Dialog {
    public interface SearchResultListener<T> {
        void onSelected(BaseSearchDialogCompat<T> dialog, T item, int position);
    }

    public final EditText searchBox;
    public final ListView list;
    private final List<T> items;
    private final List<T> shown = new ArrayList<>();
    private final ArrayAdapter<T> adapter;
    private final BiPredicate<T, String> matcher;

    public BaseSearchDialogCompat(Context context, String title, String hint, BiPredicate<T, String> filter, List<T> items, SearchResultListener<T> listener) {
        super(context);
        setTitle(title);
        this.items = items;
        this.matcher = filter != null ? filter
                : (item, query) -> item.toString().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
        searchBox = new EditText(context);
        searchBox.setHint(hint);
        list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, shown);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> listener.onSelected(this, shown.get(position), position));
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                narrow(s.toString());
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(searchBox);
        layout.addView(list);
        setContentView(layout);
        narrow("");
    }

    private void narrow(String query) {
        shown.clear();
        for (T item : items) {
            if (matcher.test(item, query)) {
                shown.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
