/*
 * Receives one Password when a single-entry load finishes.
 */
package com.milera.walletspasswordfreeversion.service;

import model.password.Password;

public interface EntryCallback {
    void onEntryLoaded(Password password);
}
