/*
 * Can be parcelled, and serves as one row of a document list. ContentDocumentFragment opens a
 * folder by its id and a document by its first attachment; nothing in this class tells the two
 * kinds apart. The parcel constructor reads id, name and attachments in the order writeToParcel
 * writes them.
 */
package com.cybenex.contentdocument.models;

import android.os.Parcel;
import android.os.Parcelable;
import com.cybenex.content.new_models.Attachment;
import java.util.ArrayList;

/** A document or folder in a document list; a document carries its files as attachments. */
public class DocumentListModel implements Parcelable {

    private int id;
    private String name;
    private ArrayList<Attachment> attachments;

    public DocumentListModel() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    protected DocumentListModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // readValue with this class loader rebuilds the attachment list that writeValue wrote; a
        // null list stays null.
        attachments = (ArrayList<Attachment>) in.readValue(DocumentListModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeValue(attachments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DocumentListModel> CREATOR = new Creator<DocumentListModel>() {
        @Override
        public DocumentListModel createFromParcel(Parcel in) {
            return new DocumentListModel(in);
        }

        @Override
        public DocumentListModel[] newArray(int size) {
            return new DocumentListModel[size];
        }
    };
}
