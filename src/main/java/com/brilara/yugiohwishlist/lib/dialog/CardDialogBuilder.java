/*
 * Builds the app's AlertDialogs for the wish list and control list screens: deleting, adding and
 * renaming wish list rows, moving or copying cards between rows, picking a store, choosing an
 * import or export format, sharing, and upgrade or rating prompts. Each static method takes the
 * screen object it works on and gets the Activity from it. It fills a list adapter or a text
 * field, and leaves the real work to click listeners. Those listeners call the shared
 * WishlistCardsDataSource singleton, the row adapter, store, share and analytics helpers, and the
 * drawer refresh. Methods named get return an unshown dialog for the caller to show, while methods
 * named show display it themselves.
 */
package com.brilara.yugiohwishlist.lib.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brilara.tcgutils.exception.NullActivityException;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.tcgutils.utils.interfaces.TCGDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.tcgutils.view.StoreDisplayArrayAdapter;
import com.brilara.tcgutils.view.WishlistRowArrayAdapter;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.ShareUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.utils.ui.ImageUtils;
import com.brilara.utils.ui.WhiteTextArrayAdapter;
import com.brilara.yugiohwishlist.lib.MKMExportWantsActivity;
import com.brilara.yugiohwishlist.lib.MasterFragmentListActivity;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.listener.DrawerItemClickListener;
import com.brilara.yugiohwishlist.lib.model.ExpansionSetHolder;
import com.brilara.yugiohwishlist.lib.model.ImportExportMode;
import com.brilara.yugiohwishlist.lib.model.StoreMode;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.ActivityUtils;
import com.brilara.yugiohwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.yugiohwishlist.lib.model.utils.StoreUtils;
import com.brilara.yugiohwishlist.lib.model.utils.async.ShareAsyncTask;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that builds all the dialogs shown to the user for the control list and the wish list
 */
public class CardDialogBuilder {

  /**
   * Class name used as the log tag and as the class given to NullActivityException when a dialog
   * has no Activity to attach to.
   */
  protected static final String TAG = CardDialogBuilder.class.getName();

  /**
   * Gets the dialog you are shown to remove a wishlist row
   *
   * @param wishlistRow the wish list row
   * @param adapter the adapted to use
   * @return the dialog
   */
  public static AlertDialog getRemoveWishlistRowDialog(final WishlistRow wishlistRow,
      final WishlistRowArrayAdapter adapter) throws NullActivityException {
    // The adapter supplies the Activity. A null result throws here, so the delete dialog is never
    // built without a context.
    final Activity activity = adapter.getActivity();
    if (activity == null) {
      throw new NullActivityException(TAG, "getRemoveWishlistRowDialog");
    }
    return new AlertDialog.Builder(activity).setTitle(
        activity.getString(R.string.dialogDeleteTitle, wishlistRow.getName()))
        .setPositiveButton(R.string.dialogDeletePositive, new OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // deleteWishlistRow returns how many rows were removed. The adapter, preference and
            // drawer change only when at least one row went, so a failed delete leaves the screen
            // as it was.
            if (WishlistCardsDataSource.getInstance(activity, false)
                .deleteWishlistRow(wishlistRow) > 0) {
              adapter.remove(wishlistRow);
              // After a delete the saved row preference is set to 1, so the drawer points at that
              // row instead of the one just deleted.
              PreferenceUtils.putPreferenceLong(activity, "KEY_WISHLIST_ROW", 1);
              // Rebuilds the drawer selection with the new preference. The cast requires the
              // adapter's Activity to implement TCGMasterActivity, or a ClassCastException is
              // thrown inside the click.
              DrawerItemClickListener.selectItem((TCGMasterActivity) activity);
            }
          }
        }).setNegativeButton(android.R.string.cancel, new OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        }).setIcon(R.drawable.ic_dialog_delete).create();
  }

  /**
   * Gets the dialog you are shown to upgrade from free mode to paid mode (prompts them to go the Google Play Store)
   *
   * @param dialogTitle the dialog message
   * @param activity the current activity
   * @return the dialog
   */
  public static AlertDialog getUpgradeDialog(final String dialogTitle, final Activity activity) {
    // Cancelable, so a back press or an outside tap closes it like the cancel button.
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setMessage(dialogTitle).setCancelable(true).setPositiveButton(R.string.dialogUpgrade,
        new OnClickListener() {
          /**
           * Called when you hit upgrade from this dialog
           *
           * @param dialog the dialog
           * @param id the button clicked
           */
          public void onClick(final DialogInterface dialog, final int id) {
            // Opens the store page for the paid package named in R.string.app_package_pro, with
            // analytics parameters added to the link.
            MTGURLHelper.openLink(activity, URLUtils.getLinkWithAnalytics(
                YuGiOhWishlist.getAppContext(),
                URLUtils.getWebstoreLink(activity, activity.getString(R.string.app_package_pro),
                    true)));
          }
        }).setNegativeButton(android.R.string.cancel, new OnClickListener() {
      /**
       * Called when you hit cancel from this dialog
       *
       * @param dialog the dialog
       * @param id the button clicked
       */
      public void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();
      }
    });
    return builder.create();
  }

  /**
   * Gets the dialog you are shown to visit the Google Play Store
   *
   * @param dialogTitle the dialog message
   * @param activity the current activity
   * @return the dialog
   */
  public static AlertDialog getVisitGooglePlayDialog(final String dialogTitle,
      final Activity activity) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // Three buttons: rate opens the store and records a visit, remind later only logs an analytics
    // event, and never records the same visit marker as rate before closing.
    builder.setMessage(dialogTitle).setCancelable(true).setPositiveButton(R.string.rateApp,
        new OnClickListener() {
          /**
           * Called when you hit rate App from this dialog
           *
           * @param dialog the dialog
           * @param id the button clicked
           */
          public void onClick(final DialogInterface dialog, final int id) {
            // Opens this app's own store page, unlike the upgrade dialog which opens the paid
            // package.
            MTGURLHelper.openLink(activity,
                MTGURLHelper.getLinkWithAnalytics(URLUtils.getWebstoreLink(activity, true)));
            TCGActivityUtils.trackVisitGooglePlay(YuGiOhWishlist.getAppContext());
            GoogleAnalyticsUtils.trackEvent(activity, "feedback_dialog", "feedback_dialog_rate",
                "Is Free: " + YuGiOhWishlist.isFreeMode(), null);
          }
        }).setNegativeButton(R.string.remindMeLater, new OnClickListener() {
      /**
       * Called when you hit Remind me later from this dialog
       *
       * @param dialog the dialog
       * @param id the button clicked
       */
      public void onClick(final DialogInterface dialog, final int id) {
        GoogleAnalyticsUtils.trackEvent(activity, "feedback_dialog", "feedback_dialog_later",
            "Is Free: " + YuGiOhWishlist.isFreeMode(), null);
        dialog.cancel();
      }
    }).setNeutralButton(R.string.never, new OnClickListener() {
      /**
       * Called when you hit Never from this dialog
       *
       * @param dialog the dialog
       * @param id the button clicked
       */
      public void onClick(final DialogInterface dialog, final int id) {
        // Never records the same Google Play visit as the rate button, though nothing is opened.
        // Its analytics event stays separate so the two choices can be told apart.
        TCGActivityUtils.trackVisitGooglePlay(YuGiOhWishlist.getAppContext());
        GoogleAnalyticsUtils.trackEvent(activity, "feedback_dialog", "feedback_dialog_never",
            "Is Free: " + YuGiOhWishlist.isFreeMode(), null);
        dialog.cancel();
      }
    });
    return builder.create();
  }

  /**
   * Gets the check out dialog from the master detail fragment view
   *
   * @param masterDetailFragment the master detail fragment
   *
   * @return the dialog
   */
  public static AlertDialog getCheckOutDialog(final TCGMasterDetailFragment masterDetailFragment) {
    // Gets the Activity through the fragment's master detail Activity, because the dialog must be
    // attached to a window.
    final Activity activity = masterDetailFragment.getMasterDetailActivity().getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    final StoreDisplayArrayAdapter listAdapter =
        new StoreDisplayArrayAdapter(activity, R.layout.storemode_item_row,
            StoreMode.getCheckOutStores());
    // A checked item of -1 means no store is preselected. One tap picks a store and runs the
    // action at once, without any OK button.
    builder.setTitle(R.string.dialogCheckOutTitle)
        .setSingleChoiceItems(listAdapter, -1, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int item) {
            // The click position indexes the adapter built from StoreMode.getCheckOutStores(), so
            // item maps straight to a StoreMode.
            StoreMode selected = (StoreMode) listAdapter.getItem(item);

            List<TCGWishlistItem> tcgItems = masterDetailFragment.getItems();

            // Checks out every item the fragment currently holds, not only selected ones.
            // getItems() is read at click time, so changes made while the dialog is open are
            // included.
            StoreUtils.checkOut(activity, tcgItems, selected);

            dialog.cancel();
          }
        });

    return builder.create();
  }

  /**
   * Gets the top items dialog
   *
   * @param masterActivity master activity (Control, Wishlist)
   *
   * @return the dialog
   */
  public static AlertDialog getTopItemsStoreDialog(final TCGMasterActivity masterActivity) {
    final Activity activity = masterActivity.getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    final StoreDisplayArrayAdapter listAdapter =
        new StoreDisplayArrayAdapter(activity, R.layout.storemode_item_row,
            StoreMode.getTopListStoreModes());
    // Shares the check out title string, but its list comes from StoreMode.getTopListStoreModes()
    // and a tap opens that store's top list instead of checking out.
    builder.setTitle(R.string.dialogCheckOutTitle)
        .setSingleChoiceItems(listAdapter, -1, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int item) {
            StoreMode selected = (StoreMode) listAdapter.getItem(item);

            // Logs the chosen store's enum name before opening its list, so the event is recorded
            // even if opening the list fails.
            GoogleAnalyticsUtils.trackEvent(activity, "button", "menu_top_items",
                selected.name(), null);
            ActivityUtils.openTopList(masterActivity, selected);

            dialog.cancel();
          }
        });

    return builder.create();
  }

  /**
   * Displays the dialog for adding a wishlist
   *
   * @param activity the activity to add the list to
   * @param adapter the adapter to use
   */
  public static void showAddWishlistDialog(final Activity activity,
      final WishlistRowArrayAdapter adapter) {
    try {
      // The OK listener on the builder does nothing on purpose. The working handler is set on the
      // button after show(), so the dialog does not close on its own when the name is empty.
      final AlertDialog dialog =
          new AlertDialog.Builder(activity)
              .setView(activity.getLayoutInflater().inflate(R.layout.insert_wishlist_dialog, null))
              .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
              }).setTitle(R.string.addWishlist)
              .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                  dialog.cancel();
                }
              }).create();

      // show() must come before getButton, because AlertDialog creates its buttons only when it is
      // shown. Earlier, getButton would return null.
      dialog.show();
      Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

      // Replacing the button's View.OnClickListener bypasses the automatic dismiss, so the dialog
      // stays open unless this handler calls dismiss().
      positiveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            TextView wishlistRowLabel = (TextView) dialog.findViewById(R.id.insertWishlistLabel);
            final Context context = dialog.getContext();
            final String wishlistLabel = wishlistRowLabel.getText().toString();
            // Only an empty string is rejected. A name of spaces only has length above zero and is
            // accepted.
            boolean goodText = wishlistLabel.length() > 0;
            if (!goodText) {
              Toast.makeText(context, context.getString(R.string.wishlistNameEmpty), Toast.LENGTH_LONG).show();
            }
            else {
              WishlistCardsDataSource dataSource =
                  WishlistCardsDataSource.getInstance(false);
              // insertWishlistRow returns the new row id. Any value above zero counts as success;
              // zero or below means nothing was inserted.
              final long id = dataSource.insertWishlistRow(wishlistLabel);
              WishlistRow wishlistRow = null;
              if (id > 0) {
                // Reads the row back by id so the adapter gets the stored object, then adds it to
                // the visible list.
                wishlistRow = dataSource.getWishlistRowFromId(id);
                adapter.add(wishlistRow);
              }
              // Closes even when the insert returned no id. In that case nothing is added to the
              // list and no message is shown.
              dialog.dismiss();
            }
          } catch (final SQLiteFullException e) {
            // A full database is logged as a warning and its message shown to the user. Any other
            // failure is logged as an error and closes the dialog without a message.
            LoggerYuGiOhWishlist.warning("Error adding card", e);
            TextUtils.showToast(dialog.getContext(), e.getMessage());
            dialog.dismiss();
          } catch (final Exception e) {
            LoggerYuGiOhWishlist.error("Error adding card", e);
            dialog.dismiss();
          }
        }
      });
    } catch (final Exception e) {
      // Catches failures while building or showing the dialog, such as a null button or inflation
      // error, so the caller never sees them.
      LoggerYuGiOhWishlist.error("Error showing addcard", e);
    }
  }

  /**
   * Gets the wishlist options dialog for updating a wish list row
   *
   * @param wishlistRow the row to upadte
   * @param adapter the adapter to use
   *
   * @return the dialog
   */
  public static AlertDialog getWishlistOptionsDialog(final WishlistRow wishlistRow,
      final WishlistRowArrayAdapter adapter) {
    final Activity activity = adapter.getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // The order of this list sets the click positions: 0 is delete and 1 is rename, as checked in
    // the click handler below.
    final List<String> optionsList = new ArrayList<String>();
    optionsList.add(activity.getString(R.string.dialogDeleteTitle, wishlistRow.getName()));
    optionsList.add(activity.getString(R.string.dialogRenameTitle, wishlistRow.getName()));

    final WhiteTextArrayAdapter<String> listAdapter =
        new WhiteTextArrayAdapter<String>(activity, R.layout.storemode_item_row, optionsList);
    builder.setTitle(R.string.dialogListOptionsMenu)
        .setSingleChoiceItems(listAdapter, -1, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int item) {
            try {
              // Delete opens a second confirmation dialog, while rename shows its own text dialog.
              // The options dialog is cancelled after either.
              if (item == 0) {
                CardDialogBuilder.getRemoveWishlistRowDialog(wishlistRow, adapter).show();
              }
              else if (item == 1) {
                CardDialogBuilder.showUpdateWishlistRowDialog(wishlistRow, adapter);
              }
            }
            catch (NullActivityException e) {
              // Only the delete path can throw here, when the adapter has no Activity. It is
              // logged and the options dialog still closes.
              UtilsLogger.warning(TAG, "Error getting options dialog", e);
            }

            dialog.cancel();
          }
        });

    return builder.create();
  }

  /**
   * Gets the dialog for exporting a list
   *
   * @param masterActivity master activity (Control, Wishlist)
   *
   * @return the dialog
   */
  public static AlertDialog getExportDialog(final TCGMasterActivity masterActivity) {
    final Activity activity = masterActivity.getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    final List<String> optionsList = new ArrayList<String>();
    // Lists only the modes marked as export, in ImportExportMode declaration order, so positions
    // here differ from ordinal values.
    for (ImportExportMode importExportMode : ImportExportMode.values()) {
      if (importExportMode.isExport()) {
        optionsList.add(importExportMode.getLabel());
      }
    }

    final WhiteTextArrayAdapter<String> listAdapter =
        new WhiteTextArrayAdapter<String>(activity, R.layout.storemode_item_row, optionsList);
    builder
        .setTitle(R.string.dialogExportSelection)
        .setSingleChoiceItems(listAdapter, -1,
            new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog, final int item) {
                // Guards against a position beyond the option list. Such a click only closes the
                // dialog.
                if (optionsList.size() > item) {
                  String itemLabel = optionsList.get(item);
                  for (ImportExportMode importExportMode : ImportExportMode.values()) {
                    // Maps the tapped label back to its mode by string match. If two modes share a
                    // label, the first in values() wins, even one not marked for export.
                    if (importExportMode.getLabel().equals(itemLabel)) {
                      // The MKM want list export opens its own Activity. Every other export mode
                      // goes to the list Activity's launchExport.
                      if (importExportMode == ImportExportMode.MKMWANTLIST) {
                        Intent intent =
                            new Intent(activity, MKMExportWantsActivity.class);
                        activity.startActivity(intent);
                      }
                      else {
                        // If the Activity is not a MasterFragmentListActivity, the chosen export
                        // does nothing and the dialog just closes.
                        if (masterActivity.getActivity() instanceof MasterFragmentListActivity) {
                          ((MasterFragmentListActivity) activity).launchExport(importExportMode);
                        }
                      }
                      break;
                    }
                  }
                }
                // Cancelled whatever the outcome, so one tap always ends the dialog.
                dialog.cancel();
              }
            });

    return builder.create();
  }

  /**
   * Gets the dialog for importing a list
   *
   * @param masterActivity master activity (Control, Wishlist)
   *
   * @return the dialog
   */
  public static AlertDialog getImportDialog(final TCGMasterActivity masterActivity) {
    final Activity activity = masterActivity.getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    final List<String> optionsList = new ArrayList<String>();
    // Same pattern as export but filtered by isImport, and without a special mode that opens
    // another Activity.
    for (ImportExportMode importExportMode : ImportExportMode.values()) {
      if (importExportMode.isImport()) {
        optionsList.add(importExportMode.getLabel());
      }
    }

    final WhiteTextArrayAdapter<String> listAdapter =
        new WhiteTextArrayAdapter<String>(activity, R.layout.storemode_item_row, optionsList);
    builder
        .setTitle(R.string.dialogImportSelection)
        .setSingleChoiceItems(listAdapter, -1,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int item) {
                if (optionsList.size() > item) {
                  String itemLabel = optionsList.get(item);
                  for (ImportExportMode importExportMode : ImportExportMode.values()) {
                    if (importExportMode.getLabel().equals(itemLabel)) {
                      // Import runs only inside a MasterFragmentListActivity. Anywhere else the
                      // selection is silently dropped.
                      if (activity instanceof MasterFragmentListActivity) {
                        ((MasterFragmentListActivity) activity).launchImport(importExportMode);
                      }
                      break;
                    }
                  }
                }
                dialog.cancel();
              }
            });

    return builder.create();
  }

  /**
   * Gets the share dialog
   *
   * @param masterDetailActivity the master detail activity
   *
   * @return the dialog
   */
  public static AlertDialog getShareDialog(final TCGMasterDetailActivity masterDetailActivity) {
    final Activity activity = masterDetailActivity.getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    final List<String> optionsList = new ArrayList<String>();
    optionsList.add(activity.getString(R.string.share_as_image));
    optionsList.add(activity.getString(R.string.share_as_text));

    final WhiteTextArrayAdapter<String> listAdapter =
        new WhiteTextArrayAdapter<String>(activity, R.layout.storemode_item_row, optionsList);
    builder.setTitle(R.string.menuShare)
        .setSingleChoiceItems(listAdapter, -1, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int item) {
            // Position 0 is share as image and anything else is text, matching the order of
            // optionsList above.
            boolean isImage = item == 0;

            // trackId stays empty unless the Activity is a master or a detail screen. In that case
            // nothing is shared and no analytics event is sent.
            String itemType = "";
            String trackId = "";

            if (isImage) {
              itemType = "image";
            }
            else {
              itemType = "text";
            }

            // On the list screen, both formats go to ShareAsyncTask with the items that pass the
            // current filter, and the isImage flag picks the format.
            if (activity instanceof TCGMasterActivity) {
              TCGMasterActivity masterActivity = (TCGMasterActivity) activity;
              trackId = "list";
              String subject = activity.getString(R.string.shareListTitle);
              ArrayList<TCGWishlistItem> filteredItems =
                  masterActivity.getMasterFragmentImpl().getWishlistItemArrayAdapter()
                      .getFilteredItems();
              new ShareAsyncTask(activity, subject, filteredItems, isImage).execute();
            }
            else if (activity instanceof TCGDetailActivity) {
              // On the detail screen, an image shares a screenshot of the scroll view and text
              // shares a summary built from the fragment's card.
              trackId = "detail";
              TCGDetailFragment detailFragment =
                  ((TCGDetailActivity) activity).getDetailFragmentImpl();
              if (isImage) {
                String emailBody = activity.getString(R.string.email_body);
                String emailSubject =
                    activity.getString(R.string.email_subject, activity.getString(R.string.app_name));
                // Looked up in the Activity's layout. If the detail screen lacks scroll_view or
                // detailLinearLayoutOtherStores, the cast or setVisibility below fails with an
                // exception.
                ViewGroup rootView = (ViewGroup) activity.findViewById(R.id.scroll_view);
                View viewToHide = activity.findViewById(R.id.detailLinearLayoutOtherStores);
                // Hide view before taking screenshot as other stores is not really necessary
                int visibility = viewToHide.getVisibility();
                viewToHide.setVisibility(View.GONE);
                Bitmap viewToBitmap =
                    ImageUtils.getViewToBitmap(rootView, R.drawable.ic_logo_yugioh_export_image);
                // Restores the visibility saved before hiding, not VISIBLE, so a section that was
                // already hidden stays hidden.
                viewToHide.setVisibility(visibility);
                ShareUtils.shareScreenshot(emailSubject, emailBody, activity, viewToBitmap);
              }
              else {
                // Text sharing uses the fragment's own Activity and root view. It shares nothing
                // while the fragment has no view or no item.
                TCGWishlistItem wishlistItem = detailFragment.getItem();
                Activity activity = detailFragment.getActivity();
                View view = detailFragment.getView();
                if (view != null && wishlistItem != null) {
                  ShareUtils.shareText(
                      activity.getString(R.string.app_name) + ": " + wishlistItem.getCardName(),
                      com.brilara.yugiohwishlist.lib.model.utils.ShareUtils.getShareItem(activity,
                          wishlistItem, detailFragment.getCard(),
                          (ExpansionSetHolder) ((Spinner) view.findViewById(R.id.detail_expansionTitle))
                              .getSelectedItem(), detailFragment.isControlList()),
                      activity);
                }
              }
            }

            // Sends the share event only when a screen type was recognised, with the format as
            // action and list or detail as label.
            if (!TextUtils.isEmptyTrim(trackId)) {
              GoogleAnalyticsUtils.trackEvent(activity, "share", itemType, trackId, null);
            }
            dialog.cancel();
          }
        });

    return builder.create();
  }

  /**
   * Shows the update wishlist rox dialog
   *
   * @param wishlistRow the wishlist row to update
   * @param adapter the adapter to use
   */
  public static void showUpdateWishlistRowDialog(final WishlistRow wishlistRow,
      final WishlistRowArrayAdapter adapter) {

    try {
      final Activity activity = adapter.getActivity();
      // Uses the same layout as the add dialog, and the same pattern: empty builder listener, real
      // handler set on the button after show().
      final android.app.AlertDialog dialog =
          new AlertDialog.Builder(activity)
              .setView(activity.getLayoutInflater().inflate(R.layout.insert_wishlist_dialog, null))
              .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
              }).setTitle(activity.getString(R.string.dialogRenameTitle, wishlistRow.getName()))
              .setPositiveButton(android.R.string.ok, new OnClickListener() {
                // A builder keeps one positive button, so this call replaces the one set above.
                // Neither acts, since the working handler is attached after show().
                public void onClick(DialogInterface dialog, int which) {

                }
              }).setNegativeButton(android.R.string.cancel, new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              dialog.cancel();
            }
          }).setIcon(R.drawable.ic_launcher_wishlist).create();

      dialog.show();

      Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
      // The field is found only after show(), because the dialog's content view exists only then.
      // It is prefilled with the current name.
      final TextView wishlistRowLabel = (TextView) dialog.findViewById(R.id.insertWishlistLabel);
      wishlistRowLabel.setText(wishlistRow.getName());

      positiveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          try {
            final String wishlistLabel = wishlistRowLabel.getText().toString();
            // An empty name does nothing: no message, and the dialog stays open, unlike the add
            // dialog, which shows a toast.
            final boolean goodText = wishlistLabel.length() > 0;

            if (goodText) {
              // The row's name changes in memory before the database update. When the update
              // affects no rows, the stored name is put back, the dialog stays open and the
              // adapter is not notified.
              final String storedName = wishlistRow.getName();
              wishlistRow.setName(wishlistLabel);

              if (WishlistCardsDataSource.getInstance(activity, false).updateWishlistRow(wishlistRow) > 0) {
                adapter.notifyDataSetChanged();
                // Refreshes the drawer so the new name appears there too. Like delete, this cast
                // needs the Activity to implement TCGMasterActivity.
                DrawerItemClickListener.selectItem((TCGMasterActivity) activity);
                dialog.cancel();
              } else {
                wishlistRow.setName(storedName);
              }
            }
          } catch (final Exception e) {
            LoggerYuGiOhWishlist.debug("Error showing dialog", e);
          }
        }
      });
    } catch (final Exception e) {
      // Build or show failures are logged at debug level only, so the user gets no dialog and no
      // message.
      LoggerYuGiOhWishlist.debug("Error showing dialog", e);
    }
  }

  /**
   * Gets the dialog for moving a card from funciton
   *
   * @param tcgItems the select items
   * @param masterFragment the master fragment view
   *
   * @return the dialog
   */
  public static AlertDialog getMoveCardDialog(final List<TCGWishlistItem> tcgItems,
      final TCGMasterFragment masterFragment) throws NullActivityException {
    // The rows are read from the database before the Activity check, so they are queried even when
    // this method then throws.
    final WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
    final WishlistRow defaultWishlistRow = dataSource.getWishlistRowDefault();
    final List<WishlistRow> wishlistRows = dataSource.getWishlistRows();
    // The SparseArray keys run 0 to count minus 1 and match positions in optionsList. For example,
    // rows Default, A, B give keys 0 to A and 1 to B, with options A and B, so tapping position 1
    // picks B.
    final SparseArray<WishlistRow> wishlistRowMap = new SparseArray<WishlistRow>();
    final List<String> optionsList = new ArrayList<String>();
    int count = 0;
    for (WishlistRow wishlistRow : wishlistRows) {
      // Leaves out the default row by comparing names, so any other row with the same name as the
      // default is also left out.
      if (!wishlistRow.getName().equals(defaultWishlistRow.getName())) {
        wishlistRowMap.put(count, wishlistRow);
        optionsList.add(wishlistRow.getName());
        count++;
      }
    }

    final Activity activity = masterFragment.getActivity();
    if (activity == null) {
      throw new NullActivityException(TAG, "getMoveCardDialog");
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    final WhiteTextArrayAdapter<String> listAdapter =
        new WhiteTextArrayAdapter<String>(activity, R.layout.storemode_item_row, optionsList);
    builder.setTitle(R.string.dialogMoveTo)
        .setSingleChoiceItems(listAdapter, -1, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int item) {
            // Guards against positions beyond the number of target rows, so the lookup below never
            // returns null for a valid tap.
            if (wishlistRowMap.size() > item) {
              WishlistRow selectedWishlistRow = wishlistRowMap.get(item);
              masterFragment.moveCardItemAction(tcgItems, selectedWishlistRow);
            }
            dialog.cancel();
          }
        });

    return builder.create();
  }

  /**
   * Gets the dialog for copying a card from funciton
   *
   * @param tcgItems the select items
   * @param masterFragment the master fragment view
   *
   * @return the dialog
   */
  public static AlertDialog getCopyCardDialog(final List<TCGWishlistItem> tcgItems,
      final TCGMasterFragment masterFragment) throws NullActivityException {
    // Builds the target list exactly like the move dialog, leaving out rows named like the default
    // row, and keys 0 to count minus 1 follow the option positions.
    final WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
    final WishlistRow defaultWishlistRow = dataSource.getWishlistRowDefault();
    final List<WishlistRow> wishlistRows = dataSource.getWishlistRows();
    final SparseArray<WishlistRow> wishlistRowMap = new SparseArray<WishlistRow>();
    final List<String> optionsList = new ArrayList<String>();
    int count = 0;
    for (WishlistRow wishlistRow : wishlistRows) {
      if (!wishlistRow.getName().equals(defaultWishlistRow.getName())) {
        wishlistRowMap.put(count, wishlistRow);
        optionsList.add(wishlistRow.getName());
        count++;
      }
    }

    final Activity activity = masterFragment.getActivity();
    if (activity == null) {
      throw new NullActivityException(TAG, "getCopyCardDialog");
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    final WhiteTextArrayAdapter<String> listAdapter =
        new WhiteTextArrayAdapter<String>(activity, R.layout.storemode_item_row, optionsList);
    builder.setTitle(R.string.dialogCopyTo)
        .setSingleChoiceItems(listAdapter, -1, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int item) {
            // Same position check as move, then hands the items and chosen row to the fragment's
            // copy action. The dialog closes either way.
            if (wishlistRowMap.size() > item) {
              WishlistRow selectedWishlistRow = wishlistRowMap.get(item);
              masterFragment.copyCardItemAction(tcgItems, selectedWishlistRow);
            }
            dialog.cancel();
          }
        });

    return builder.create();
  }
}
