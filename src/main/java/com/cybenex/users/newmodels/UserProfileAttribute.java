/*
 * Holds one profile attribute, and since options are the same type, a field's choices nest as
 * attributes of their own to any depth. It can be parcelled, with writeToParcel and the Parcel
 * constructor walking the fields in one fixed order, and cloned, where clone copies the options
 * list deeply but shares the rest with the original. Apart from clone and the parcel code, it only
 * stores and returns values.
 */
package com.cybenex.users.newmodels;

import android.os.Parcel;
import android.os.Parcelable;
import com.cybenex.base.model.UserData;
import com.cybenex.settings.models.AddressModel;
import java.util.ArrayList;

/** One field of a user's profile (text, choice, department, location, user, address...), or one option of such a field. */
public class UserProfileAttribute implements Parcelable, Cloneable {
    private int id;
    private String key;
    private String type;
    private String label;
    private String hint;
    /**
     * Any object, such as an AddressModel set by setAddressModel; it is parcelled with writeValue,
     * so it must be a type Parcel can write or writeToParcel throws.
     */
    private Object value;
    private int optionId;
    private ArrayList<UserProfileAttribute> options;
    /**
     * Not deep-copied by clone: the copy and the original share this list.
     */
    private ArrayList<UserProfileAttribute> userGroups;
    private UserData user;
    private String displayText;
    private boolean selected;
    private boolean required;
    private boolean valid;
    private boolean defaultValue;
    /** The user's default one among several address attributes. */
    private boolean isDefault;
    private boolean editable;

    /** An address attribute keeps its address as its value. */
    public void setAddressModel(AddressModel addressModel) {
        this.value = addressModel;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies each field as is, so value, user and userGroups stay shared with the
        // original.
        UserProfileAttribute copy = (UserProfileAttribute) super.clone();
        if (options != null) {
            // A new list so editing the copy's options, e.g. selecting the second of three, leaves
            // the original unchanged; each option is cloned again, copying nested options to any
            // depth, and null entries stay null at their place.
            copy.options = new ArrayList<>(options.size());
            for (UserProfileAttribute option : options) {
                copy.options.add(option == null ? null : (UserProfileAttribute) option.clone());
            }
        }
        return copy;
    }

    public UserProfileAttribute() {
    }

    /**
     * Reads fields in exactly writeToParcel's order; a field added to one must be added to the
     * other at the same place, or every later read gets the wrong data.
     */
    protected UserProfileAttribute(Parcel in) {
        id = in.readInt();
        key = in.readString();
        type = in.readString();
        label = in.readString();
        hint = in.readString();
        value = in.readValue(UserProfileAttribute.class.getClassLoader());
        optionId = in.readInt();
        // Null when a null list was written, since writeTypedList marks null lists; nested options
        // are rebuilt through CREATOR.
        options = in.createTypedArrayList(UserProfileAttribute.CREATOR);
        userGroups = in.createTypedArrayList(UserProfileAttribute.CREATOR);
        user = in.readParcelable(UserData.class.getClassLoader());
        displayText = in.readString();
        // Booleans travel as one byte each: any nonzero byte reads as true.
        selected = in.readByte() != 0;
        required = in.readByte() != 0;
        valid = in.readByte() != 0;
        defaultValue = in.readByte() != 0;
        isDefault = in.readByte() != 0;
        editable = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getOptionId() {
        return optionId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public ArrayList<UserProfileAttribute> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<UserProfileAttribute> options) {
        this.options = options;
    }

    public ArrayList<UserProfileAttribute> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(ArrayList<UserProfileAttribute> userGroups) {
        this.userGroups = userGroups;
    }

    public UserData getUser() {
        return user;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(key);
        dest.writeString(type);
        dest.writeString(label);
        dest.writeString(hint);
        dest.writeValue(value);
        dest.writeInt(optionId);
        // Each option writes itself by this same method, so nested options go out recursively.
        dest.writeTypedList(options);
        dest.writeTypedList(userGroups);
        // flags are passed on so the user is written under the same rules as this attribute.
        dest.writeParcelable(user, flags);
        dest.writeString(displayText);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeByte((byte) (valid ? 1 : 0));
        dest.writeByte((byte) (defaultValue ? 1 : 0));
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeByte((byte) (editable ? 1 : 0));
    }

    /**
     * Rebuilds attributes from a parcel, both for Android and for createTypedArrayList above.
     */
    public static final Creator<UserProfileAttribute> CREATOR = new Creator<UserProfileAttribute>() {
        @Override
        public UserProfileAttribute createFromParcel(Parcel in) {
            return new UserProfileAttribute(in);
        }

        @Override
        public UserProfileAttribute[] newArray(int size) {
            return new UserProfileAttribute[size];
        }
    };
}
