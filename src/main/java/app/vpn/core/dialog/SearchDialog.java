package app.vpn.core.dialog;

import android.content.Context;

import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;

import java.util.List;
import java.util.function.BiPredicate;

/**
 * A search dialog over a list of items; a null filter matches an item whose text contains the query.
 */
public class SearchDialog<T> extends BaseSearchDialogCompat<T> {
    public SearchDialog(Context context, String title, String hint, BiPredicate<T, String> filter,
                        List<T> items, BaseSearchDialogCompat.SearchResultListener<T> listener) {
        super(context, title, hint, filter, items, listener);
    }
}
