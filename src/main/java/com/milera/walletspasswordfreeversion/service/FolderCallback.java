/*
 * Receives the PasswordGroup folder list once a folder load completes.
 */
package com.milera.walletspasswordfreeversion.service;

import java.util.List;

import model.password.PasswordGroup;

public interface FolderCallback {
    void onFoldersLoaded(List<PasswordGroup> folders);
}
