/*
 * Three selection keys, each string equal to its own field name.
 */
package com.t0750.dd.db;

public class DBKey {
    public static String SELCATE = "SELCATE";
    public static String SELREG = "SELREG";
    public static String SELSUBREG = "SELSUBREG";
}
