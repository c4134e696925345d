/*
 * Renders a list of profile attributes as form rows and writes user input straight back into those
 * attribute objects, so edits land in the caller's list itself. On each bind the attribute's type
 * decides whether the row shows an edit field or a tappable choice text. Each bind also detaches
 * the previous text watcher before attaching a new one. A row shows its error line only while its
 * attribute is invalid and has been marked validated, which happens when the screen refreshes the
 * row with a payload. The date picker stores its value and rebinds the row itself, while other
 * picker rows hand the tap to the listener. One country-code position is shared by all phone rows.
 */
package profileform;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.settings.models.AddressModel;
import com.cybenex.settings.models.CountryCode;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import editprofile.EditProfileViewModel;
import listeners.TextWatcherListener;
import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;

/**
 * The edit-profile form: one row per server-defined attribute, its label (with " *" when required)
 * and an error line shown while the row is flagged invalid. Typed fields (TEXT, TEXTAREA, EMAIL,
 * URL, PHONE, BARCODE) write what is typed into the attribute's value; a DATE row opens a date
 * picker and stores "yyyy-MM-dd"; the other types (pickers: DROPDOWN, CHOICE, RADIO, ADDRESS) show
 * the current choice and hand a tap to the listener. A PHONE row also offers the country codes and
 * reports the chosen one.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.AttributeHolder> {

    /** Taps on picker rows, and the country code chosen for phone numbers. */
    public interface AttributeClickListener {
        /**
         * Receives the chosen entry's getCode value, not the dial code the spinner displays.
         */
        void onCountryCodeChanged(String countryCode);

        /**
         * The position is the holder's binding position read at tap time.
         */
        void onAttributeClick(UserProfileAttribute userProfileAttribute, int position);
    }

    /**
     * Shared with the caller and edited in place by typed fields and the date picker.
     */
    private final List<UserProfileAttribute> attributes;
    private final AttributeClickListener listener;
    private final Activity activity;
    private final ArrayList<CountryCode> countryCodes;
    /** Rows the screen has validated: it refreshes each one with the attribute as payload. */
    private final Set<UserProfileAttribute> validated = Collections.newSetFromMap(new IdentityHashMap<>());
    /** The country code position last chosen on a phone row, restored when the row is rebound. */
    private int countryCodePosition;

    /**
     * The view model, click listener and media listener are the screen's; the rows only read and
     * write the attributes and report through the attribute listener.
     */
    public ProfileAdapter(List<UserProfileAttribute> attributes, AttributeClickListener listener, Activity activity,
                          EditProfileViewModel viewModel, View.OnClickListener clickListener,
                          TextWatcherListener mediaListener, ArrayList<CountryCode> countryCodes) {
        this.attributes = attributes;
        this.listener = listener;
        this.activity = activity;
        // A null list becomes empty, which hides the country-code spinner on every row.
        this.countryCodes = countryCodes != null ? countryCodes : new ArrayList<>();
    }

    private static boolean isTyped(String type) {
        // A null type maps to "" and falls to the default case, like any unknown type, so the row
        // becomes a picker row; "DATE" also returns false and is handled there.
        switch (type == null ? "" : type) {
            case "TEXT":
            case "TEXTAREA":
            case "EMAIL":
            case "URL":
            case "PHONE":
            case "BARCODE":
                return true;
            default:
                return false;
        }
    }

    @NonNull
    @Override
    public AttributeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AttributeHolder(LayoutInflater.from(activity).inflate(LayoutRes.item_profile_attribute, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AttributeHolder holder, int position, @NonNull List<Object> payloads) {
        // Any non-empty payload marks the attribute, tracked by object identity rather than
        // equals; the mark is never removed, so from then on its error line follows isValid on
        // every bind.
        if (!payloads.isEmpty()) {
            validated.add(attributes.get(position));
        }
        // The full bind follows, so a payload refresh still redraws the whole row.
        onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull AttributeHolder holder, int position) {
        UserProfileAttribute attribute = attributes.get(position);
        String label = attribute.getLabel() == null ? "" : attribute.getLabel();
        holder.label.setText(attribute.isRequired() ? label + " *" : label);
        // An invalid attribute, such as an empty required field, stays free of an error until the
        // screen's first validation pass marks it.
        holder.error.setVisibility(attribute.isValid() || !validated.contains(attribute) ? View.GONE : View.VISIBLE);
        holder.error.setText(activity.getString(AppStrings.enter_correct_info));

        boolean typed = isTyped(attribute.getType());
        holder.input.setVisibility(typed ? View.VISIBLE : View.GONE);
        holder.choice.setVisibility(typed ? View.GONE : View.VISIBLE);
        holder.countryCode.setVisibility("PHONE".equals(attribute.getType()) && !countryCodes.isEmpty() ? View.VISIBLE : View.GONE);

        // A recycled holder still carries the watcher of the attribute it showed before; removing
        // it first keeps the setText below from writing this row's value into that old attribute.
        if (holder.watcher != null) {
            holder.input.removeTextChangedListener(holder.watcher);
            holder.watcher = null;
        }
        if (typed) {
            holder.input.setHint(attribute.getHint());
            holder.input.setInputType(inputType(attribute.getType()));
            // The text is set before the new watcher is attached, so loading the value does not
            // call setValue; a value that is not a String is shown through toString.
            holder.input.setText(attribute.getValue() == null ? "" : attribute.getValue().toString());
            holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit stores the whole text as a String, so a value of another type
                    // becomes a String after the first keystroke.
                    attribute.setValue(s.toString());
                }
            };
            holder.input.addTextChangedListener(holder.watcher);
            if ("PHONE".equals(attribute.getType()) && !countryCodes.isEmpty()) {
                bindCountryCodes(holder);
            }
        } else {
            String shown = displayText(attribute);
            // When displayText gives nothing, the hint is shown instead.
            holder.choice.setText(TextUtils.isEmpty(shown) ? attribute.getHint() : shown);
            holder.choice.setOnClickListener(v -> {
                // Read at tap time rather than captured at bind, so the position stays right after
                // rows above move.
                int pos = holder.getBindingAdapterPosition();
                if ("DATE".equals(attribute.getType())) {
                    pickDate(attribute, pos);
                } else {
                    listener.onAttributeClick(attribute, pos);
                }
            });
        }
    }

    /**
     * The dial-code list is built in the same order as countryCodes, so a spinner position maps
     * back to the matching CountryCode.
     */
    private void bindCountryCodes(AttributeHolder holder) {
        List<String> codes = new ArrayList<>();
        for (CountryCode code : countryCodes) {
            codes.add(code.getDialCode());
        }
        holder.countryCode.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, codes));
        holder.countryCode.setSelection(countryCodePosition);
        holder.countryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // One field serves every phone row, so a choice on one phone row becomes the
                // selection that every phone row restores when it is rebound.
                countryCodePosition = position;
                listener.onCountryCodeChanged(countryCodes.get(position).getCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private static int inputType(String type) {
        // Called only for typed rows, so type is never null here; TEXT and BARCODE take the plain
        // text default.
        switch (type) {
            case "EMAIL":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "URL":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            case "PHONE":
                return InputType.TYPE_CLASS_PHONE;
            case "TEXTAREA":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    /** What a picker row shows: the picked user, the selected options' labels, the address or the date. */
    static String displayText(UserProfileAttribute attribute) {
        // The order of preference is explicit display text, then the picked user, then the
        // selected option labels, then an address, then a String value; any other value shows "".
        if (!TextUtils.isEmpty(attribute.getDisplayText())) {
            return attribute.getDisplayText();
        }
        if (attribute.getUser() != null) {
            return Utilities.getUserName(attribute.getUser().getFirstName(), attribute.getUser().getLastName());
        }
        if (attribute.getOptions() != null) {
            List<String> picked = new ArrayList<>();
            for (UserProfileAttribute option : attribute.getOptions()) {
                if (option.isSelected() && !TextUtils.isEmpty(option.getLabel())) {
                    picked.add(option.getLabel());
                }
            }
            // E.g. options A and B selected give "A, B"; with none selected the method falls
            // through to the value.
            if (!picked.isEmpty()) {
                return TextUtils.join(", ", picked);
            }
        }
        Object value = attribute.getValue();
        if (value instanceof AddressModel) {
            AddressModel address = (AddressModel) value;
            List<String> parts = new ArrayList<>();
            // Empty parts are skipped, so parts "a", "" and "c" give "a, c".
            for (String part : new String[]{address.getAddressLine1(), address.getCity(), address.getCountry()}) {
                if (!TextUtils.isEmpty(part)) {
                    parts.add(part);
                }
            }
            return TextUtils.join(", ", parts);
        }
        return value instanceof String ? (String) value : "";
    }

    private void pickDate(UserProfileAttribute attribute, int position) {
        // The dialog opens on today's date, not on the stored value.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(activity, (view, year, month, day) -> {
            // DatePicker months start at 0, hence month + 1: month 0 and day 5 end in "-01-05",
            // and the year is padded to four digits.
            attribute.setValue(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
            // Rebinding the row makes it show the stored date through displayText.
            notifyItemChanged(position);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    @Override
    public int getItemCount() {
        return attributes.size();
    }

    static class AttributeHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final EditText input;
        final TextView choice;
        final Spinner countryCode;
        final TextView error;
        /**
         * The watcher of the last bind, kept so the next bind can detach it.
         */
        TextWatcher watcher;

        AttributeHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(IdRes.tvAttributeLabel);
            input = itemView.findViewById(IdRes.etAttributeValue);
            choice = itemView.findViewById(IdRes.tvAttributeChoice);
            countryCode = itemView.findViewById(IdRes.spCountryCode);
            error = itemView.findViewById(IdRes.tvAttributeError);
        }
    }
}
