/*
 * Keeps a row of six values per URL in a SQLite table and exposes that row through the Prefs
 * getters and putters. Each store is bound to one URL at construction: reads fetch that row into
 * ContentValues, puts update one column of it, and addUrl creates it with default values. Every
 * helper call opens the database, does one operation and closes it, and failures are logged rather
 * than thrown.
 */
package app.editor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class UrlRecordStore implements Prefs {

    public UrlDatabaseHelper helper;

    public class UrlDatabaseHelper extends SQLiteOpenHelper {
        /**
         * readValues reads cursor columns by index 0 to 5, so this array and those indexes must
         * stay in the same order.
         */
        public final String[] columns = new String[]{"url", "tln", "het", "hcl", "rc", "nf"};
        /**
         * The URL whose row readValues and updateValues address.
         */
        public final String key;
        public final String tableName;
        public final String createSql;

        public UrlDatabaseHelper(Context context, String tableName, String key) {
            // The table name doubles as the database file name, and with schema version 1
            // onUpgrade runs only if this number is raised.
            super(context, tableName, null, 1);

            this.key = key;
            this.tableName = tableName;
            createSql = "CREATE TABLE "
                    + tableName
                    + " ("
                    + "url TEXT PRIMARY KEY , "
                    + "tln INTEGER, "
                    + "het TEXT, "
                    + "hcl TEXT, "
                    + "rc INTEGER, "
                    + "nf INTEGER"
                    + ");";
        }

        public ContentValues readValues() {
            ContentValues values = new ContentValues();

            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getReadableDatabase();
                cursor = db.query(tableName, columns, "url = ? ", new String[]{key}, null, null, null);
                // With no matching row the returned ContentValues stays empty, so getString gives
                // null and getInt or getLong give their defaults.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    values.put("url", cursor.getString(0));
                    values.put("tln", cursor.getInt(1));
                    values.put("het", cursor.getString(2));
                    values.put("hcl", cursor.getString(3));
                    values.put("rc", cursor.getInt(4));
                    values.put("nf", cursor.getInt(5));
                }
            } catch (Exception e) {
                if (DebugConfig.loggingEnabled) {
                    DebugLog.error("query contentvalue failed" + e);
                }
            } finally {
                CloseUtils.closeCursor(cursor);
                CloseUtils.closeDatabase(db);
            }

            return values;
        }

        /**
         * புதுப்பிப்பு மதிப்பு.
         *
         */
        public boolean updateValues(ContentValues values) {
            // Returns true only when a row for key changed; before addUrl there is no row, so the
            // update changes nothing and returns false.
            boolean ret = false;
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                // A values key that is not a column makes the update throw, which is caught and
                // reported as false.
                ret = db.update(tableName, values, "url = ? ", new String[]{key}) > 0;
            } catch (Exception e) {
                if (DebugConfig.loggingEnabled) {
                    DebugLog.error("update contentvalue failed" + e);
                }
            } finally {
                CloseUtils.closeDatabase(db);
            }
            return ret;
        }

        /**
         * செருக மதிப்பு.
         *
         */
        public void insertValues(ContentValues values) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                // insert returns -1 instead of throwing when the URL already exists, so a
                // duplicate is skipped without notice.
                db.insert(tableName, null, values);
            } catch (Exception e) {
                if (DebugConfig.loggingEnabled) {
                    DebugLog.error("insert contentvalue failed" + e);
                }
            } finally {
                CloseUtils.closeDatabase(db);
            }
        }

        /**
         * இந்த URL ஐ அட்டவணையில் இருந்து நீக்கவும்.
         *
         */
        public void deleteByUrl(String url) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                // String.valueOf turns a null url into the text "null", so a null argument matches
                // only a row holding that literal.
                db.delete(tableName, "url = ? ", new String[]{String.valueOf(url)});
            } catch (Exception e) {
                if (DebugConfig.loggingEnabled) {
                    DebugLog.error("query contentvalue failed" + e);
                }
            } finally {
                CloseUtils.closeDatabase(db);
            }
        }

        /**
         * அட்டவணையில் இருந்து url ஐப் படிக்கவும்.
         */
        public List<String> queryUrlKeys() {
            List<String> ret = new ArrayList<>();

            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = getReadableDatabase();
                cursor = db.query(tableName, new String[]{"url"}, null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String url = cursor.getString(cursor.getColumnIndex("url"));
                        ret.add(url);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            } catch (Exception e) {
                if (DebugConfig.loggingEnabled) {
                    DebugLog.error("getURLKeyList failed" + e);
                }
            } finally {
                CloseUtils.closeCursor(cursor);
                CloseUtils.closeDatabase(db);
            }

            return ret;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (DebugConfig.loggingEnabled) {
                DebugLog.debug("Create db " + tableName);
            }
            db.execSQL(createSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (DebugConfig.loggingEnabled) {
                DebugLog.debug("AppDatabase onUpgrade from " + oldVersion + " to " + newVersion + ".");
            }
            // An upgrade discards all stored rows by dropping and recreating the table.
            String dropSql = "DROP TABLE if exists " + tableName;
            db.execSQL(dropSql);
            db.execSQL(createSql);
        }
    }


    public UrlRecordStore(Context context, String name, String url) {
        // name selects both the database file and the table; url is the only row this store reads
        // and writes.
        helper = new UrlDatabaseHelper(context, name, url);
    }

    @Override
    public String getString(String key) {
        ContentValues contentValues = helper.readValues();
        // Reads the whole row on each call; key must be one of the six column names, and any other
        // returns null.
        return contentValues.getAsString(key);
    }

    @Override
    public boolean putString(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        // Writes only this column of the bound row and returns false if that row does not exist
        // yet.
        return helper.updateValues(values);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        ContentValues contentValues = helper.readValues();
        Integer ret = contentValues.getAsInteger(key);
        // After addUrl, getInt("rc", 5) returns the stored 0; before it, the same call returns 5.
        return ret == null ? defaultValue : ret;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        ContentValues contentValues = helper.readValues();
        // getAsLong converts the Integer that readValues stored, so long reads of tln, rc or nf
        // need no separate path.
        Long ret = contentValues.getAsLong(key);
        return ret == null ? defaultValue : ret;
    }

    @Override
    public boolean putInt(String key, int value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        return helper.updateValues(values);
    }

    @Override
    public boolean putLong(String key, long value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        return helper.updateValues(values);
    }

    @Override
    public void remove(String key) {
        // The argument is used as a URL, not as a column name, so this deletes a whole row rather
        // than one value.
        helper.deleteByUrl(key);
    }

    @Override
    public void addUrl(String url) {
        // Loads every URL to test membership, which scans the whole table on each call.
        List<String> keys = helper.queryUrlKeys();
        if (keys.contains(url)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("url", url);
        // New rows start with zero integers and empty strings, so later getInt and getString calls
        // see these defaults rather than null.
        values.put("tln", 0);
        values.put("het", "");
        values.put("hcl", "");
        values.put("rc", 0);
        values.put("nf", 0);

        helper.insertValues(values);
    }

}
