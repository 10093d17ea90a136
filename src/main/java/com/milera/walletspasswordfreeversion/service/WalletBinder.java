/*
 * Exposes the wallet database to bound clients as asynchronous operations: each public method runs
 * its database call in a BackgroundTask's doInBackground and reports in onPostExecute, either to
 * the supplied callback or to the registered EntryListener and FolderListener lists. Those lists
 * are only changed from onPostExecute, so registering and removing listeners are also queued as
 * tasks. At construction the LOCK_PATTERN setting becomes the database password, and a setting
 * listener re-keys the database through changePassword whenever that setting changes, until
 * close() unregisters it.
 */
package com.milera.walletspasswordfreeversion.service;

import android.content.Context;
import android.os.Binder;

import com.milera.walletspasswordfreeversion.app.MyApplication;
import com.milera.walletspasswordfreeversion.app.SettingChangeListener;
import com.milera.walletspasswordfreeversion.service.task.EntryLoadTask;

import java.util.ArrayList;
import java.util.List;

import model.password.BackgroundTask;
import model.password.Password;
import model.password.PasswordGroup;
import model.password.SettingKey;
import model.password.TaskResult;
import shared.wallet.core.database.WalletDatabase;

public class WalletBinder extends Binder {
    /**
     * Reads the current pattern instead of receiving it, defaulting to "[]" like the constructor;
     * it only touches application once invoked, which happens after the constructor has assigned
     * that field and registered this listener.
     */
    SettingChangeListener settingListener = new SettingChangeListener() {
        @Override
        public void onSettingChanged(SettingKey key) {
            saveLockPattern(application.getSetting(SettingKey.LOCK_PATTERN, "[]"));
        }
    };
    MyApplication application;
    /**
     * Both listener lists are plain ArrayLists read and written only inside onPostExecute
     * callbacks; adding the same listener twice makes it notified twice.
     */
    List<EntryListener> entryListeners = new ArrayList<>();
    WalletDatabase database;
    List<FolderListener> folderListeners = new ArrayList<>();

    public WalletBinder(Context context, MyApplication application) {
        this.database = new WalletDatabase(context);
        this.application = application;
        // The pattern is read on the calling thread and captured as a final local for the
        // background task; an unset setting yields "[]".
        final String lockPattern = application.getSetting(SettingKey.LOCK_PATTERN, "[]");
        application.addSettingListener(SettingKey.LOCK_PATTERN, this.settingListener);
        new BackgroundTask<Void>() {
            @Override
            protected TaskResult<Void> doInBackground(TaskResult<Void> result) {
                // setPassword is called before getWritableDatabase, so the password is in place
                // when the database is first requested here.
                WalletBinder.this.database.setPassword(lockPattern);
                WalletBinder.this.database.getWritableDatabase();
                return result;
            }
        }.execute();
    }

    /**
     * changePassword runs in the background and its result is passed to no listener or callback.
     */
    private void saveLockPattern(final String pattern) {
        new BackgroundTask<Void>() {
            @Override
            protected TaskResult<Void> doInBackground(TaskResult<Void> result) {
                WalletBinder.this.database.changePassword(pattern);
                return result;
            }
        }.execute();
    }

    /**
     * Entry listeners are told of the deletion whatever code deletePassword returned; only
     * deleteFolder checks its code.
     */
    public void deleteEntry(final int id) {
        new BackgroundTask<Void>() {
            @Override
            protected TaskResult<Void> doInBackground(TaskResult<Void> result) {
                result.setCode(WalletBinder.this.database.deletePassword(id));
                return result;
            }

            @Override
            protected void onPostExecute(TaskResult<Void> taskResult) {
                for (EntryListener l : WalletBinder.this.entryListeners) {
                    l.onEntryDeleted(id);
                }
            }
        }.execute();
    }

    public void deleteFolder(final String folderName) {
        new BackgroundTask<Void>() {
            @Override
            protected TaskResult<Void> doInBackground(TaskResult<Void> result) {
                result.setCode(WalletBinder.this.database.deleteGroup(folderName));
                return result;
            }

            @Override
            protected void onPostExecute(TaskResult<Void> taskResult) {
                // Listeners are notified only when deleteGroup reports a positive code; deleting a
                // folder name that matches nothing (code 0) sends no onFolderDeleted.
                if (taskResult.getCode() > 0) {
                    for (FolderListener l : WalletBinder.this.folderListeners) {
                        l.onFolderDeleted(folderName);
                    }
                }
            }
        }.execute();
    }

    public void loadAllEntries(ItemsCallback callback) {
        // Passes null as the folder name where loadEntries passes the chosen folder, and hands the
        // callback to EntryLoadTask.
        new EntryLoadTask(this.database, callback, null).execute();
    }

    public void loadEntries(ItemsCallback callback, String folderName) {
        new EntryLoadTask(this.database, callback, folderName).execute();
    }


    public void loadFolders(final FolderCallback callback) {
        new BackgroundTask<List<PasswordGroup>>() {
            @Override
            protected TaskResult<List<PasswordGroup>> doInBackground(TaskResult<List<PasswordGroup>> result) {
                result.setData(WalletBinder.this.database.getGroups());
                return result;
            }

            @Override
            protected void onPostExecute(TaskResult<List<PasswordGroup>> listTaskResult) {
                callback.onFoldersLoaded(listTaskResult.getData());
            }
        }.execute();
    }

    /**
     * The callback gets whatever getPassword returned for this id.
     */
    public void loadEntry(final int id, final EntryCallback callback) {
        new BackgroundTask<Password>() {
            @Override
            protected TaskResult<Password> doInBackground(TaskResult<Password> result) {
                result.setData(WalletBinder.this.database.getPassword(id));
                return result;
            }

            @Override
            protected void onPostExecute(TaskResult<Password> passwordTaskResult) {
                callback.onEntryLoaded(passwordTaskResult.getData());
            }
        }.execute();
    }

    /**
     * Always inserts the entry as a new row, first creating its folder when no existing group has
     * exactly that name; the new id is written back into the caller's Password object.
     */
    public void saveEntry(final Password password) {
        new BackgroundTask<Password>() {
            @Override
            protected TaskResult<Password> doInBackground(TaskResult<Password> result) {
                boolean isNew = true;
                String folderName = password.getGroupName();
                List<PasswordGroup> folders = WalletBinder.this.database.getGroups();
                // The name match is exact and case-sensitive, so "Work" and "work" count as
                // different folders; a null group name never matches and is treated as new.
                for (int i = 0; i < folders.size(); i++) {
                    if (folders.get(i).getGroupName().equals(folderName)) {
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    PasswordGroup folder = new PasswordGroup();
                    folder.setGroupName(folderName);
                    WalletBinder.this.database.insertGroup(folder);
                }
                // The isNew flag travels to onPostExecute through the result's extras, because the
                // folder check ran in doInBackground.
                result.getExtras().putBoolean("isNew", isNew);
                // insertPassword returns a long that is narrowed to int for the Password id.
                int id = (int) WalletBinder.this.database.insertPassword(password);
                password.setId(id);
                result.setData(password);
                return result;
            }

            @Override
            protected void onPostExecute(TaskResult<Password> taskResult) {
                // Folder listeners hear about a newly created folder, rebuilt from the name alone,
                // before entry listeners receive onEntrySaved.
                if (taskResult.getExtras().getBoolean("isNew")) {
                    PasswordGroup folder = new PasswordGroup();
                    folder.setGroupName(taskResult.getData().getGroupName());
                    for (FolderListener l : WalletBinder.this.folderListeners) {
                        l.onFolderAdded(folder);
                    }
                }
                for (EntryListener l : WalletBinder.this.entryListeners) {
                    l.onEntrySaved(taskResult.getData());
                }
            }
        }.execute();
    }

    /**
     * Inserts a folder only when no existing group has exactly its name; only the name is copied
     * into the inserted PasswordGroup, and an existing name causes neither an insert nor a
     * notification.
     */
    public void saveFolder(final PasswordGroup folder) {
        new BackgroundTask<PasswordGroup>() {
            @Override
            protected TaskResult<PasswordGroup> doInBackground(TaskResult<PasswordGroup> result) {
                boolean isNew = true;
                String folderName = folder.getGroupName();
                List<PasswordGroup> folders = WalletBinder.this.database.getGroups();
                for (int i = 0; i < folders.size(); i++) {
                    if (folders.get(i).getGroupName().equals(folderName)) {
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    PasswordGroup newFolder = new PasswordGroup();
                    newFolder.setGroupName(folderName);
                    WalletBinder.this.database.insertGroup(newFolder);
                }
                result.getExtras().putBoolean("isNew", isNew);
                result.setData(folder);
                return result;
            }

            @Override
            protected void onPostExecute(TaskResult<PasswordGroup> taskResult) {
                // Folder listeners receive the caller's own PasswordGroup object, not the copy
                // that was inserted.
                if (taskResult.getExtras().getBoolean("isNew")) {
                    for (FolderListener l : WalletBinder.this.folderListeners) {
                        l.onFolderAdded(taskResult.getData());
                    }
                }
            }
        }.execute();
    }

    /**
     * Closes the database and stops re-keying right away on the calling thread, while clearing
     * entryListeners waits for an empty task's onPostExecute like the other list changes.
     */
    void close() {
        this.database.close();
        this.application.removeSettingListener(SettingKey.LOCK_PATTERN, this.settingListener);
        new BackgroundTask<Void>() {
            @Override
            protected TaskResult<Void> doInBackground(TaskResult<Void> result) {
                return result;
            }

            @Override
            protected void onPostExecute(TaskResult<Void> taskResult) {
                WalletBinder.this.entryListeners.clear();
            }
        }.execute();
    }

    /**
     * doInBackground does nothing; the task exists only to apply the add in onPostExecute, so the
     * listener misses notifications from tasks whose onPostExecute runs before this one.
     */
    public void addFolderListener(final FolderListener listener) {
        new BackgroundTask<Void>() {
            @Override
            protected TaskResult<Void> doInBackground(TaskResult<Void> result) {
                return result;
            }

            @Override
            protected void onPostExecute(TaskResult<Void> taskResult) {
                WalletBinder.this.folderListeners.add(listener);
            }
        }.execute();
    }

    public void addEntryListener(final EntryListener listener) {
        new BackgroundTask<Void>() {
            @Override
            protected TaskResult<Void> doInBackground(TaskResult<Void> result) {
                return result;
            }

            @Override
            protected void onPostExecute(TaskResult<Void> taskResult) {
                WalletBinder.this.entryListeners.add(listener);
            }
        }.execute();
    }

    /**
     * List.remove drops only the first equal entry, so a listener added twice must be removed
     * twice; removing one that is not present does nothing.
     */
    public void removeFolderListener(final FolderListener listener) {
        new BackgroundTask<Void>() {
            @Override
            protected TaskResult<Void> doInBackground(TaskResult<Void> result) {
                return result;
            }

            @Override
            protected void onPostExecute(TaskResult<Void> taskResult) {
                WalletBinder.this.folderListeners.remove(listener);
            }
        }.execute();
    }

    public void removeEntryListener(final EntryListener listener) {
        new BackgroundTask<Void>() {
            @Override
            protected TaskResult<Void> doInBackground(TaskResult<Void> result) {
                return result;
            }

            @Override
            protected void onPostExecute(TaskResult<Void> taskResult) {
                WalletBinder.this.entryListeners.remove(listener);
            }
        }.execute();
    }

    /**
     * The outcome of renameGroup is not captured, so folder listeners receive onFolderRenamed
     * after every attempt.
     */
    public void renameFolder(final String oldName, final String newName) {
        new BackgroundTask<Void>() {
            @Override
            protected TaskResult<Void> doInBackground(TaskResult<Void> result) {
                WalletBinder.this.database.renameGroup(oldName, newName);
                return result;
            }

            @Override
            protected void onPostExecute(TaskResult<Void> taskResult) {
                for (FolderListener l : WalletBinder.this.folderListeners) {
                    l.onFolderRenamed(oldName, newName);
                }
            }
        }.execute();
    }

    /**
     * The code from updatePassword is stored but not consulted; entry listeners receive the same
     * Password object the caller passed in.
     */
    public void updateEntry(final Password password) {
        new BackgroundTask<Void>() {
            @Override
            protected TaskResult<Void> doInBackground(TaskResult<Void> result) {
                result.setCode(WalletBinder.this.database.updatePassword(password));
                return result;
            }

            @Override
            protected void onPostExecute(TaskResult<Void> taskResult) {
                for (EntryListener l : WalletBinder.this.entryListeners) {
                    l.onEntryChanged(password);
                }
            }
        }.execute();
    }
}
