/*
 * Reads the reward, its delivery address, the profile attribute that holds the address and the
 * quantity from the arguments, and fills the confirmation layout. Change and edit appear only when
 * an attribute was passed; each dismisses the dialog and hands the reward and attribute, with the
 * quantity or the address, to the listener. Confirm builds a ClaimRewardRequest from the reward id
 * and quantity and passes it on after dismissing, while cancel only dismisses. formatAddress is
 * shared with AddressSelectionDialog for its option labels.
 */
package claimdialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cybenex.R;
import com.cybenex.rewards.new_models.ClaimRewardRequest;
import com.cybenex.rewards.new_models.Reward;
import com.cybenex.settings.models.AddressModel;
import com.cybenex.users.newmodels.UserProfileAttribute;

import java.util.ArrayList;
import java.util.List;

/** Confirms a reward claim: shows the reward, quantity and delivery address; lets the user change or edit the address. */
public class ClaimConfirmationDialog extends DialogFragment {

    public interface Listener {
        void onSelectAddress(Reward reward, UserProfileAttribute address, int quantity);

        void onEditAddress(Reward reward, UserProfileAttribute userProfileAttribute, AddressModel addressModel);

        void onClaimRequested(ClaimRewardRequest request);
    }

    private Listener listener;

    /** args (filled by the caller, also after this call): extra_user_reward, extra_user_address_string, extra_user_attribute_name, extra_user_quantity. */
    public static ClaimConfirmationDialog newInstance(Bundle args) {
        ClaimConfirmationDialog dialog = new ClaimConfirmationDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_claim_confirmation, container, false);
        Bundle args = requireArguments();
        // A reward must be in the arguments, since its title and id are read without a check; the
        // quantity falls back to 1 when absent.
        Reward reward = args.getParcelable("extra_user_reward");
        AddressModel address = args.getParcelable("extra_user_address_string");
        UserProfileAttribute attribute = args.getParcelable("extra_user_attribute_name");
        int quantity = args.getInt("extra_user_quantity", 1);

        ((TextView) view.findViewById(R.id.tvClaimRewardTitle)).setText(reward.getTitle());
        ((TextView) view.findViewById(R.id.tvClaimQuantity)).setText(getString(R.string.v1_claim_quantity, quantity));
        // When the formatted address is empty, from no address or from one with only empty parts,
        // the no-address text is shown instead.
        String addressText = formatAddress(address);
        ((TextView) view.findViewById(R.id.tvClaimAddress))
                .setText(TextUtils.isEmpty(addressText) ? getString(R.string.v1_claim_no_address) : addressText);

        View change = view.findViewById(R.id.btnClaimChangeAddress);
        View edit = view.findViewById(R.id.btnClaimEditAddress);
        // Both buttons pass the attribute on, so they are shown only when one was given.
        change.setVisibility(attribute == null ? View.GONE : View.VISIBLE);
        edit.setVisibility(attribute == null ? View.GONE : View.VISIBLE);
        change.setOnClickListener(v -> {
            dismiss();
            listener.onSelectAddress(reward, attribute, quantity);
        });
        edit.setOnClickListener(v -> {
            dismiss();
            listener.onEditAddress(reward, attribute, address);
        });
        view.findViewById(R.id.btnClaimCancel).setOnClickListener(v -> dismiss());
        // The request carries only the reward id and the quantity shown; the address is not part
        // of it.
        view.findViewById(R.id.btnClaimConfirm).setOnClickListener(v -> {
            ClaimRewardRequest request = new ClaimRewardRequest();
            request.setRewardId(reward.getId());
            request.setQuantity(quantity);
            dismiss();
            listener.onClaimRequested(request);
        });
        return view;
    }

    /** "line 1, line 2, city, state, zip, country", skipping empty parts; empty for no address. */
    static String formatAddress(AddressModel address) {
        if (address == null) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        for (String part : new String[]{address.getAddressLine1(), address.getAddressLine2(), address.getCity(),
                address.getState(), address.getZipCode(), address.getCountry()}) {
            if (!TextUtils.isEmpty(part)) {
                parts.add(part.trim());
            }
        }
        return TextUtils.join(", ", parts);
    }
}
