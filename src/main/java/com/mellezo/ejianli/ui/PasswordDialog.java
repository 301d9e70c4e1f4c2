/*
 * Builder collects a title and the texts and listeners of two buttons; create makes the dialog,
 * applies them, and sets a masked text field as its view.
 */
package com.mellezo.ejianli.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

/**
 * 修改密码对话框: a title, a password field and two buttons, built as SetUpActivity.showAlertDialog asks.
 */
public class PasswordDialog extends AlertDialog {

    /**
     * Protected, so instances come from Builder.create.
     */
    protected PasswordDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String positiveText, negativeText;
        /**
         * These stay null unless the matching setter is called; create passes them on as they are.
         */
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public PasswordDialog create() {
            PasswordDialog dialog = new PasswordDialog(context);
            dialog.setTitle(title);
            // A new field for each create, so every dialog starts empty.
            EditText password = new EditText(context);
            // The password variation applies only together with TYPE_CLASS_TEXT, and the input is
            // masked.
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            dialog.setView(password);
            // Both buttons are set on every create, whether or not their setters were called.
            dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            return dialog;
        }
    }
}
