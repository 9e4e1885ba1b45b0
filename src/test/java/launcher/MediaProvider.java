/*
 * Stand-in for the phone's media provider (authority "media", MediaStore's content://media/... URIs):
 * the launcher's gallery inserts each picked file as a row holding its path, and a query of that
 * row's URI gives the path in MediaStore's DATA column.
 */
package launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {
	// 第 n 行（id = n + 1）的文件路径
	private final List<String> paths = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only the DATA value is kept and the other columns are dropped; a missing DATA key stores
		// null, and a path inserted twice gets two rows.
		paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
		// The new id is the list size after the add, so the first insert returns uri/1 and the
		// third uri/3.
		return ContentUris.withAppendedId(uri, paths.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection : new String[] { MediaStore.MediaColumns.DATA };
		MatrixCursor cursor = new MatrixCursor(columns);
		long id = ContentUris.parseId(uri);
		// An id outside 1..paths.size() gives a cursor with the columns but no row, never null.
		if (id >= 1 && id <= paths.size()) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				// For uri/2 this reads paths.get(1); every requested column other than DATA is
				// null.
				row[i] = MediaStore.MediaColumns.DATA.equals(columns[i]) ? paths.get((int) id - 1) : null;
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Delete and update change nothing, so ids are never reused and a stored path stays
		// queryable.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
