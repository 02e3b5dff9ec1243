/*
 * Declares a Room database whose one table holds PurchaseRecord rows, at schema version 1, with no
 * schema file exported.
 */
package com.zaldenia.sdk.common.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.network.core.bean.PurchaseRecord;

@Database(entities = {PurchaseRecord.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
}
