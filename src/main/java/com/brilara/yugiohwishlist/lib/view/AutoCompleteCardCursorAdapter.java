/*
 * Provides card-name suggestions for an autocomplete field from a database cursor. The filter text
 * goes to runQueryOnBackgroundThreadHelper, which picks either the localized-name query or the
 * default one; each row is then inflated and bound with its display name, and the English name is
 * kept as the view's tag. The helpers are static so that the androidx-based adapter can reuse the
 * same query and binding logic.
 */
package com.brilara.yugiohwishlist.lib.view;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.utils.TextUtils;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.model.Language;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;

public class AutoCompleteCardCursorAdapter extends CursorAdapter
{

    private static final String TAG = AutoCompleteCardCursorAdapter.class.getName();

    private static final boolean debug = false;

    private Context mContext;
    /**
     * Both search flags are read from preferences once in the constructor, so a changed preference
     * only takes effect in a new adapter.
     */
    private boolean isExactSearch;
    private boolean checkLocale;

    public AutoCompleteCardCursorAdapter(Context context, Cursor c)
    {
        super(context, c, -1);
        mContext = context;
        isExactSearch = TCGWishlistPreferenceUtils.isExactSearch(context);
        checkLocale = TCGWishlistPreferenceUtils.isLocalNameChecked(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        bindViewHelper(view, context, cursor, checkLocale);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        return newViewHelper(context, cursor, parent);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint)
    {
        return runQueryOnBackgroundThreadHelper(constraint, isExactSearch, checkLocale, mContext);
    }

    @Override
    public String convertToString(Cursor cursor)
    {
        return convertToStringHelper(cursor);
    }

    /**
     * The shown text and the tag come from two different columns of the same row, so the cursor
     * must carry both to support localized names.
     */
    protected static void bindViewHelper(View view, Context context, Cursor cursor, boolean checkLocale)
    {
        String localText = convertToStringHelper(cursor);
        TextView tv = (TextView) view.findViewById(R.id.list_item);
        tv.setText(localText);

        String englishText = convertToEnglishStringHelper(cursor);

        // Keep the English name on the row when a localized name is displayed
        if (checkLocale && !TextUtils.isEmpty(englishText))
        {
            tv.setTag(englishText);
        }
    }

    /**
     * Returns the text the autocomplete field inserts when a row is picked; a cursor without a
     * DISPLAY_NAME column yields an empty string instead of throwing.
     */
    protected static String convertToStringHelper(Cursor cursor)
    {
        int column = cursor.getColumnIndex("DISPLAY_NAME");
        String cardName = "";
        if (column >= 0)
        {
            cardName = cursor.getString(column);
        }
        return cardName;
    }

    /**
     * Same lookup as convertToStringHelper but on CARD_NAME, giving the English name that
     * bindViewHelper stores as the tag.
     */
    protected static String convertToEnglishStringHelper(Cursor cursor)
    {
        int column = cursor.getColumnIndex("CARD_NAME");
        String cardName = "";
        if (column >= 0)
        {
            cardName = cursor.getString(column);
        }
        return cardName;
    }

    /**
     * Runs off the main thread each time the filter text changes and returns the cursor that
     * replaces the current suggestions.
     */
    protected static Cursor runQueryOnBackgroundThreadHelper(CharSequence constraint, boolean isExactSearch, boolean checkLocale, Context context)
    {
        String filter = "";
        // A null constraint becomes an empty filter, so the query still runs with no text.
        if (constraint != null)
        {
            filter = constraint.toString();
        }

        Language language = Language.getLanguageFromResource(context);
        String fieldName = language.getAllCardsDatabaseColumn();
        // The localized column is used only when all three conditions hold: for example, with
        // local names checked and a non-English language that has a non-empty column, the query
        // searches that column; with English, or with local names unchecked, the default query
        // runs instead.
        boolean useLocalDB = checkLocale && language != Language.ENGLISH && !TextUtils
                .isEmpty(fieldName);
        if (useLocalDB)
        {
            return WishlistCardsDataSource.getInstance(true).getCardNameCursorAsId(filter,
                                                                                   isExactSearch,
                                                                                   fieldName);
        } else
        {
            return WishlistCardsDataSource.getInstance(true).getCardNameCursorAsId(filter,
                                                                                   isExactSearch);
        }
    }

    protected static View newViewHelper(Context context, Cursor cursor, ViewGroup parent)
    {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing false leaves attaching the row to the list view, which adds the returned view
        // itself.
        return inflater.inflate(R.layout.list_item, parent, false);
    }
}
