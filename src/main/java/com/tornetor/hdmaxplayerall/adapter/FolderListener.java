/*
 * Callbacks FolderAdapter makes for long press, opening and selection toggles.
 */
package com.tornetor.hdmaxplayerall.adapter;

public interface FolderListener {

    void onSelectionStarted();

    void onItemOpened(int position);

    void onSelectionChanged();
}
