package fragments;

/** The chat media screen's tab of the links shared in the room. */
public class LinksFragment extends RoomFilesFragment {

    @Override
    protected String type() {
        return "links";
    }
}
