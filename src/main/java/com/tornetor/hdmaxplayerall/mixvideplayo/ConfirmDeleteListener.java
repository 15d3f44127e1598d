/*
 * Deletes a local video after the user confirms: the positive button closes the dialog, then asks
 * the adapter to delete the file at the row index that DeleteClickListener captured.
 */
package com.tornetor.hdmaxplayerall.mixvideplayo;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    DeleteClickListener listener;

    ConfirmDeleteListener(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // The file is read from the adapter's list when the button is clicked, so the captured
        // position must still match that row.
        listener.adapter.deleteFile(listener.adapter.activity, listener.adapter.videos.get(listener.position), listener.position);
    }
}
