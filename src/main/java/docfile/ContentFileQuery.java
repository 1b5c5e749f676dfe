package docfile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A document of a tree URI (Storage Access Framework), read through DocumentsContract: its
 * name and type, and the documents right under it.
 */
public class ContentFileQuery {
    private static final String TAG = "ContentFileQuery";

    private final Context context;
    private final Uri treeUri;
    private final Uri uri;
    private final String documentId;
    private final String name;
    private final String mimeType;

    private ContentFileQuery(Context context, Uri treeUri, String documentId, String name, String mimeType) {
        this.context = context;
        this.treeUri = treeUri;
        this.documentId = documentId;
        this.uri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
        this.name = name;
        this.mimeType = mimeType;
    }

    /**
     * The root document of a tree URI (its own name and type are not queried).
     */
    public static ContentFileQuery query(Context context, Uri treeUri) {
        return new ContentFileQuery(context, treeUri, DocumentsContract.getTreeDocumentId(treeUri), null,
                DocumentsContract.Document.MIME_TYPE_DIR);
    }

    /**
     * The documents right under this one; empty on any failure.
     */
    public List<ContentFileQuery> getFiles() {
        List<ContentFileQuery> files = new ArrayList<>();
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, documentId);
        String[] columns = {DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE};
        try (Cursor c = context.getContentResolver().query(children, columns, null, null, null)) {
            while (c != null && c.moveToNext()) {
                files.add(new ContentFileQuery(context, treeUri, c.getString(0), c.getString(1), c.getString(2)));
            }
        } catch (Exception e) {
            Log.e(TAG, "list " + children + " failed : " + e);
        }
        return files;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * A file (not a directory) with a known type.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(mimeType) && !DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType);
    }
}
