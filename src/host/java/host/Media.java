/*
 * Stands in for the device's media provider and its picture apps. Each registered file gets a
 * content URI whose number is its 1-based place in a static list, and query and openFile turn that
 * URI back into the file. call registers a file for the scan-file method. answer makes a small PNG
 * for a gallery pick or a camera capture, writes it through the asker's content resolver and hands
 * the result back to the asker.
 */
package host;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device has beside the app, for its pictures: the media provider (a scanned file gets a content address,
 * whose path and bytes can be read), and, under ./run, the gallery and the camera, which answer a request for a
 * picture with a small one that they make.
 */
public class Media extends ContentProvider {
    /**
     * Shared by every instance and by the static answer; its size is the last id handed out, and
     * entries are only ever added.
     */
    private static final List<File> FILES = new ArrayList<>();
    private static final int[] COLORS = {0xff2e7dd7, 0xffe0642a, 0xff3aa655, 0xff9b4dca};

    /**
     * Synchronized with file, so the size read for the id matches the add: the first file gets id
     * 1, the third gets id 3.
     */
    private static synchronized Uri add(File f) {
        FILES.add(f);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FILES.size());
    }

    private static synchronized File file(Uri u) throws FileNotFoundException {
        long id = ContentUris.parseId(u);
        // Ids start at 1, so 0, negatives and ids past the end of the list have no file; id 2 maps
        // to index 1.
        if (id < 1 || id > FILES.size()) {
            throw new FileNotFoundException(u.toString());
        }
        return FILES.get((int) id - 1);
    }

    /** Answers a request to the gallery or the camera for a picture; other requests stay unanswered. */
    static void answer(Activity asker, Intent it) throws Exception {
        String a = it.getAction();
        boolean pick = (Intent.ACTION_PICK.equals(a) || Intent.ACTION_GET_CONTENT.equals(a))
                && (String.valueOf(it.getType()).startsWith("image/") || MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(it.getData()));
        // EXTRA_OUTPUT is read only for a capture, where the asker names where the picture goes.
        Uri out = pick ? null : it.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A capture without an output address, or any other action, gets no answer at all.
        if (!pick && (!MediaStore.ACTION_IMAGE_CAPTURE.equals(a) || out == null)) {
            return;
        }
        if (pick) { // the gallery's pictures lie in the shared storage
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            dir.mkdirs();
            // FILES.size()+1 is the id that add is about to give, so IMG_3.png belongs to the URI
            // ending in 3.
            out = add(new File(dir, "IMG_" + (FILES.size() + 1) + ".png"));
        }
        Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // After a pick the list has grown, so successive picks change colour; a capture uses the
        // current count.
        bm.eraseColor(COLORS[FILES.size() % COLORS.length]);
        // For a pick this URI leads to this provider's openFile for the new file; for a capture it
        // writes wherever the asker's URI points.
        try (OutputStream o = asker.getContentResolver().openOutputStream(out)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("(" + (pick ? "the gallery picks " : "the camera takes ") + out + ")");
        // A pick returns the URI as the result's data; a capture returns no data, since the
        // picture is already at the asker's address.
        shadowOf(asker).receiveResult(it, Activity.RESULT_OK, pick ? new Intent().setData(out) : null);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if (MediaStore.SCAN_FILE_CALL.equals(method)) {
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
        }
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        // An unknown id, or a URI without one, leaves the cursor empty instead of failing.
        try {
            c.addRow(new Object[]{ContentUris.parseId(uri), file(uri).getPath()});
        } catch (FileNotFoundException | RuntimeException e) {
            // no such picture: no row
        }
        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string, for example "w", is parsed into open flags; an unregistered URI throws
        // FileNotFoundException from file.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
