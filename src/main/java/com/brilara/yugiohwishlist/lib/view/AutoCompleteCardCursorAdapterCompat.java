/*
 * Offers the same card-name autocomplete as AutoCompleteCardCursorAdapter, but on the androidx
 * CursorAdapter. Each overridden method hands its work to the static helpers of that class, so
 * querying, row creation, binding and text conversion behave identically in both adapters.
 */
package com.brilara.yugiohwishlist.lib.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;

public class AutoCompleteCardCursorAdapterCompat extends CursorAdapter
{
    private Context mContext;
    private boolean checkLocale;
    /**
     * Both flags are read from preferences once at construction and passed to the shared helpers
     * on every query and bind.
     */
    private boolean isExactSearch;

    public AutoCompleteCardCursorAdapterCompat(Context context, Cursor c)
    {
        super(context, c, -1);
        mContext = context;
        checkLocale = TCGWishlistPreferenceUtils.isLocalNameChecked(context);
        isExactSearch = TCGWishlistPreferenceUtils.isExactSearch(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        AutoCompleteCardCursorAdapter.bindViewHelper(view, context, cursor, checkLocale);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        return AutoCompleteCardCursorAdapter.newViewHelper(context, cursor, parent);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint)
    {
        // Uses the stored context rather than a view's context, so the language check reflects the
        // context the adapter was built with.
        return AutoCompleteCardCursorAdapter.runQueryOnBackgroundThreadHelper(constraint, isExactSearch, checkLocale, mContext);
    }

    @Override
    public String convertToString(Cursor cursor)
    {
        return AutoCompleteCardCursorAdapter.convertToStringHelper(cursor);
    }

}
