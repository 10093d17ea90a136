/*
 * Notified when folders are added, deleted or renamed; deletions and renames identify folders by
 * name.
 */
package com.milera.walletspasswordfreeversion.service;

import model.password.PasswordGroup;

public interface FolderListener {
    void onFolderAdded(PasswordGroup passwordGroup);

    void onFolderDeleted(String folderName);

    void onFolderRenamed(String oldName, String newName);
}
