/*
 * Static helpers shared across the app: locale and storage checks, saved-settings lookups with
 * built-in defaults, number parsing and rounding, dp/pixel conversion, hex and little-endian byte
 * encoding, and title-less message dialogs. The temperature and pressure helpers work as a set.
 * GetUnitFor* maps a saved setting to a unit label. GetValueFor* converts a stored Celsius or
 * millibar value into that label's unit for display, and ConvertTo* turns a value in that unit
 * back. Several methods read process-wide state from DectoStatic.MainContext or SavedSettings;
 * isNetworkAvailable returns false while MainContext is null.
 */
package Tools;

import GarteZo.DectoStatic;

import Models.Settings;

import Resources.SavedSettings;

import Tools.Enums.SensorType;
import Tools.Enums.SettingsEnums;

import android.app.ActionBar;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldario.com.decto.AirActivity;
import com.raldario.com.decto.LumenActivity;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Locale;

public class SharedMethods {

    /**
     * Compares only the first two characters of the default locale's string form with those of the
     * argument, so "en_US" matches "en_GB". A null argument counts as a match, and both strings
     * need at least two characters or substring throws.
     */
    public static boolean isCurrentLocale(String languageTypeStr)
    {
        boolean res=true;

        if(languageTypeStr!=null)
        {
            String lanTypeCurrent=Locale.getDefault().toString();
            res=lanTypeCurrent.substring(0,2).equals(languageTypeStr.substring(0,2));
        }

        return res;
    }

    /**
     * Creates the Decto folder under the external storage root if it is missing, then, for a
     * non-empty ChildFolder, a subfolder inside it. An empty ChildFolder returns the Decto folder
     * itself.
     */
    public static File GetDectoFilesDirecotry(String ChildFolder)
    {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Decto");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        if(ChildFolder.length()>0)
        {
            mediaStorageDir=new File(mediaStorageDir,ChildFolder);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
        }


        return mediaStorageDir;
    }

    //check if the device has camera hardware
    public static boolean IsDeviceHasCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }

    /**
     * Looks up the connectivity service through DectoStatic.MainContext. Returns true only when an
     * active network exists and reports itself connected.
     */
    public static boolean isNetworkAvailable() {
        if (DectoStatic.MainContext != null) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) DectoStatic.MainContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        return  false;
    }

    /**
     * Returns true whatever the context holds.
     */
    public static boolean IsSendingTocloudEnabled(Context ctx)
    {
        return (true);
    }

    /**
     * A missing setting counts as enabled; only a stored value equal to the False choice turns it
     * off.
     */
    public static boolean IsKeepLocalReadingsEnabled(Context ctx)
    {
        Settings setting= SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.KeepLocalReadings);
        return (setting==null || (!setting.Value.equals(SettingsEnums.TrueFalseChoises.False)));
    }

    /**
     * Same rule as IsKeepLocalReadingsEnabled: an absent setting or any value other than False
     * means on.
     */
    public static boolean IsShowReadingsOnMainViewEnabled()
    {
        Settings setting= SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.ShowReadingOnMainView);
        return (setting==null || (!setting.Value.equals(SettingsEnums.TrueFalseChoises.False)));
    }

    /**
     * Maps the saved choice to -50, -80 or -100; a missing setting or an unrecognised value keeps
     * the default -50.
     */
    public static int GetMaxConnectRadius(Context ctx)
    {
        Settings setting=SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.MaxFirstConnectRadius);
        int maxConnectRadious=-50;
        if(setting!=null)
        {
            if(setting.Value.equals(SettingsEnums.MaxFirstConnectRadiusChoises.Minus50)) maxConnectRadious=-50;
            else
            if(setting.Value.equals(SettingsEnums.MaxFirstConnectRadiusChoises.Minus80)) maxConnectRadious=-80;
            else
            if(setting.Value.equals(SettingsEnums.MaxFirstConnectRadiusChoises.Minus100)) maxConnectRadious=-100;
        }

        return(maxConnectRadious);
    }

    /**
     * Finds a public no-argument method named refresh on the runtime class of gatt by reflection
     * and invokes it. Any failure, such as the method being absent or the call throwing, is
     * swallowed and yields false.
     */
    public static boolean refreshDeviceBluetoothCache(BluetoothGatt gatt) {
        boolean res=false;
        try {
            Method refreshMethod = gatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                res = (boolean) refreshMethod.invoke(gatt);
            }
        }
        catch (Exception e) {
        }

        return res;

    }

    /**
     * new BigDecimal(double) takes the exact binary value, and HALF_UP rounds that. So 2.675,
     * stored just below 2.675, becomes 2.67 at two digits, while 21.36 still gives 21.4 at one
     * digit. Negative digits throw IllegalArgumentException, and NaN or infinite input makes the
     * BigDecimal constructor throw NumberFormatException.
     */
    public static Double RoundDouble(double valToRound, int digits)
    {
        if (digits < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(valToRound);
        bd = bd.setScale(digits, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }


    /**
     * Accepts either decimal separator: the text is parsed as is, and if that fails and it holds a
     * comma, it is parsed again with commas turned into dots, so "3,5" gives 3.5. Any failure that
     * remains, including null, empty text or "1.234,5" with both separators, is printed and
     * returns null.
     */
    public static Double ParseDouble(String doublee) {
        Double val=null;
        try {
            if (doublee.contains(",")) {
                try {
                    val = Double.valueOf(doublee);
                } catch (Exception ex) {
                    val = Double.valueOf(doublee.replace(',', '.'));
                }
            } else if (doublee.contains(".")) {
                try {
                    val = Double.valueOf(doublee);
                } catch (Exception ex) {
                    val = Double.valueOf(doublee.replace('.', ','));
                }
            } else val = Double.valueOf(doublee);

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return(val);
    }

    public static Double ParseDouble(int doublee) {
        return((double)doublee);
    }

    /**
     * Scales by densityDpi/160, the baseline density: 20 dp on a 480 dpi screen gives 20 * 3 = 60
     * px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Inverse of convertDpToPixel: 60 px at 480 dpi gives 20 dp.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Parses the text as one base-16 number and prints it in base 2, so leading zero bits are
     * dropped: "0F" yields "1111". Non-hex text throws NumberFormatException.
     */
    static String HexStringToBinaryString(String hexString) {
        return new BigInteger(hexString, 16).toString(2);
    }


    /**
     * Each byte becomes two upper-case hex digits and a space, with negative bytes shown unsigned,
     * so {0x0A, (byte)0xFF} gives "0A FF " with a trailing space. Null or empty input gives an
     * empty string.
     */
    public static String GetByteString(byte[] data)
    {
        if (data!=null && data.length>0) {
            StringBuilder sb = new StringBuilder(data.length);
            for (byte byteChar : data) {
                sb.append(String.format("%02X ", byteChar));
            }

            return (sb.toString());
        }
        return("");
    }

    /**
     * Removes spaces, then reads two-digit hex pairs backwards from the end and appends each as
     * one char, so "41 42" yields code 0x42 followed by 0x41. Without its spaces, the input must
     * have an even digit count, or the last substring starts before index 0 and throws.
     */
    public static String GetStringFromByteStringLSB(String hexString)
    {
        if(hexString!=null && hexString.length()>0) {
            hexString = hexString.replace(" ", "");
            StringBuilder output = new StringBuilder();
            for (int i = hexString.length(); i > 0; i = i - 2) {
                String str = hexString.substring(i - 2, i);
                output.append((char) Integer.parseInt(str, 16));
            }
            return output.toString();
        }
        else return("");
    }

    /**
     * Same decoding as GetStringFromByteStringLSB but in input order, so "41 42" yields code 0x41
     * then 0x42. An odd digit count makes the final substring run past the end and throw.
     */
    public static String GetStringFromByteStringMSB(String hexString)
    {
        if(hexString!=null && hexString.length()>0) {
            hexString = hexString.replace(" ", "");
            StringBuilder output = new StringBuilder();
            for (int i = 0; i < hexString.length(); i = i + 2) {
                String str = hexString.substring(i, i + 2);
                output.append((char) Integer.parseInt(str, 16));
            }
            return output.toString();
        }
        else return("");
    }

    /**
     * Reverses the order of the two-digit pairs to turn little-endian hex into an ordinary number,
     * then parses it as an int: "3412" becomes "1234", which is 4660.0. Spaces are not removed
     * here. The length must be even and the reversed value must fit an int (at most 7FFFFFFF), or
     * parsing throws; empty input also throws.
     */
    public static Double StringHexLSBtoDouble(String hexString)
    {
        Double res=0.0;

        String val="";
        for(int i=hexString.length();i>0;i=i-2)
        {
            val+=hexString.substring(i-2,i);
        }
        int intVal=Integer.parseInt(val,16);
        res=ParseDouble(intVal);
        return(res);
    }

    /**
     * Same pair reversal as StringHexLSBtoDouble, but parsed as a long, so up to eight bytes fit
     * while the value stays at or below 7FFFFFFFFFFFFFFF: "78563412" gives 0x12345678 = 305419896.
     */
    public static long StringHexLSBtoLong(String hexString)
    {
        long res=0;

        String val="";
        for(int i=hexString.length();i>0;i=i-2)
        {
            val+=hexString.substring(i-2,i);
        }
        res=Long.parseLong(val,16);
        return(res);
    }

    /**
     * Builds a title-less dialog with a transparent window whose content is a centred vertical
     * stack: the message in white, then a button that opens a fixed web address through an
     * ACTION_VIEW intent started from the given context. Text size is 20 dp converted to pixels
     * and set in pixel units, so it follows screen density but not the user's font scale.
     */
    public static void ShowNotAvalibledialgo(final Context ctx, String NotavalibleText)
    {
        Dialog builder = new Dialog(ctx);
        // Must run before any content is added to the dialog; Android throws if a window feature
        // is requested after content exists.
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {



            }
        });

        Context context=ctx;
        LinearLayout linearLayout=new LinearLayout(ctx);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        TextView txtNotavalible=new TextView(ctx);
        txtNotavalible.setText(NotavalibleText);
        txtNotavalible.setTextColor(Color.WHITE);
        txtNotavalible.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)SharedMethods.convertDpToPixel(20, ctx));
        txtNotavalible.setLayoutParams(new RelativeLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.WRAP_CONTENT));

        Button getPremiumApp=new Button(ctx);
        getPremiumApp.setText("Get Premium App");
        getPremiumApp.setBackgroundColor(Color.WHITE);
        getPremiumApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://play.google.com/store/apps/details?id=com.raldario.app.premium";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                context.startActivity(i);
            }
        });

        linearLayout.addView(txtNotavalible);
        linearLayout.addView(getPremiumApp);


        builder.addContentView(linearLayout, new RelativeLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
        builder.show();


    }

    /**
     * Same window and text styling as ShowNotAvalibledialgo, with only the message and no button.
     */
    public static void ShowErrorDialog(final Context ctx, String errorText)
    {
        Dialog builder = new Dialog(ctx);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {



            }
        });

        LinearLayout linearLayout=new LinearLayout(ctx);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        TextView txtNotavalible=new TextView(ctx);
        txtNotavalible.setText(errorText);
        txtNotavalible.setTextColor(Color.WHITE);
        txtNotavalible.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)SharedMethods.convertDpToPixel(20, ctx));
        txtNotavalible.setLayoutParams(new RelativeLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.WRAP_CONTENT));

        linearLayout.addView(txtNotavalible);


        builder.addContentView(linearLayout, new RelativeLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
        builder.show();


    }

    /**
     * Returns labels with the exact spacing that GetValueForTemp and ConvertToCelsius compare
     * against (" °C", " K", " °F"), so a label change must be made in all three. A missing setting
     * or unknown value falls back to " °C".
     */
    public static String GetUnitForTemp(Context ctx)
    {
      Settings settingTemp =  SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.TempUnit);

        if(settingTemp!=null) {
            String value=settingTemp.Value;
            if ((value.equals(SettingsEnums.TempUnitChoises.Celsius))) {
                return (" °C");
            }
            else  if ((value.equals(SettingsEnums.TempUnitChoises.Kelvin))) {
                return (" K");
            }
            else  if ((value.equals(SettingsEnums.TempUnitChoises.Fahrenheit))) {
                return (" °F");
            }
        }

        return(" °C");
    }

    /**
     * Pressure counterpart returning "mBar", "mmHg" or "Pa", the strings GetValueForPressure and
     * ConvertToMillibar match on. A missing setting or unknown value gives "mBar".
     */
    public static String GetUnitForPressure(Context ctx)
    {
        Settings settingPressure =  SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.PressureUnit);
        if(settingPressure!=null) {
            String value=settingPressure.Value;
            if ((value.equals(SettingsEnums.PressureUnitChoises.Millibars))) {
                return ("mBar");
            }
            else  if ((value.equals(SettingsEnums.PressureUnitChoises.mmHg))) {
                return ("mmHg");
            }
            else  if ((value.equals(SettingsEnums.PressureUnitChoises.Pascals))) {
                return ("Pa");
            }
        }
        return("mBar");
    }

    /**
     * Converts a Celsius value into the labelled unit: 20.0 with " °F" gives 1.8*20+32 = 68.0.
     * Converted results are rounded to one decimal. The Celsius branch and any unknown label
     * return the input unchanged and unrounded.
     */
    public static Double GetValueForTemp(String Unit,Double Value)
    {
        if(Unit.equals(" °C"))
        {
            return(Value);
        }
        else  if(Unit.equals(" K"))
        {
            // Kelvins = (℃ + 273.15)
            Double val=Value+273.15;
            return (RoundDouble(val,1));
        }
        else  if(Unit.equals(" °F"))
        {
            // Fehrenheits = (1.8*℃ + 32)
            Double val=1.8*Value+32.0;
            return ( RoundDouble(val,1));
        }
        return(Value);
    }

    /**
     * Converts millibars into the labelled unit, rounded to one decimal: 1013.25 mBar gives 760.0
     * mmHg (760.0021 before rounding) or 101325.0 Pa. A null Value skips both conversions and
     * comes back null, and unknown labels return the input.
     */
    public static Double GetValueForPressure(String Unit,Double Value)
    {
        if(Unit.equals("mBar"))
        {
            return(Value);
        }
        else  if(Unit.equals("mmHg"))
        {
            //pressure in mmhg = pressure in mbar * 0.75006375541921
            if(Value!=null)
                return(RoundDouble(Value * 0.75006375541921,1));
        }
        else  if(Unit.equals("Pa"))
        {
            //pressure in pascals = pressure in mbar * 100
            if(Value!=null)
                return(RoundDouble(Value * 100,1));
        }
        return(Value);
    }

    /**
     * Inverse of GetValueForTemp for values entered in the chosen unit: 68 °F gives (68-32)/1.8 =
     * 20.0. Kelvin and Fahrenheit results are rounded to one decimal.
     */
    public static Double ConvertToCelsius(String Unit,Double Value)
    {
        if(Unit.equals(" °C"))
        {
            return(Value);
        }
        else  if(Unit.equals(" K"))
        {
            //Kelvins to celsius = K - 273.15
            Double val=Value-273.15;
            return (RoundDouble(val,1));
        }
        else  if(Unit.equals(" °F"))
        {
            //Fehrenheits to celsius = (°F−32)/1.8
            Double val=(Value-32.0) / 1.8;
            return ( RoundDouble(val,1));
        }
        return(Value);
    }

    /**
     * Inverse of GetValueForPressure, rounded to one decimal: 760 mmHg gives 1013.2 (1013.247
     * before rounding). 101325 Pa gives 1013.25, which HALF_UP turns into 1013.3, so a value need
     * not come back unchanged after display and re-entry.
     */
    public static Double ConvertToMillibar(String Unit,Double Value)
    {
        if(Unit.equals("mBar"))
        {
            return(Value);
        }
        else  if(Unit.equals("mmHg"))
        {
           // pressure in mmhg / 0.75006375541921 = pressure in mbar
            if(Value!=null)
                return(RoundDouble(Value / 0.75006375541921,1));
        }
        else  if(Unit.equals("Pa"))
        {
            // pressure in pascals / 100 = pressure in mbar
            if(Value!=null)
                return(RoundDouble(Value / 100,1));
        }
        return(Value);
    }

    /**
     * Starts AirActivity or LumenActivity from DectoStatic.MainContext according to the sensor
     * type; NONE and any other value start nothing.
     */
    public static void SwitchView(String sensortype)
    {
        if (sensortype.equals(SensorType.AIR)) {
            Intent i = new Intent(
                    DectoStatic.MainContext,
                    AirActivity.class);
            DectoStatic.MainContext.startActivity(i);
        } else if (sensortype.equals(SensorType.LUMEN)) {

            Intent i = new Intent(
                    DectoStatic.MainContext,
                    LumenActivity.class);

            DectoStatic.MainContext.startActivity(i);
        } else if (sensortype.equals(SensorType.NONE)) {
        }

    }

    /**
     * Turns bytes into chars one by one, stopping at the first line feed (byte 10, not copied) or
     * after 64 bytes. The array must hold 64 bytes unless a line feed comes earlier, or indexing
     * throws.
     */
    public static String GetRawStringFromUsbBytes(byte[] bytes)
    {
        StringBuilder sb= new StringBuilder();
        char LF=10;
        for (int i = 0; i < 64; i++) {
            if ((char) bytes[i] != LF) {
                sb.append((char) bytes[i]);
            } else break;
        }

        String rawData= sb.toString();

        return(rawData);
    }

    /**
     * Sizes the buffer from file.length() and fills it with one read call. Any exception, such as
     * a missing file, is printed and null is returned, and the stream is closed in finally whether
     * or not reading failed.
     */
    public static byte[] ReadFileToBytes(File file) {
        FileInputStream fileInputStream=null;
        byte[] b=new byte[(int)file.length()];
        try {
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(b);
        } catch (Exception e) {
            e.printStackTrace();
            b=null;
        } finally {
            try { if (fileInputStream != null) fileInputStream.close(); } catch (Exception e) { }
        }
        return b;
    }


    /**
     * Sums all lengths first so the result is allocated once, then copies each array in argument
     * order: {1,2} and {3} give {1,2,3}. No arguments give an empty array, and none of the arrays
     * may be null.
     */
    public static byte[] concat(byte[]... arrays) {
        int length = 0;
        for (int i = 0; i < arrays.length; i++) {
            length += arrays[i].length;
        }
        byte[] result = new byte[length];
        int currentIndex = 0;
        for (int i = 0; i < arrays.length; i++) {
            System.arraycopy(arrays[i], 0, result, currentIndex, arrays[i].length);
            currentIndex += arrays[i].length;
        }
        return result;
    }

    /**
     * Packs a command byte followed by the low three bytes of value, least significant first; bits
     * above the 24th are dropped. Example: value 0x012345 with command 7 gives {7, 0x45, 0x23,
     * 0x01}.
     */
    public static byte[] intToByteLSBArray(long value,int command)
    {
        byte[] byteArray =
                {
                        (byte) command,// command byte

                        (byte) (value),// least significant byte of value
                        (byte) (value >>> 8),
                        (byte) (value >>> 16)
                };

        return byteArray;
    }

    /**
     * Little-endian encoding of the low 32 bits of value: 0x12345678 gives {0x78, 0x56, 0x34,
     * 0x12}; higher bits are discarded.
     */
    public static byte[] intToByteLSBArray_4Bytes(long value)
    {
        byte[] byteArray =
                {
                        (byte) (value),
                        (byte) (value >>> 8),
                        (byte) (value >>> 16),
                        (byte) (value >>> 24)
                };

        return byteArray;
    }
}
