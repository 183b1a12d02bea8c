/*
 * Starts a camera capture into a new timestamped file and, when the result comes back, puts the
 * photo path on the current sensor reading and saves that reading. The static lastPhotoFileName
 * links the two steps: getFile sets it, and OnActivityResult reads it and then clears it, so the
 * path only reaches the reading when a capture intent or a copied result has set it first.
 */
package GalteRen;

import Events.ReadingSaveEvents;

import GarteZo.DectoStatic;

import Models.SensorReading;

import Tools.SharedMethods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCaptureHelper
{
    /**
     * Path of the most recently named capture file; each call to getFile overwrites it.
     */
    public static String lastPhotoFileName;
    public static final int CameraRequestCode = 1;

    public static Intent GetCameraIntent()
    {
        Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        try
        {
            // On HTC devices no output target is set, so the camera returns its image through the
            // result Intent's data, which OnActivityResult then copies.
            if(!Build.MANUFACTURER.toLowerCase().equals("htc"))
            {
                File imagePath = getFile();
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                    takePictureIntent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagePath));
                else
                {
                    Uri photoURI = FileProvider.getUriForFile(DectoStatic.MainContext,
                        DectoStatic.MainContext.getPackageName()
                            + ".provider",
                        imagePath);
                    takePictureIntent.putExtra( MediaStore.EXTRA_OUTPUT, photoURI);
                }

            }
        }
        catch (Exception ex)
        {
        }
        return takePictureIntent;
    }

    /**
     * requestCode is not checked, so this acts on any RESULT_OK result passed in.
     */
    public static void OnActivityResult(int requestCode, int resultCode, Intent data, Context ctx)
    {
        if(resultCode == Activity.RESULT_OK)
        {
            try
            {
                // When the result carries a URI, its bytes go into a new file from getFile, which
                // replaces lastPhotoFileName; otherwise the path set by GetCameraIntent is kept.
                if(data != null && data.getData() != null)
                {
                    AssetFileDescriptor photoAsset = ctx.getContentResolver().openAssetFileDescriptor(data.getData() , "r");
                    FileInputStream fis = photoAsset.createInputStream();
                    File imagefile = getFile();
                    FileOutputStream fos = new FileOutputStream(imagefile);
                    try {
                        int bytesRead;
                        byte[] buf = new byte[1024];
                        // read returns -1 at the end of the stream, which ends the loop.
                        while ((bytesRead = fis.read(buf)) > 0) {
                            fos.write(buf, 0, bytesRead);
                        }
                    } finally {
                        fis.close();
                        fos.close();
                    }
                }
            }
            // A failed copy leaves no photo to name, so the reading is saved without one.
            catch (IOException e) { lastPhotoFileName = null; }
            SensorReading readingToSave = DectoStatic.currentSensorSensorReading;
            if(readingToSave != null) {
                readingToSave.PhotoPath= lastPhotoFileName;
                ReadingSaveEvents events = new ReadingSaveEvents(ctx);
                events.SaveCurrentSensorReadingToDB(readingToSave);
                lastPhotoFileName = null;
                // readingToSave is this same object, so the path just saved is cleared and the
                // next capture starts without one.
                DectoStatic.currentSensorSensorReading.PhotoPath = null;
            }
        }
    }
    /**
     * Names the file Capture_ followed by the current time in milliseconds and .jpg, and sets
     * lastPhotoFileName as a side effect.
     */
    public static File getFile()
    {
        File folder = SharedMethods.GetDectoFilesDirecotry(Environment.DIRECTORY_PICTURES);
        lastPhotoFileName = folder + File.separator + "Capture_" + System.currentTimeMillis()+".jpg";
        return new File(lastPhotoFileName);
    }
}
