package com.milera.walletspasswordfreeversion.service;

import model.password.PasswordGroup;

public interface FolderListener {
    void onFolderAdded(PasswordGroup passwordGroup);

    void onFolderDeleted(String str);

    void onFolderRenamed(String str, String str2);
}
