/*
 * Offers three buttons (bind, logout and cancel) to an unbound guest who tapped logout, and
 * reports the choice to the host through accountCenterView. Every tap dismisses the dialog first.
 * Then logout calls logout(), bind calls resetLogoutState(), and cancel does nothing more. Every
 * way out, including cancel and the back key, reaches onDismiss, which also calls showContent().
 * The host must set accountCenterView before showing the dialog.
 */
package app.ui.list;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.zaldenia.sdk.R;

/** Shown when an unbound guest taps logout: bind the email first, or log out anyway. */
public class LogoutTipsDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set by the host and not saved with the fragment, so after recreation it is null and the
     * buttons only dismiss.
     */
    public AccountCenterView accountCenterView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme with the title bar removed.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sp_dialog_logout_tips, container, false);
        root.findViewById(R.id.tv_tips_bind).setOnClickListener(this);
        root.findViewById(R.id.tv_tips_logout).setOnClickListener(this);
        root.findViewById(R.id.tv_tips_cancel).setOnClickListener(this);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Set in onStart, once the window exists, so the layout's own background shows without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onClick(View v) {
        // Copied to a local and the dialog dismissed first, so it is gone whichever action
        // follows; a null host means the tap only dismisses.
        AccountCenterView view = accountCenterView;
        dismissAllowingStateLoss();
        if (view == null) return;
        if (v.getId() == R.id.tv_tips_logout) {
            view.logout();
        } else if (v.getId() == R.id.tv_tips_bind) {
            view.resetLogoutState();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (accountCenterView != null) accountCenterView.showContent();
    }
}
