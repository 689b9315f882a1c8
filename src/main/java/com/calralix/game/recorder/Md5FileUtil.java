/*
 * Computes lowercase hex digests of files, byte arrays and strings through one shared
 * MessageDigest created in the static initializer, and digests an app asset, preferring a
 * downloaded copy over the bundled one. Each hash that runs ends in digest(), which also resets
 * the shared digest for the next call, and the bytes are turned into text by toHex. The asset name
 * comes from xorCipher, which XORs each character with a repeating key.
 */
package com.calralix.game.recorder;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileUtil {

    private static String TAG = "MD5FileUtil";
    /**
     * Index 0 to 15 gives the lowercase hex character for a 4-bit value.
     */
    protected static char hexDigits[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Stays null if the lookup in the static block throws NoSuchAlgorithmException; every hashing
     * method shares it, so each must finish with digest() to reset it.
     */
    protected static MessageDigest messageDigest = null;

    static {
        try {
            messageDigest = MessageDigest.getInstance("");
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "MD5FileUtil init failed!");
        }
    }

    /**
     * Splits a byte into its high and low nibbles; masking before the shift stops a negative byte
     * from sign-extending, so -1 (0xFF) gives 15 and 15 and is written "ff".
     */
    private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
        char c0 = hexDigits[(bt & 0xf0) >> 4];
        char c1 = hexDigits[bt & 0xf];
        stringbuffer.append(c0);
        stringbuffer.append(c1);
    }

    private static String toHex(byte bt[]) {
        return toHexRange(bt, 0, bt.length);
    }

    /**
     * The loop runs from start to start + end, so end acts as a count; toHex passes 0 and the
     * array length, giving two characters per byte, so 16 bytes become 32 characters.
     */
    private static String toHexRange(byte bt[], int start, int end) {
        StringBuffer stringbuffer = new StringBuffer(end * 2);
        int len = start + end;
        for (int l = start; l < len; l++) {
            appendHexPair(bt[l], stringbuffer);
        }
        return stringbuffer.toString();
    }

    public static String md5File(File file) throws IOException {
        try (FileInputStream fileinputstream = new FileInputStream(file)) {
            FileChannel ch = fileinputstream.getChannel();
            // Maps the whole file read-only as one region, so the file's length must fit the
            // mapping limit of Integer.MAX_VALUE bytes.
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0L, file.length());
            messageDigest.update(byteBuffer);
            String fileMD5 = toHex(messageDigest.digest());
            return fileMD5;
        }
    }

    /**
     * Hashes the cached download under files/tcg-remote-assets if it exists, otherwise the bundled
     * asset of the same name, and in both cases the hex digest string is hashed a second time. A
     * missing asset or any exception yields an empty string.
     */
    public static String getRemoteAssetMd5(Context context){
        try{
            String assetName = xorDecrypt("", "");
            String cacheFilePath = context.getFilesDir().getAbsolutePath() + "/tcg-remote-assets/" + assetName;

            File file = new File(cacheFilePath);
            if(file.exists())
            {
                return Md5FileUtil.md5String(Md5FileUtil.md5File(file));
            }
            byte[] data = readAssetBytes(context, assetName);
            if(data == null)
            {
                return "";
            }
            return Md5FileUtil.md5String(Md5FileUtil.md5Bytes(data));
        }catch (Exception e){
            return "";
        }
    }

    public static String md5String(final String txt){
        if(txt == null)
        {
            return "";
        }
        // getBytes() uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        return md5Bytes(txt.getBytes());
    }

    public static String md5Bytes(byte[] bytes){
        if(bytes == null) {
            return "";
        }
        messageDigest.update(bytes);
        String fileMD5 = toHex(messageDigest.digest());
        return fileMD5;
    }
    /**
     * Sizes the buffer from available() and fills it with one read; an IOException is printed and
     * becomes null, which getRemoteAssetMd5 turns into an empty string.
     */
    public static byte[] readAssetBytes(Context context, String assetName){
        try {
            InputStream inputStream = context.getAssets().open(assetName);
            int len = inputStream.available();
            byte[] bytes = new byte[len];
            inputStream.read(bytes);
            inputStream.close();
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String xorDecrypt(String div1, String div2)
    {
        return xorCipher(div1, div2);
    }

    /**
     * Each character is XORed with the key character at its index modulo the key length, so with a
     * 2-character key, positions 0, 1, 2 and 3 use key characters 0, 1, 0 and 1; running it again
     * with the same key restores the input.
     */
    public static String xorCipher(String content, String key)
    {
        StringBuilder builder = new StringBuilder();
        for(int i=0;i<content.length();++i)
        {
            int v = content.charAt(i) ^ key.charAt(i % key.length());
            builder.append((char)v);
        }
        return builder.toString();
    }
}
