package com.brilara.tcgutils.mkm.entities;

/**
 * A language of MKM: its id ("1" English, "2" French, "3" German, "4" Spanish, "5" Italian) and
 * its English name, which articles send as languageName and wants as langName.
 */
public class Language extends BasePojo {

	public String idLanguage;
	public String languageName;
	public String langName;
}
