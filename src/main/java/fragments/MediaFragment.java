package fragments;

/** The chat media screen's tab of the photos and videos shared in the room. */
public class MediaFragment extends RoomFilesFragment {

    @Override
    protected String type() {
        return "media";
    }
}
