/*
 * Shows a bottom sheet with the document's title and two rows. newInstance stores the caller's
 * bundle as the arguments, onCreateView reads the document back from it, and each row calls pick
 * with its option constant. setCallback has to be called before a row is tapped for the pick to
 * reach anyone, since the callback is a plain field and not part of the arguments.
 */
package app.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybenex.contentdocument.models.DocumentListModel;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import resources.IdRes;
import resources.LayoutRes;

/**
 * A document's options: download its file or open it. The document comes in the arguments under
 * "extra_param_result_key"; the pick goes to the callback and closes the sheet.
 */
public class DocumentOptionsSheet extends BottomSheetDialogFragment {

    public static final int OPTION_DOWNLOAD = 1;
    public static final int OPTION_OPEN = 2;

    private DocumentOptionsCallback callback;

    public static DocumentOptionsSheet newInstance(Bundle bundle) {
        DocumentOptionsSheet sheet = new DocumentOptionsSheet();
        sheet.setArguments(bundle);
        return sheet;
    }

    public void setCallback(DocumentOptionsCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.sheet_document_options, container, false);
        // A missing document leaves the title blank, and the rows still call back with null as the
        // document.
        DocumentListModel document = requireArguments().getParcelable("extra_param_result_key");
        ((TextView) view.findViewById(IdRes.tvDocumentTitle)).setText(document != null ? document.getName() : "");
        view.findViewById(IdRes.tvDownloadDocument).setOnClickListener(v -> pick(OPTION_DOWNLOAD, document));
        view.findViewById(IdRes.tvOpenDocument).setOnClickListener(v -> pick(OPTION_OPEN, document));
        return view;
    }

    private void pick(int option, DocumentListModel document) {
        // The sheet is dismissed before the callback runs, so the callback sees it already
        // closing.
        dismiss();
        if (callback != null) {
            callback.onOptionSelected(option, document);
        }
    }
}
