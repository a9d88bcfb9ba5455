/*
 * Dialog that asks for a name and stores it. It builds an EditText prefilled with UserModel's full
 * name. Pressing "确定" trims the entry and, if it is non-empty and a handler is set, stores it and
 * calls the handler. The caller should call setAlertResponseHandler before showing the dialog.
 */
package com.zendatix.cpic.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.zendatix.cpic.R;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.utilities.ToastUtils;

/**
 * Asks for a nickname, titled by the "KEY_TITLE" argument and filled with the current one. "确定"
 * with a non-empty name stores it in UserModel (as the first name) and calls the
 * AlertResponseHandler, which shows, saves and sends it.
 */
public class NameEntryAlertDialogFragment extends DialogFragment {

    /**
     * The callback receives the dialog fragment itself, so the handler can read from or dismiss
     * it.
     */
    public interface AlertResponseHandler {
        void buttonPressed(NameEntryAlertDialogFragment alert);
    }

    private AlertResponseHandler mAlertResponseHandler;

    public void setAlertResponseHandler(AlertResponseHandler handler) {
        mAlertResponseHandler = handler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText nameEdit = new EditText(getActivity());
        // The fixed id lets the framework save and restore the typed text when the dialog is
        // recreated.
        nameEdit.setId(R.id.name_entry);
        nameEdit.setSingleLine();
        nameEdit.setHint(R.string.name_entry_hint);
        nameEdit.setText(UserModel.getInstance().getFullName());
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments() == null ? null : getArguments().getString("KEY_TITLE"))
                .setView(nameEdit)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameEdit.getText().toString().trim();
                        // Empty or spaces-only input only shows a toast and stores nothing; the
                        // dialog still closes, as AlertDialog buttons dismiss it.
                        if (name.length() == 0) {
                            ToastUtils.showSafeToast(getActivity(), getString(R.string.name_entry_empty));
                        } else if (mAlertResponseHandler != null) {
                            UserModel.getInstance().setFirstName(name);
                            mAlertResponseHandler.buttonPressed(NameEntryAlertDialogFragment.this);
                        }
                    }
                })
                .create();
    }
}
