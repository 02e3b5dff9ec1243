/*
 * Shows a bare indeterminate spinner in a dialog the user cannot dismiss. The dialog gets no title
 * and a transparent window, so only the spinner shows. Dismissing it never throws, even if it was
 * never shown or the state is already saved.
 */
package app.sdk.core.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/** A spinner over the screen while a request runs; not cancelable unless the caller says so. */
public class LoadingDialog extends DialogFragment {

    public LoadingDialog() {
        // Set in the constructor, so a dialog that the fragment manager recreates through this
        // no-arg constructor also starts non-cancelable; a caller can still call
        // setCancelable(true) after construction.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set, and the dialog from super has
        // no content yet.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code, so no layout resource is needed; it is indeterminate because the
        // request's length is unknown.
        ProgressBar bar = new ProgressBar(inflater.getContext());
        bar.setIndeterminate(true);
        return bar;
    }

    /** Safe when not shown yet or after the state was saved. */
    @Override
    public void dismiss() {
        try {
            dismissAllowingStateLoss();
        } catch (IllegalStateException ignored) {
        }
    }
}
