/*
 * Receives loaded Password entries together with the folder name they were requested for.
 */
package com.milera.walletspasswordfreeversion.service;

import java.util.List;

import model.password.Password;

public interface ItemsCallback {
    void onItemsLoaded(String folderName, List<Password> entries);
}
