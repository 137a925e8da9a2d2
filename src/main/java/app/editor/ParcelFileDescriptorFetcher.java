/*
 * Opens a content URI read-only for Glide and hands back its ParcelFileDescriptor; Glide's
 * LocalUriFetcher drives the load and later passes the same descriptor to close.
 */
package app.editor;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.LocalUriFetcher;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ParcelFileDescriptorFetcher extends LocalUriFetcher<ParcelFileDescriptor> {

    public ParcelFileDescriptorFetcher(ContentResolver contentResolver, Uri uri) {
        super(contentResolver, uri);
    }

    @Override
    public void close(ParcelFileDescriptor data) throws IOException {
        data.close();
    }

    @Override
    public ParcelFileDescriptor loadResource(Uri uri, ContentResolver contentResolver) throws FileNotFoundException {
        // Mode "r" asks the resolver for read access only; the resolver itself throws
        // FileNotFoundException when the URI cannot be opened.
        AssetFileDescriptor fd = contentResolver.openAssetFileDescriptor(uri, "r");
        // A null descriptor becomes FileNotFoundException, so loadResource never returns null.
        if (fd == null) {
            throw new FileNotFoundException("FileDescriptor is null for: " + uri);
        }
        return fd.getParcelFileDescriptor();
    }

    @Override
    public Class<ParcelFileDescriptor> getDataClass() {
        // Tells Glide which data type this fetcher yields.
        return ParcelFileDescriptor.class;
    }
}
