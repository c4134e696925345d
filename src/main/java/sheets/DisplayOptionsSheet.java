/*
 * Shows one display's details in a bottom sheet. newInstance packs the display model as a
 * Parcelable and the validation path as a string. onCreateView reads both back and fills in the
 * name, the status text that DisplayListAdapter derives from the auth status, the user name and
 * the link.
 */
package sheets;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cybenex.R;
import com.cybenex.display.model.DisplayListModel;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import adapters.DisplayListAdapter;

/** A display's details from its list row: name, login state, user name and the validation link. */
public class DisplayOptionsSheet extends BottomSheetDialogFragment {

    private static final String ARG_DISPLAY = "extra_display";
    private static final String ARG_PATH = "extra_validate_path";

    public static DisplayOptionsSheet newInstance(DisplayListModel display, String validatePath) {
        DisplayOptionsSheet sheet = new DisplayOptionsSheet();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DISPLAY, display);
        args.putString(ARG_PATH, validatePath);
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_display_options, container, false);
        // requireArguments throws if the sheet was created without arguments, so it must be built
        // through newInstance; the display is dereferenced below without a null check.
        DisplayListModel display = requireArguments().getParcelable(ARG_DISPLAY);
        String path = requireArguments().getString(ARG_PATH);
        ((TextView) view.findViewById(R.id.tvOptionsName)).setText(display.getName());
        ((TextView) view.findViewById(R.id.tvOptionsStatus)).setText(DisplayListAdapter.statusText(display.getAuthStatus()));
        TextView user = view.findViewById(R.id.tvOptionsUser);
        user.setText(display.getUsername());
        // A row with no user name, or no path below, is hidden rather than left blank;
        // TextUtils.isEmpty treats null and empty alike.
        user.setVisibility(TextUtils.isEmpty(display.getUsername()) ? View.GONE : View.VISIBLE);
        TextView link = view.findViewById(R.id.tvOptionsLink);
        link.setText(path);
        link.setVisibility(TextUtils.isEmpty(path) ? View.GONE : View.VISIBLE);
        return view;
    }
}
