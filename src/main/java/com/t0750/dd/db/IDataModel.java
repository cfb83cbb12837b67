/*
 * Common contract for records with an id and a name that round-trip through one string using toStr
 * and fromStr.
 */
package com.t0750.dd.db;

public interface IDataModel {
    int getId();

    String getName();

    String toStr();

    void fromStr(String str);
}
