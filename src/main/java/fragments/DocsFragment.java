package fragments;

/** The chat media screen's tab of the documents shared in the room. */
public class DocsFragment extends RoomFilesFragment {

    @Override
    protected String type() {
        return "docs";
    }
}
