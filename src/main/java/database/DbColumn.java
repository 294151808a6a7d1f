/*
 * Lets the SQL helpers build schemas from enums, which supply name() themselves and implement only
 * type().
 */
package database;

/**
 * A column of a measurement table: its name (the enum constant's) and its SQL type.
 */
public interface DbColumn {
   String INTEGER = "INTEGER";
   String REAL = "REAL";
   String TEXT = "TEXT";

   String name();

   String type();
}
