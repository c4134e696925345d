/*
 * Document picking request whose own type as R makes every inherited option return
 * DocumentRequest.
 */
package request;

import android.content.Context;

/** Pick documents (album screen). */
public class DocumentRequest extends DocFileRequest<DocumentRequest> {

    public DocumentRequest(Context context) {
        super(context);
    }
}
