/*
 * Reads and edits Cardmarket wants lists by calling the inherited request with GET, POST or PUT on
 * the "wantslist" resource, then reading a named member of the JSON reply into entities through
 * getList. Request bodies come from getRequestXml, which is given an action name (or null for a
 * plain create), an element name and the object to send. Every change to a list's items is a PUT
 * on that list's own path "wantslist/{id}", and only the action and element names tell the calls
 * apart.
 */
package com.brilara.tcgutils.mkm.impl;

import android.content.Context;

import com.brilara.tcgutils.mkm.MagicCardMarketAPI;
import com.brilara.tcgutils.mkm.api.WantsListAPI;
import com.brilara.tcgutils.mkm.entities.Game;
import com.brilara.tcgutils.mkm.entities.Want;
import com.brilara.tcgutils.mkm.entities.WantsList;
import com.brilara.tcgutils.mkm.entities.WantsListMetaproduct;
import com.brilara.tcgutils.mkm.entities.WantsListProduct;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The wants lists through the MKM resource "wantslist".
 */
public class WantsListImpl extends MagicCardMarketAPI implements WantsListAPI {

	private static final String WANTSLIST = "wantslist";

	public WantsListImpl(String accessToken, String accessSecret, Context context) throws MagicCardMarketMissingCredentials {
		super(accessToken, accessSecret, context);
	}

	@Override
	public List<WantsList> getWantLists() throws InvalidURLExcepton {
		return getList(request("GET", WANTSLIST, null, null), WANTSLIST, WantsList.class);
	}

	@Override
	public List<Want> getWantsList(String idWantsList) throws InvalidURLExcepton {
		// The items sit under the reply's "wantslist" member; when it is absent, an empty list is
		// returned instead of calling getList on null.
		JsonObject wantsList = request("GET", WANTSLIST + "/" + idWantsList, null, null).getAsJsonObject(WANTSLIST);
		return wantsList == null ? new ArrayList<>() : getList(wantsList, "item", Want.class);
	}

	@Override
	public WantsList createWantsList(Game game, String name) throws InvalidURLExcepton {
		JsonObject wantsList = new JsonObject();
		wantsList.addProperty("idGame", game.idGame);
		wantsList.addProperty("name", name);
		List<WantsList> created = getList(request("POST", WANTSLIST, null, getRequestXml(null, WANTSLIST, wantsList)),
				WANTSLIST, WantsList.class);
		// The reply may hold no list, so null is returned then; callers must check for it.
		return created.isEmpty() ? null : created.get(0);
	}

	@Override
	public void removeWant(WantsList wantsList, Want want) throws InvalidURLExcepton {
		JsonObject item = new JsonObject();
		item.addProperty("idWant", want.idWant);
		// Only idWant identifies the item to delete, so the rest of the Want is not sent.
		request("PUT", WANTSLIST + "/" + wantsList.idWantsList, null, getRequestXml("deleteItem", "want", item));
	}

	@Override
	public void addToWantsList(WantsList wantsList, WantsListProduct want) throws InvalidURLExcepton {
		request("PUT", WANTSLIST + "/" + wantsList.idWantsList, null, getRequestXml("addItem", "product", want));
	}

	@Override
	public void addToWantsList(WantsList wantsList, WantsListMetaproduct want) throws InvalidURLExcepton {
		// This is the same PUT as the product overload, with the element named "metaproduct"
		// instead.
		request("PUT", WANTSLIST + "/" + wantsList.idWantsList, null, getRequestXml("addItem", "metaproduct", want));
	}
}
