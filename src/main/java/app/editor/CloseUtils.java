package app.editor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Closes cursors and databases, ignoring null and anything thrown while closing.
 */
public class CloseUtils {

    public static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // nothing left to do with a cursor that won't close
        }
    }

    public static void closeDatabase(SQLiteDatabase db) {
        try {
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            // nothing left to do with a database that won't close
        }
    }
}
