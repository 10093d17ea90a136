/*
 * Keeps groups and entries in two SQLite tables; a group is only a name, and each entry refers to
 * its group by that name. Every text column of an entry passes through encrypt on the way in and
 * decrypt on the way out, both keyed by the password field, so setPassword has to be called before
 * entries are read or written. All entry reads go through query, which orders entries by id, and
 * writes build their text columns through toValues. Rename and password change run inside
 * transactions so that their several statements take effect together.
 */
package shared.wallet.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milera.walletspasswordfreeversion.app.AesUtil;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import model.password.Password;
import model.password.PasswordGroup;

/**
 * Stores the groups and the entries. The text of each entry is kept encrypted with AesUtil under
 * the password (the lock pattern), and changePassword encrypts every entry again under a new one.
 */
public class WalletDatabase extends SQLiteOpenHelper {
    /**
     * This order must match the texts array built in toValues: title, user name, password, note.
     */
    private static final String[] TEXT_COLUMNS = {"title", "user_name", "password", "note"};
    /**
     * The key for every encrypt and decrypt call; changePassword replaces it.
     */
    private String password;

    public WalletDatabase(Context context) {
        super(context, "wallet.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE password_group (name TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE password (id INTEGER PRIMARY KEY AUTOINCREMENT, create_date INTEGER,"
                + " title TEXT, user_name TEXT, password TEXT, note TEXT, is_top INTEGER, group_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Decrypts every entry under the current password and stores it again under the new one.
     */
    public void changePassword(String newPassword) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The order matters: entries are read and decrypted under the old password, then the
            // field switches, so toValues encrypts them under the new one.
            List<Password> entries = getPasswords(null);
            password = newPassword;
            for (Password entry : entries) {
                db.update("password", toValues(entry), "id = ?", new String[]{String.valueOf(entry.getId())});
            }
            // Without this mark, endTransaction rolls every update back, so an exception partway
            // leaves the stored rows as they were.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<PasswordGroup> getGroups() {
        List<PasswordGroup> groups = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT name FROM password_group ORDER BY rowid", null);
        try {
            while (cursor.moveToNext()) {
                PasswordGroup group = new PasswordGroup();
                group.setGroupName(cursor.getString(0));
                groups.add(group);
            }
        } finally {
            cursor.close();
        }
        return groups;
    }

    public long insertGroup(PasswordGroup group) {
        ContentValues values = new ContentValues();
        values.put("name", group.getGroupName());
        // A name that is already present is ignored, and the existing row stays unchanged.
        return getWritableDatabase().insertWithOnConflict("password_group", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Removes the group and its entries; returns the number of rows removed.
     */
    public int deleteGroup(String groupName) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {groupName};
        // Entries are deleted first, then the group row. With three entries and the group present
        // this returns 3 + 1 = 4; an unknown name returns 0.
        return db.delete("password", "group_name = ?", args) + db.delete("password_group", "name = ?", args);
    }

    /**
     * Moves the entries to the new name. When a group of that name exists already, this merges
     * into it and the old group goes.
     */
    public void renameGroup(String oldName, String newName) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues entryValues = new ContentValues();
            entryValues.put("group_name", newName);
            // Entries move first in both cases, so the check below only decides what happens to
            // the old group row.
            db.update("password", entryValues, "group_name = ?", new String[]{oldName});
            Cursor cursor = db.rawQuery("SELECT 1 FROM password_group WHERE name = ?", new String[]{newName});
            boolean exists = cursor.moveToFirst();
            cursor.close();
            if (exists) {
                // For example, renaming "Work" to "Home" when "Home" exists: Work's entries
                // already sit in Home, so the Work row is dropped rather than renamed, since
                // renaming it would clash with the primary key.
                db.delete("password_group", "name = ?", new String[]{oldName});
            } else {
                ContentValues groupValues = new ContentValues();
                groupValues.put("name", newName);
                db.update("password_group", groupValues, "name = ?", new String[]{oldName});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public Password getPassword(int id) {
        List<Password> entries = query("id = ?", new String[]{String.valueOf(id)});
        // Null when no row has this id.
        return entries.isEmpty() ? null : entries.get(0);
    }

    /**
     * The entries of one group, or every entry when groupName is null.
     */
    public List<Password> getPasswords(String groupName) {
        return groupName == null ? query(null, null) : query("group_name = ?", new String[]{groupName});
    }

    /**
     * Stores the entry as a new row, whatever id it carries; returns the new row's id.
     */
    public long insertPassword(Password entry) {
        // toValues carries no id, so SQLite assigns the next one; a null text becomes a NULL
        // column.
        ContentValues values = toValues(entry);
        values.put("create_date", entry.getCreateDate());
        // Stored as 1 or 0; query turns it back into a boolean by testing for non-zero.
        values.put("is_top", entry.isTop() ? 1 : 0);
        values.put("group_name", entry.getGroupName());
        return getWritableDatabase().insert("password", null, values);
    }

    /**
     * Updates the entry of the same id; a null text or a zero date leaves the stored value.
     */
    public int updatePassword(Password entry) {
        ContentValues values = toValues(entry);
        if (entry.getCreateDate() != 0) {
            values.put("create_date", entry.getCreateDate());
        }
        values.put("is_top", entry.isTop() ? 1 : 0);
        if (entry.getGroupName() != null) {
            values.put("group_name", entry.getGroupName());
        }
        // Returns the number of rows changed: 1 when the id exists and 0 when it does not. The top
        // flag is written every time.
        return getWritableDatabase().update("password", values, "id = ?", new String[]{String.valueOf(entry.getId())});
    }

    public int deletePassword(int id) {
        return getWritableDatabase().delete("password", "id = ?", new String[]{String.valueOf(id)});
    }

    private List<Password> query(String selection, String[] args) {
        List<Password> entries = new ArrayList<>();
        // The positions in this column list are the indexes read below, from 0 for id through 7
        // for group_name.
        Cursor cursor = getReadableDatabase().query("password", new String[]{"id", "create_date", "title",
                "user_name", "password", "note", "is_top", "group_name"}, selection, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                Password entry = new Password();
                entry.setId(cursor.getInt(0));
                entry.setCreateDate(cursor.getLong(1));
                // Text columns are decrypted as they are read; a NULL column stays null without a
                // call to AesUtil.
                entry.setTitle(decrypt(cursor.getString(2)));
                entry.setUserName(decrypt(cursor.getString(3)));
                entry.setPassword(decrypt(cursor.getString(4)));
                entry.setNote(decrypt(cursor.getString(5)));
                entry.setTop(cursor.getInt(6) != 0);
                entry.setGroupName(cursor.getString(7));
                entries.add(entry);
            }
        } finally {
            cursor.close();
        }
        return entries;
    }

    // The encrypted text columns that the entry holds; a null text is left out.
    private ContentValues toValues(Password entry) {
        String[] texts = {entry.getTitle(), entry.getUserName(), entry.getPassword(), entry.getNote()};
        ContentValues values = new ContentValues();
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                values.put(TEXT_COLUMNS[i], encrypt(texts[i]));
            }
        }
        return values;
    }

    private String encrypt(String text) {
        try {
            return AesUtil.encrypt(text, password);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            return AesUtil.decrypt(text, password);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
