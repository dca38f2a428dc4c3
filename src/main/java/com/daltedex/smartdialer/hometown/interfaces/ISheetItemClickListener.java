/*
 * The whole SheetItem is passed, so its id tells rows apart whatever their text.
 */
package com.daltedex.smartdialer.hometown.interfaces;

import com.daltedex.smartdialer.hometown.module.SheetItem;

/**
 * Told which row of a sheet dialog was tapped.
 */
public interface ISheetItemClickListener {
    void onSheetItemClick(SheetItem sheetItem);
}
