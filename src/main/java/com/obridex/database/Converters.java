/*
 * Lets Room store Date fields as epoch-millisecond INTEGER values and read them back, passing null
 * through both ways.
 */
package com.obridex.database;

import androidx.room.TypeConverter;

import java.util.Date;

public class Converters {
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
