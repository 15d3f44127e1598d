/*
 * Shows a Yes/No dialog before a local video is deleted. Yes hands this listener to
 * ConfirmDeleteListener, which reads its adapter and position to run deleteFile. No only closes
 * the dialog.
 */
package com.tornetor.hdmaxplayerall.mixvideplayo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    LocalVideoAdapter adapter;
    /**
     * Row index captured at bind time; deleteFile refreshes every row afterwards, so each row's
     * listener gets a new index.
     */
    int position;

    DeleteClickListener(LocalVideoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }


    @Override
    public void onClick(View view) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(adapter.activity);
        alertBuilder.setTitle("Delete Video");
        alertBuilder.setMessage("are you sure you want to delete ?");
        alertBuilder.setPositiveButton("Yes", new ConfirmDeleteListener(this));
        alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alertBuilder.show();
    }
}
