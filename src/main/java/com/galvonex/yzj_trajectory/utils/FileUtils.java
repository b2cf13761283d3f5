package com.galvonex.yzj_trajectory.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lazy singleton: the holder class creates the instance on the first getInstance call.
 */
public class FileUtils {

    private static class SingleHolder {
        private static FileUtils INSTANCE = new FileUtils();
    }

    private FileUtils() {
    }

    public static FileUtils getInstance() {
        return FileUtils.SingleHolder.INSTANCE;
    }

    private void creatFile(String filePath) {
        File file = new File(filePath);
        creatFile(file);
    }

    /**
     * Creates only the file, not its parent directories. An IOException is printed and swallowed,
     * so the file may still not exist afterwards.
     */
    void creatFile(File file) {
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes only directories. File.delete fails on a non-empty one. Returns false for plain
     * files and missing paths.
     */
    private boolean delFile(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                return file.delete();
            }
        }
        return false;
    }

    void mkDir(String dirStr) {
        String[] segments = dirStr.split("/");
        StringBuilder path = new StringBuilder();
        for (String segment : segments) {
            path.append(segment).append("/");
            File file = new File(path.toString());
            if (!file.exists())
                file.mkdir();
        }
    }

    /**
     * Returns "" when external storage is not mounted, so callers' paths then begin with "/".
     */
    String getRootDir() {
        String root = "";
        //判断sd卡是否存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            root = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return root;
    }

    /**
     * 追加文件：使用FileOutputStream，在构造FileOutputStream时，把第二个参数设为true即可
     */
    void appendText(File file, String content) {
        // Append mode keeps earlier content. getBytes uses the platform default charset.
        creatFile(file);
        try (FileOutputStream stream = new FileOutputStream(file, true)) {
            stream.write(content.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
