package com.brilara.yugiohwishlist.lib;

/**
 * The launcher: the master screen of the wishlists, opened again by the notifications and after
 * an import.
 */
public class MainActivity extends MasterFragmentListActivity {
}
