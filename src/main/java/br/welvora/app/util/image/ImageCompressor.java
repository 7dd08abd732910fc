/*
 * Shrinks a picture file to at most 800 pixels wide, rotates it according to its EXIF orientation
 * tag, and saves it as a JPEG in the app's private files directory. scaleDownPicture runs the
 * flow: it decodes the source path, gets target dimensions from scaleDownDimensions, then scales,
 * rotates and compresses. It returns a new Picture pointing at the saved file. If decoding or
 * opening the output fails, the input picture is returned unchanged, and I/O errors go to the
 * injected remote logger.
 */
package br.welvora.app.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import br.welvora.app.base.RemoteLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class ImageCompressor {

    /**
     * Only the width is capped. The height shrinks by the same ratio but has no limit of its own,
     * so a tall, narrow image keeps its full height.
     */
    private static final int MAX_WIDTH = 800;
    @Bean
    RemoteLogger remoteLogger;
    private Context context;

    public ImageCompressor(Context context) {
        this.context = context;
    }

    /**
     * The source is read from the URI's path, so the Picture must hold a file-path URI; a null uri
     * throws here.
     */
    public Picture scaleDownPicture(Picture picture) {
        PictureDimensions pictureDimensions = new PictureDimensions();
        Bitmap originalBitmap = BitmapFactory.decodeFile(picture.getUri().getPath());
        String originalBitmapUri = picture.getUri().getPath();

        // A path that can't be decoded, such as a missing file or non-image data, returns the
        // picture as it was.
        if (originalBitmap == null) {
            return picture;
        }

        pictureDimensions.height = originalBitmap.getHeight();
        pictureDimensions.width = originalBitmap.getWidth();

        // A random UUID name gives each call its own file, so earlier outputs are not overwritten;
        // nothing in this method deletes them.
        String fileName = UUID.randomUUID().toString() + ".jpg";
        File destination = new File(context.getFilesDir(), fileName);
        OutputStream outStream = null;
        String destinationPath = destination.getAbsolutePath();

        try {
            outStream = new FileOutputStream(destination);
        } catch (FileNotFoundException e) {
            remoteLogger.logException(e);
            return picture;
        }

        PictureDimensions newDimensions = scaleDownDimensions(pictureDimensions, MAX_WIDTH);

        // Passing false for filter scales without bilinear filtering.
        Bitmap scaledDownBitmap = Bitmap.createScaledBitmap(originalBitmap, newDimensions.width, newDimensions.height, false);
        // Rotation is applied after scaling, so it works on the smaller bitmap. The EXIF tag is
        // read from the original file because only that file carries it.
        scaledDownBitmap = rotateOriginalBitmapOnRotationTagPresent(scaledDownBitmap, originalBitmapUri);
        try {
            // JPEG quality is 90 out of 100.
            scaledDownBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
            outStream.flush();
        } catch (IOException e) {
            remoteLogger.logException(e);
        } finally {
            try {
                outStream.close();
            } catch (IOException e) {
                remoteLogger.logException(e);
            }
        }

        // The result keeps the original's thumbnail URI. Its url and saved flag are left at the
        // defaults of the two-URI constructor.
        return new Picture(Uri.parse(destinationPath), picture.getThumbnailUri());
    }

    /**
     * Example: tag 6 turns the bitmap by 90 degrees, tag 8 by 270 and tag 3 by 180. Any other
     * value, a missing tag or an unreadable file returns the bitmap that was passed in.
     */
    protected Bitmap rotateOriginalBitmapOnRotationTagPresent(Bitmap bitmap, String uri) {
        Bitmap rotatedBitmap = bitmap;

        try {
            ExifInterface exif = new ExifInterface(uri);
            if("6".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))){
                rotatedBitmap = ImageUtil.rotate(bitmap, 90);
            } else if("8".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))){
                rotatedBitmap = ImageUtil.rotate(bitmap, 270);
            } else if("3".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                rotatedBitmap = ImageUtil.rotate(bitmap, 180);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotatedBitmap;
    }

    /**
     * Example: 1600x1200 gives a ratio of 2.0 and a new 800x600. 1000x333 gives 1.25, so the
     * height is 266.4, rounded to 266. A width of 800 or less returns the same object unchanged.
     */
    private PictureDimensions scaleDownDimensions(PictureDimensions originalDimensions, int maxWidth) {
        if (originalDimensions.width > maxWidth) {
            float ratio = (originalDimensions.width / (float) maxWidth);
            float newWidth = originalDimensions.width / ratio;
            float newHeight = originalDimensions.height / ratio;
            return new PictureDimensions(Math.round(newWidth), Math.round(newHeight));
        }

        return originalDimensions;
    }

    public class PictureDimensions {

        int width, height;

        public PictureDimensions() { }

        public PictureDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
