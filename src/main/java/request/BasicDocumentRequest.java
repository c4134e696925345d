/*
 * Document picking request; it passes only the context, so its MIME types come from
 * DocFileRequest.
 */
package request;

import android.content.Context;

/** Pick documents (plain screen). */
public class BasicDocumentRequest extends DocFileRequest<BasicDocumentRequest> {

    public BasicDocumentRequest(Context context) {
        super(context);
    }
}
