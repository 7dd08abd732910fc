/*
 * Converts QR code bytes to a bitmap and writes a bitmap as a PNG under an invites folder in
 * external storage, returning a file Uri for it.
 */
package br.welvora.app.lobby.editauth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GuestPassHelper {

    public static Bitmap toBitmap(byte[] qrCodeAsBytes) {
        // Decodes the whole array; BitmapFactory returns null when the bytes are not a decodable
        // image.
        return BitmapFactory.decodeByteArray(qrCodeAsBytes, 0, qrCodeAsBytes.length);

    }

    public static Uri getUri(Bitmap bitmap, String imageName) throws IOException {

        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/invites/");
        // The result of mkdirs is ignored; if the folder cannot be created, the FileOutputStream
        // below throws IOException.
        path.mkdirs();
        // An existing file with the same name is overwritten.
        File imageFile = new File(path, imageName + ".png");
        OutputStream outputStream = new FileOutputStream(imageFile);
        try {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

            outputStream.flush();
        } finally {
            // Closing in finally releases the file handle even when compress or flush throws.
            outputStream.close();
        }

        return Uri.fromFile(imageFile);
    }
}
