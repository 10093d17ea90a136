/*
 * Notified when an entry is changed, deleted by id, or saved.
 */
package com.milera.walletspasswordfreeversion.service;

import model.password.Password;

public interface EntryListener {
    void onEntryChanged(Password password);

    void onEntryDeleted(int id);

    void onEntrySaved(Password password);
}
