/*
 * Opens a link, either through MTGURLHelper or inside TCGWebViewActivity. In free mode, links to
 * paid stores are rationed by a click counter and a period timestamp kept in the default
 * SharedPreferences. When the stored timestamp is outdated, the counter resets to zero. Once 15
 * clicks are counted, an upgrade dialog replaces the link until the next reset. Subclasses reuse
 * the url and activity fields and call onClick as the fallback.
 */
package com.brilara.yugiohwishlist.lib.listener;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.brilara.tcgutils.activities.TCGWebViewActivity;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.utils.TCGDateUtils;
import com.brilara.utils.TextUtils;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.dialog.CardDialogBuilder;
import com.brilara.yugiohwishlist.lib.model.utils.GoogleAnalyticsYuGiOhWishlistUtils;
import com.brilara.yugiohwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.yugiohwishlist.lib.model.utils.StoreUtils;

import java.util.Date;

public class OpenURLOnClickListener implements View.OnClickListener {
	protected String url;
	protected Activity activity;
	
	public OpenURLOnClickListener(Activity activity, String url) {
		super();

		this.url = url;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// A null, empty or blank URL does nothing.
		if(TextUtils.isEmptyTrim(url))
			return;
		
		if (YuGiOhWishlist.isFreeMode() && isPaidLink(url)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(YuGiOhWishlist.getAppContext());
			// 0 when no period has been recorded yet.
			long currentDateMillis = prefs.getLong("SHARED_PREF_PAID_CLICKS_TIMESTAMP", 0);
			// Resets the counter and starts a new period at the current time.
			if (TCGDateUtils.isOutDated(currentDateMillis)) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("SHARED_PREF_NUM_PAID_CLICKS_TAG", 0);
				editor.putLong("SHARED_PREF_PAID_CLICKS_TIMESTAMP", 	new Date().getTime());
				editor.commit();				
			}
			// Read after the reset commit, so a new period starts counting from 0.
			int count = prefs.getInt("SHARED_PREF_NUM_PAID_CLICKS_TAG", 0);
			
			// Example: a stored count of 14 is raised to 15 and the link opens; on the next click
			// the count is 15, so the dialog is shown instead.
			if (count >= 15) {
				if (!YuGiOhWishlist.isFreeMode())
					MTGURLHelper.openLink(this.activity, url);
				else {
					// Days are computed from the timestamp read before any reset.
					int daysLeft = TCGDateUtils.daysRemaining(currentDateMillis);

					CardDialogBuilder.getUpgradeDialog(this.activity.getString(R.string.dialogProVersionNeededReachedClicks,
							                                                   15, 
									                                           daysLeft, 
									                                           this.activity.getString(R.string.app_name_upgraded)),
							                           this.activity).show();
					
					GoogleAnalyticsYuGiOhWishlistUtils.trackLinkEvent(this.activity, url, true);
				}
					
				return;
			}
			
			// Counted only while under the limit; clicks that show the dialog do not raise the
			// count.
			prefs.edit().putInt("SHARED_PREF_NUM_PAID_CLICKS_TAG", count + 1).commit();
		}
		
		// Opens outside the app when the internal-link preference is off, or when the URL does not
		// start with "http".
		boolean openLink = !TCGWishlistPreferenceUtils.isOpenInternalLink(this.activity);
		if(!openLink)
			openLink = !url.startsWith("http");
		
		if (openLink)
			MTGURLHelper.openLink(this.activity, url);
		else {
			// Only the in-app web view path tracks the link here.
			GoogleAnalyticsYuGiOhWishlistUtils.trackLinkEvent(this.activity, url);
			
			Intent intent = new Intent(this.activity, TCGWebViewActivity.class);
			intent.putExtra("LINK_URL", url);
			this.activity.startActivity(intent);
		}
	}
	
	/**
	 * A link matching any free store is never paid, even if it also matches a linked store. An
	 * empty link is never paid.
	 */
	private static boolean isPaidLink(String link) {
		boolean comparisonResult = false;
		
		if(!TextUtils.isEmpty(link)) {
			boolean isLinkFree = StoreUtils.getFreeLinkStores().stream().anyMatch(l -> link.contains(l.getStringToMatch()));
			
			if(!isLinkFree)
				comparisonResult = StoreUtils.getLinkedStores().stream().anyMatch(l -> link.contains(l.getStringToMatch()));
		}
		
		return comparisonResult;
	}
}
