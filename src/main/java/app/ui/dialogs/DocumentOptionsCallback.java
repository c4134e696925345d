package app.ui.dialogs;

import com.cybenex.contentdocument.models.DocumentListModel;

/** The option picked in DocumentOptionsSheet: DocumentOptionsSheet.OPTION_DOWNLOAD (1) or OPTION_OPEN (2). */
public interface DocumentOptionsCallback {

    void onOptionSelected(int actionType, DocumentListModel document);
}
