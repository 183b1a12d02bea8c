/*
 * Loads an image file and scales it to an exact size, returning null when decoding or scaling
 * fails.
 */
package Tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

public class ImageTools {

    public static Bitmap GetScaledBitmapFromUri(Uri uri, int width, int height) {
        Bitmap resizedbitmap= null;

        try {
            // Only the path part of the URI is used, read as a file path.
            Bitmap bmp = BitmapFactory.decodeFile(uri.getPath());
            // Scaling ignores aspect ratio and applies no filtering; an undecodable file yields a
            // null bitmap, scaling it throws, and null is returned.
            resizedbitmap =  Bitmap.createScaledBitmap(bmp,width,height,false);
        }
        catch (Exception e) {
        }
        catch (OutOfMemoryError e) {
            Log.d("ERROR ","Out of MEmory");
        }
        return resizedbitmap;
    }
    public static Bitmap GetScaledBitmapFromPath(String filePath, int width, int height) {
        Bitmap resizedbitmap =null;
        try {
             Bitmap bmp = BitmapFactory.decodeFile(filePath);
             resizedbitmap =  Bitmap.createScaledBitmap(bmp,width,height,false);
        }
        catch (Exception e) {
        }
        catch (OutOfMemoryError e) {
           Log.d("ERROR ","Out of MEmory");
        }
        return resizedbitmap;
    }
}
