package com.brilara.utils.interfaces;

/**
 * A value whose label is a localised string resource.
 */
public interface InternationalizedClass {

	/**
	 * @return the string resource id of the localised label
	 */
	int getStringId();
}
