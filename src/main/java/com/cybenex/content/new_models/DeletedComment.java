/*
 * Carries the server's answer after a comment or reply is deleted: the comment id, a comment
 * count, reply details and a wished flag. It is read only through getters and crosses component
 * boundaries as a Parcelable. Its read order and write order must stay matched.
 */
package com.cybenex.content.new_models;

import android.os.Parcel;
import android.os.Parcelable;

/** What the server returns after a comment or reply is deleted: the new counts. */
public class DeletedComment implements Parcelable {

    private int commentId;
    private int commentCount;
    /**
     * May be null, and writeValue and readValue carry null through unchanged. A non-null value
     * must be a type that Parcel.writeValue accepts.
     */
    private ReplyInfo replyInfo;
    private boolean wished;

    public DeletedComment() {
    }

    public int getCommentId() {
        return commentId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public ReplyInfo getReplyInfo() {
        return replyInfo;
    }

    public boolean isWished() {
        return wished;
    }

    protected DeletedComment(Parcel in) {
        commentId = in.readInt();
        commentCount = in.readInt();
        // Read third, after the two ints, mirroring writeToParcel.
        replyInfo = (ReplyInfo) in.readValue(DeletedComment.class.getClassLoader());
        // One byte stands for the flag, and any nonzero value means true.
        wished = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(commentId);
        dest.writeInt(commentCount);
        dest.writeValue(replyInfo);
        dest.writeByte((byte) (wished ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeletedComment> CREATOR = new Creator<DeletedComment>() {
        @Override
        public DeletedComment createFromParcel(Parcel in) {
            return new DeletedComment(in);
        }

        @Override
        public DeletedComment[] newArray(int size) {
            return new DeletedComment[size];
        }
    };
}
