package com.belmeno.mgpa.foldscreen;

/**
 * The game's fold listener (FoldScreenHelper.registerFoldChangeListener): gets
 * FoldScreenHelper.STATUS_FLAT, STATUS_HALF_FOLD, STATUS_FOLD or UNKNOWN on each change.
 */
public interface OnFoldChangeNotifier {
    void onFoldChange(int foldStatus);
}
