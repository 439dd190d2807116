/*
 * Lists five import/export formats, each pairing a file extension with a label resource. The
 * import/export screens can ask each mode whether it can be exported, whether a file name fits it,
 * how to trim the extension from a name, and which activity performs the import. Every mode
 * reports isImport true, and all but MKMSELLS and EXPANSIONSET report isExport true. Labels and
 * error text are resolved through the app-wide context.
 */
package com.brilara.yugiohwishlist.lib.model;

import android.content.Context;
import android.text.TextUtils;

import com.brilara.tcgutils.utils.interfaces.TCGImportExportMode;
import com.brilara.yugiohwishlist.lib.ImportExpansionSetActivity;
import com.brilara.yugiohwishlist.lib.ImportFileActivity;
import com.brilara.yugiohwishlist.lib.MKMImportSellsActivity;
import com.brilara.yugiohwishlist.lib.MKMImportWantsActivity;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;

import java.util.Locale;

public enum ImportExportMode implements TCGImportExportMode
{
    CSV("csv", R.string.exportZipCSV),

    /**
     * Three modes share "html", so isValidFormat cannot tell their files apart by name alone.
     */
    MKMSELLS("html", R.string.exportMKMSells),

    MKMWANTLIST("html",R.string.exportMKMWantlist),

    EXPANSIONSET("html",R.string.label_expansion_set),

    YDK("ydk",R.string.exportYDK);

    private String extension;
    private int labelId;

    ImportExportMode(final String extension, final int labelId){
        this.extension = extension;
        this.labelId = labelId;
    }

    @Override
    public String getExtension(){
        return extension;
    }

    @Override
    public String getLabel(){
        final Context mApp = YuGiOhWishlist.getAppContext();
        return mApp.getString(labelId);
    }

    @Override
    public int getLabelId() {
        return labelId;
    }

    /**
     * Lowercases the name with Locale.US, so "DECK.YDK" matches YDK. Only the suffix is checked,
     * without a dot, so "mycsv" also passes for CSV. Null or empty names give false.
     */
    @Override
    public boolean isValidFormat(final String fileName){
        if(TextUtils.isEmpty(fileName)){
            return false;
        }
        return fileName.toLowerCase(Locale.US).endsWith(extension);
    }

    /**
     * Cuts at the first ".<extension>" found in a lowercased copy: "deck.ydk" gives "deck" and
     * "cards.csv.zip" gives "cards". Without the extension, it returns the name plus the
     * invalid-archive text in parentheses; for an empty name, it returns just that text.
     */
    @Override
    public String getFileName(final String fileNameWithIdentifier){
        if(TextUtils.isEmpty(fileNameWithIdentifier)){
            final Context mApp = YuGiOhWishlist.getAppContext();
            return mApp.getString(R.string.importInvalidArchiveType);
        }
        final int idx = fileNameWithIdentifier.toLowerCase(Locale.US).indexOf("." + extension);
        if(idx == -1){
            final Context mApp = YuGiOhWishlist.getAppContext();
            return fileNameWithIdentifier + " (" + mApp.getString(R.string.importInvalidArchiveType) + ")";
        }else{
            return fileNameWithIdentifier.substring(0, idx);
        }
    }

    @Override
    public boolean isExport(){
        return this != MKMSELLS && this != EXPANSIONSET;
    }

    @Override
    public boolean isImport(){
        return true;
    }

    /**
     * CSV and YDK fall through to the default ImportFileActivity, and the other three modes each
     * get a dedicated activity.
     */
    @Override
    public Class<?> getImportClass(){
        Class<?> importClass = ImportFileActivity.class;
        if(this == MKMSELLS){
            importClass = MKMImportSellsActivity.class;
        } else if(this == EXPANSIONSET){
            importClass = ImportExpansionSetActivity.class;
        } else if(this == MKMWANTLIST){
            importClass = MKMImportWantsActivity.class;
        }
        return importClass;
    }

    /**
     * Every mode uses the same encoding.
     */
    @Override
    public String getEncoding(){
        return "UTF-8";
    }
}
