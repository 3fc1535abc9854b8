/*
 * Stand-in for a downloadable-fonts provider (on a device, another app): it serves the font files of
 * its folder files/fonts. The query "name=<family>" lists <family>.ttf; a file's id is its place in the
 * sorted folder listing.
 */
package fontprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.provider.FontsContractCompat.Columns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

public class FolderFontProvider extends ContentProvider {
    private String[] files() {
        String[] names = new File(getContext().getFilesDir(), "fonts").list();
        if (names == null) names = new String[0];
        Arrays.sort(names);
        return names;
    }

    @Override public boolean onCreate() { return true; }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(new String[] {Columns._ID, Columns.FILE_ID, Columns.RESULT_CODE});
        String q = args[0];
        if (!q.startsWith("name=")) {
            c.addRow(new Object[] {0, 0, Columns.RESULT_CODE_MALFORMED_QUERY});
        } else {
            int i = Arrays.asList(files()).indexOf(q.substring(5) + ".ttf");
            if (i >= 0) c.addRow(new Object[] {i, i, Columns.RESULT_CODE_OK});
        }
        return c;
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // An id outside the listing throws ArrayIndexOutOfBoundsException here, where
        // ContentProvider.openFile reports a missing file with FileNotFoundException.
        String name = files()[(int) ContentUris.parseId(uri)];
        return ParcelFileDescriptor.open(new File(new File(getContext().getFilesDir(), "fonts"), name), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public String getType(Uri uri) { return "font/ttf"; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
