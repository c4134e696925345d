/*
 * Builds one radio button for each profile address attribute in the arguments. Each button is
 * labelled with the address at the same index, formatted by ClaimConfirmationDialog.formatAddress,
 * and the current address is checked in advance. The select button maps the checked button back to
 * its attribute, dismisses, and passes that attribute to the listener together with the quantity
 * read unchanged from the arguments. setListener must have been called before select is pressed.
 */
package claimdialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.cybenex.R;
import com.cybenex.settings.models.AddressModel;
import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.ArrayList;

/** Lists the user's delivery addresses and hands the chosen one back with the claim quantity. */
public class AddressSelectionDialog extends DialogFragment {

    public interface Listener {
        void onAttributeSelected(UserProfileAttribute userAttribute, int quantity);
    }

    private Listener listener;

    /** args (filled by the caller, also after this call): extra_id (index of the current address, -1 for none), extra_user_address_attribute_list, extra_user_address_list, extra_user_quantity. */
    public static AddressSelectionDialog newInstance(Bundle args) {
        AddressSelectionDialog dialog = new AddressSelectionDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_address_selection, container, false);
        Bundle args = requireArguments();
        ArrayList<UserProfileAttribute> attributes = args.getParcelableArrayList("extra_user_address_attribute_list");
        ArrayList<AddressModel> addresses = args.getParcelableArrayList("extra_user_address_list");
        int selected = args.getInt("extra_id", -1);
        int quantity = args.getInt("extra_user_quantity", 1);

        RadioGroup group = view.findViewById(R.id.rgAddresses);
        // The attribute list decides how many options exist: none when it is missing. An address
        // list shorter than it leaves the extra options with an empty label.
        int count = attributes == null ? 0 : attributes.size();
        for (int i = 0; i < count; i++) {
            RadioButton option = new RadioButton(requireContext());
            // Ids are the index plus 1, so the checked id minus 1 gives the attribute index; e.g.
            // the third attribute gets id 3.
            option.setId(i + 1);
            AddressModel address = addresses != null && i < addresses.size() ? addresses.get(i) : null;
            option.setText(ClaimConfirmationDialog.formatAddress(address));
            group.addView(option);
        }
        // An extra_id of -1 or one outside the options leaves nothing checked.
        if (selected >= 0 && selected < count) {
            group.check(selected + 1);
        }
        view.findViewById(R.id.btnAddressSelect).setOnClickListener(v -> {
            // With nothing checked the group returns -1, giving index -2, so the tap does nothing.
            int index = group.getCheckedRadioButtonId() - 1;
            if (index < 0) {
                return;
            }
            dismiss();
            listener.onAttributeSelected(attributes.get(index), quantity);
        });
        return view;
    }
}
