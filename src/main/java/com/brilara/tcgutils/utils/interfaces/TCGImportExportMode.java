package com.brilara.tcgutils.utils.interfaces;

/**
 * A file format for importing or exporting wishlists.
 */
public interface TCGImportExportMode {

	/**
	 * @return the file extension
	 */
	String getExtension();

	/**
	 * @return the format's label
	 */
	String getLabel();

	/**
	 * @return the string id of the format's label
	 */
	int getLabelId();

	/**
	 * @return true when the file name has this format
	 */
	boolean isValidFormat(String fileName);

	/**
	 * @return the file name for the given identifier
	 */
	String getFileName(String fileNameWithIdentifier);

	/**
	 * @return true when the format can be exported
	 */
	boolean isExport();

	/**
	 * @return true when the format can be imported
	 */
	boolean isImport();

	/**
	 * @return the class that imports the format
	 */
	Class<?> getImportClass();

	/**
	 * @return the file encoding
	 */
	String getEncoding();
}
