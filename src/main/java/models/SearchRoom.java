/*
 * Holds a search hit's chat as plain data: room id, type, name and image, the other user's id and
 * names, and the matching messages. Every field has a getter and a setter except messages, which
 * has only a getter.
 */
package models;

/** The chat a message search hit belongs to: the room and the person or group it is with. */
public class SearchRoom {
    /**
     * Nothing in this class assigns this field and it has no initializer, so getMessages returns
     * null until something outside this class sets it.
     */
    private java.util.List<com.cybenex.hechat.new_models.MessageHistory> messages;
    private String roomId;
    private String type;
    private String name;
    private String image;
    /**
     * Because this is an int, an unset user id reads as 0 rather than null.
     */
    private int userId;
    private String firstName;
    private String lastName;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /** The room's messages that matched the search. */
    public java.util.List<com.cybenex.hechat.new_models.MessageHistory> getMessages() {
        return messages;
    }
}
