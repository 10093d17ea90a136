/*
 * Runs one entry query against WalletDatabase as a BackgroundTask. doInBackground stores the list
 * in the TaskResult, and onPostExecute passes it with the folder name to the ItemsCallback.
 */
package com.milera.walletspasswordfreeversion.service.task;

import com.milera.walletspasswordfreeversion.service.ItemsCallback;

import java.util.List;

import model.password.BackgroundTask;
import model.password.Password;
import model.password.TaskResult;
import shared.wallet.core.database.WalletDatabase;

/**
 * Loads the entries of one folder, or of every folder when the name is null.
 */
public class EntryLoadTask extends BackgroundTask<List<Password>> {
    private final WalletDatabase database;
    private final ItemsCallback callback;
    private final String folderName;

    public EntryLoadTask(WalletDatabase database, ItemsCallback callback, String folderName) {
        this.database = database;
        this.callback = callback;
        this.folderName = folderName;
    }

    @Override
    protected TaskResult<List<Password>> doInBackground(TaskResult<List<Password>> result) {
        result.setData(database.getPasswords(folderName));
        return result;
    }

    @Override
    protected void onPostExecute(TaskResult<List<Password>> result) {
        // The folder name goes back with the list, so one callback can tell which folder's load
        // finished; null stands for all of them.
        callback.onItemsLoaded(folderName, result.getData());
    }
}
