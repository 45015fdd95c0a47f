/*
 * Provides one eagerly created instance through getInstance and declares no fields or operations
 * beyond it.
 */
package com.obridex.database.repository;

public class LocalDeleteHistoryRepository {
    private static final LocalDeleteHistoryRepository ourInstance = new LocalDeleteHistoryRepository();

    public static LocalDeleteHistoryRepository getInstance() {
        return ourInstance;
    }

    private LocalDeleteHistoryRepository() {
    }
}
