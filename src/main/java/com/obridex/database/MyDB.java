/*
 * Holds one process-wide AppDatabase for the file Money_Manager.sqlite and builds it lazily on
 * first request, with migrations from schema version 1 up to 3. reloadRoomInstance builds a fresh
 * instance and replaces the cached one, so later getRoomInstance calls return the new object.
 */
package com.obridex.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class MyDB {

    private static final MyDB ourInstance = new MyDB();
    AppDatabase db;

    public static MyDB getInstance() {
        return ourInstance;
    }

    private MyDB() {
    }


    public AppDatabase getRoomInstance(Context context) {
        if (db == null) {
            db = Room.databaseBuilder(context,
                    AppDatabase.class, "Money_Manager.sqlite").
                    addMigrations(migration_1_2(), migration_2_3()).
                    build();
        }
        return db;
    }

    public AppDatabase reloadRoomInstance(Context context) {
        db = Room.databaseBuilder(context,
                AppDatabase.class, "Money_Manager.sqlite").
                addMigrations(migration_1_2(), migration_2_3()).
                build();
        return db;
    }

    private Migration migration_1_2() {
        return new Migration(1, 2) {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase database) {
                // Transaction is an SQL keyword, so the table name must be quoted; existing rows
                // get an empty imageJson.
                database.execSQL("Alter table `Transaction` add column imageJson Text DEFAULT ''");
            }
        };
    }

    private Migration migration_2_3() {
        return new Migration(2, 3) {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase database) {
                // Completes the chain to version 3, so a version-1 file is brought up by running 1
                // to 2 and then 2 to 3.
                database.execSQL("Alter table Setting add column type text DEFAULT ''");
            }
        };
    }
}
