/*
 * Drives a display login sheet in one of two modes, chosen by the authorise argument. onCreateView
 * fills in the title and link; for authorise it locks the form to the display's stored credentials
 * and hides the code field, and for log in it leaves the fields editable. The submit button is
 * disabled while a request runs. Success hands the updated display to the listener and dismisses;
 * failure re-enables the button and shows the error text. Requests are disposed when the view is
 * destroyed.
 */
package sheets;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cybenex.R;
import com.cybenex.display.model.DisplayListModel;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import api.ApiClient;
import displaytoken.DisplayTokenData;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import utils.AppUtils;
import viewmodels.ApiResults;

/**
 * Logs a display in or authorises it. Log in: the code the display shows (required), and the user
 * name and password it is to keep (POST /app/display/token/{id}). Authorise: the display's own
 * user name and password are sent again (POST /app/display/socket/relogin). The display, now
 * logged in, goes to the listener; a refused call shows the server's message in the sheet.
 */
public class LoginBottomSheet extends BottomSheetDialogFragment {

    public interface OnLoginListener {
        void updateItem(DisplayListModel display);
    }

    private static final String ARG_DISPLAY = "extra_display";
    private static final String ARG_PATH = "extra_validate_path";
    private static final String ARG_AUTHORISE = "extra_authorise";
    /**
     * Status written locally after a successful authorise, since that call's answer is reduced to
     * its success value and not read.
     */
    static final String AUTHENTICATED = "AUTHENTICATED";

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set by setListener after newInstance; with no listener, the sheet still dismisses on
     * success.
     */
    private OnLoginListener listener;
    private DisplayListModel display;
    private EditText codeField;
    private EditText usernameField;
    private EditText passwordField;
    private TextView errorText;
    private TextView submitButton;

    /**
     * A null authorise counts as false via Boolean.TRUE.equals, so log-in mode is the default.
     */
    public static LoginBottomSheet newInstance(DisplayListModel display, String validatePath, Boolean authorise) {
        LoginBottomSheet sheet = new LoginBottomSheet();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DISPLAY, display);
        args.putString(ARG_PATH, validatePath);
        args.putBoolean(ARG_AUTHORISE, Boolean.TRUE.equals(authorise));
        sheet.setArguments(args);
        return sheet;
    }

    public void setListener(OnLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_display_login, container, false);
        Bundle args = requireArguments();
        display = args.getParcelable(ARG_DISPLAY);
        boolean authorise = args.getBoolean(ARG_AUTHORISE);
        TextView title = view.findViewById(R.id.tvLoginTitle);
        TextView link = view.findViewById(R.id.tvLoginLink);
        codeField = view.findViewById(R.id.etDisplayCode);
        usernameField = view.findViewById(R.id.etDisplayUsername);
        passwordField = view.findViewById(R.id.etDisplayPassword);
        errorText = view.findViewById(R.id.tvLoginError);
        submitButton = view.findViewById(R.id.btnDisplayLogin);
        // Both title strings take the display's name as their format argument.
        title.setText(getString(authorise ? R.string.c1_display_authorise_title : R.string.c1_display_login_title, display.getName()));
        String path = args.getString(ARG_PATH);
        link.setText(path);
        link.setVisibility(TextUtils.isEmpty(path) ? View.GONE : View.VISIBLE);
        // In authorise mode, the credentials are shown read-only, so the user can only resend what
        // the display already holds.
        if (authorise) {
            codeField.setVisibility(View.GONE);
            usernameField.setText(display.getUsername());
            usernameField.setEnabled(false);
            passwordField.setText(display.getPassword());
            passwordField.setEnabled(false);
            submitButton.setText(R.string.c1_display_authorise);
            submitButton.setOnClickListener(v -> authorise());
        } else {
            submitButton.setText(R.string.c1_display_login);
            submitButton.setOnClickListener(v -> logIn());
        }
        return view;
    }

    private void logIn() {
        // The code is trimmed and must not be empty; the user name is trimmed too, but the
        // password is sent exactly as typed.
        String code = codeField.getText().toString().trim();
        if (code.isEmpty()) {
            showError(getString(R.string.c1_display_code_required));
            return;
        }
        DisplayTokenData.TokenRequest request = new DisplayTokenData.TokenRequest();
        request.setCode(code);
        request.setUsername(usernameField.getText().toString().trim());
        request.setPassword(passwordField.getText().toString());
        // Disabling before the call stops repeated taps from sending duplicate requests; refused
        // re-enables it, while success dismisses the sheet.
        submitButton.setEnabled(false);
        disposables.add(ApiClient.getInstance().getDisplayToken(display.getId(), request)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::loggedIn, this::refused));
    }

    private void authorise() {
        submitButton.setEnabled(false);
        disposables.add(ApiClient.getInstance().getDisplaySocketOn(display)
                .map(ApiResults::success)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer -> {
                    // The display object from the arguments is updated in place and passed on, not
                    // one returned by the server.
                    display.setAuthStatus(AUTHENTICATED);
                    loggedIn(display);
                }, this::refused));
    }

    /**
     * Log in passes the display returned by the token call; authorise passes the local display.
     */
    private void loggedIn(DisplayListModel loggedIn) {
        if (listener != null) {
            listener.updateItem(loggedIn);
        }
        dismiss();
    }

    private void refused(Throwable error) {
        submitButton.setEnabled(true);
        showError(AppUtils.getErrorMessages(requireContext(), error)[1]);
    }

    private void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Clearing when the view goes keeps a late answer from touching detached fields or calling
        // dismiss.
        disposables.clear();
        super.onDestroyView();
    }
}
