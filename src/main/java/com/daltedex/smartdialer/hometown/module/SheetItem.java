/*
 * A plain serializable row model; all three fields are serializable, and the two-argument
 * constructor leaves subSheetName null, meaning no second line.
 */
package com.daltedex.smartdialer.hometown.module;

import java.io.Serializable;

/**
 * A row of a sheet dialog: its id, its words and an optional second line.
 */
public class SheetItem implements Serializable {
    public int id;
    public String sheetName;
    public String subSheetName;

    public SheetItem(int id, String sheetName) {
        this(id, sheetName, null);
    }

    public SheetItem(int id, String sheetName, String subSheetName) {
        this.id = id;
        this.sheetName = sheetName;
        this.subSheetName = subSheetName;
    }
}
