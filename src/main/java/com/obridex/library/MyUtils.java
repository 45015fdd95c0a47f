package com.obridex.library;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.obridex.Constant.Platform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class MyUtils {
    private static final String RANDOM_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
    private static final SecureRandom random = new SecureRandom();

    /**
     * Rounds half up to the given number of decimal places, e.g. (2.345, 2) gives 2.35.
     */
    public static double roundByDecimal(double value, int decimal) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(Math.max(decimal, 0), RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Thousands separated and always showing the given decimal places, e.g. (1234.5, 2) gives
     * "1,234.50" and (1234.5, 0) gives "1,235".
     */
    public static String formatCurrency(double amount, int decimal) {
        StringBuilder pattern = new StringBuilder("#,##0");
        if (decimal > 0) {
            pattern.append('.');
            for (int i = 0; i < decimal; i++) {
                pattern.append('0');
            }
        }
        DecimalFormat decimalFormat = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(roundByDecimal(amount, decimal));
    }

    /**
     * "12.50" gives "12.5", "12.0" gives "12" and "1.0E7" gives "10000000". Text that is not a
     * number comes back unchanged.
     */
    public static String removeTrailingZero(String number) {
        try {
            BigDecimal value = new BigDecimal(number.trim()).stripTrailingZeros();
            if (value.signum() == 0) {
                return "0";
            }
            return value.toPlainString();
        } catch (Exception e) {
            return number;
        }
    }

    public static float pxFromDp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static String generateRandomString(int length) {
        StringBuilder stringBuilder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            stringBuilder.append(RANDOM_CHARACTERS.charAt(random.nextInt(RANDOM_CHARACTERS.length())));
        }
        return stringBuilder.toString();
    }

    /**
     * Platform.ANDROID_TABLET for large and extra-large screens, otherwise Platform.ANDROID_PHONE.
     */
    public static String getCurrentDeviceType(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return Platform.ANDROID_TABLET;
        }
        return Platform.ANDROID_PHONE;
    }

    /**
     * Seconds as hh:mm:ss, e.g. 3725 gives "01:02:05".
     */
    public static String getCounterInHourMinuteSecond(int counterSecond) {
        int hour = counterSecond / 3600;
        int minute = (counterSecond % 3600) / 60;
        int second = counterSecond % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * The value of the static field named resName in an R inner class, e.g.
     * getResId("icon_web", R.drawable.class). Returns -1 when there is no such field.
     */
    public static int getResId(String resName, Class<?> resClass) {
        try {
            Field field = resClass.getDeclaredField(resName);
            return field.getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The string resource named idName, or "" when there is none.
     */
    public static String getStringByIdName(Context context, String idName) {
        int resId = context.getResources().getIdentifier(idName, "string", context.getPackageName());
        if (resId == 0) {
            return "";
        }
        return context.getString(resId);
    }

    public static String listJoin(String separator, List<String> list) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                stringBuilder.append(separator);
            }
            stringBuilder.append(list.get(i));
        }
        return stringBuilder.toString();
    }

    /**
     * Scales the bitmap down, keeping its ratio, so its longer side is at most maxSize. A smaller
     * bitmap, or null, is returned as it is.
     */
    public static Bitmap resizeBitmapRatio(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return bitmap;
        }
        float ratio = Math.min((float) maxSize / width, (float) maxSize / height);
        int newWidth = Math.max(1, Math.round(width * ratio));
        int newHeight = Math.max(1, Math.round(height * ratio));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Replaces the view's background with a filled rounded rectangle, radius in dp.
     */
    public static void setRoundCorner(Context context, View view, int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(pxFromDp(context, radius));
        drawable.setColor(color);
        view.setBackground(drawable);
    }

    /**
     * Shows text with the first occurrence of colorText drawn in color.
     */
    public static void setTextViewColor(TextView textView, String text, String colorText, int color) {
        SpannableString spannableString = new SpannableString(text);
        int start = text.indexOf(colorText);
        if (start >= 0) {
            spannableString.setSpan(new ForegroundColorSpan(color), start, start + colorText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
    }

    public static void copy(File source, File destination) throws IOException {
        try (InputStream inputStream = new FileInputStream(source);
             OutputStream outputStream = new FileOutputStream(destination)) {
            copyStream(inputStream, outputStream);
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Writes text as UTF-8, replacing the file. Failures are logged.
     */
    public static void writeFile(String filePath, String text) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(filePath), StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file's text, or "" when it cannot be read.
     */
    public static String readFile(String filePath) {
        try (InputStream inputStream = new FileInputStream(filePath)) {
            return readFileFromInputStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the stream as UTF-8 lines joined by "\n", without a trailing line break, and closes it.
     */
    public static String readFileFromInputStream(InputStream inputStream) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append('\n');
                }
                stringBuilder.append(line);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Zips the folder at sourcePath into outPath. Entries keep the folder's own name as their first
     * path part, so unzipping "files/backup" recreates "backup/..." in the target folder.
     */
    public static void zipDirectory(String sourcePath, String outPath) throws IOException {
        File sourceFolder = new File(sourcePath);
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(outPath))) {
            zipFile(sourceFolder, sourceFolder.getName(), zipOutputStream);
        }
    }

    private static void zipFile(File file, String entryName, ZipOutputStream zipOutputStream) throws IOException {
        if (file.isDirectory()) {
            zipOutputStream.putNextEntry(new ZipEntry(entryName + "/"));
            zipOutputStream.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    zipFile(child, entryName + "/" + child.getName(), zipOutputStream);
                }
            }
            return;
        }
        zipOutputStream.putNextEntry(new ZipEntry(entryName));
        try (InputStream inputStream = new FileInputStream(file)) {
            copyStream(inputStream, zipOutputStream);
        }
        zipOutputStream.closeEntry();
    }

    public static void unzip(File zipFile, File targetFolder) throws IOException {
        unzipFromInputStream(new FileInputStream(zipFile), targetFolder);
    }

    /**
     * Extracts every entry of the zip stream under targetFolder, creating folders as needed, and
     * closes the stream.
     */
    public static void unzipFromInputStream(InputStream inputStream, File targetFolder) throws IOException {
        try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
            String targetPath = targetFolder.getCanonicalPath();
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File file = new File(targetFolder, zipEntry.getName());
                String filePath = file.getCanonicalPath();
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator)) {
                    throw new IOException("Zip entry is outside the target folder: " + zipEntry.getName());
                }
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                } else {
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    try (OutputStream outputStream = new FileOutputStream(file)) {
                        copyStream(zipInputStream, outputStream);
                    }
                }
                zipInputStream.closeEntry();
            }
        }
    }

    private static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }
    }
}
