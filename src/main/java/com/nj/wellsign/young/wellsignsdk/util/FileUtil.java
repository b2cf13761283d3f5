/*
 * Static file helpers: reading a file's modification time, taking a path's base name without its
 * extension, and copying a folder or file out of the app's assets onto disk, optionally
 * overwriting existing files.
 */
package com.nj.wellsign.young.wellsignsdk.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 文件工具类
 *
 */
public class FileUtil {



    /**
     * Pairs file extensions with MIME types.
     */
    private static final String[][] MIME_TYPES = {
            {".jpeg", "image/jpeg"},
            {".jpg", "image/jpeg"},
            {"", "*/*"}
    };

    /**
     * 获取文件修改时间
     */
    public static long getLastModified(File file) {
        return file.lastModified();
    }

    /**
     * 取得文件名（不含扩展名）
     */
    public static String getFileName(String path) {
        // "/a/b/photo.jpg" gives "photo". A path with no dot, or whose last dot comes before the
        // last '/', gives a negative or reversed range, and substring throws.
        return path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
    }


    /**
     * 复制assets文件下内容到指定目录
     *
     * @param activity
     * @param assetPath 资源文件
     * @param newPath 文件路径
     * @param isReplace 是否替换原有文件
     */
    public static void copyAssets(Context activity, String assetPath, String newPath,boolean isReplace) {
        AssetManager assetManager = activity.getAssets();
        try {
            // list returns a non-empty array for an asset folder and an empty array for a plain
            // file. An empty folder therefore goes down the file branch, open fails, and the catch
            // below prints the error.
            String[] messages = assetManager.list(assetPath);
            if (messages.length > 0) {
                // 如果是目录
                File file = new File(newPath);
                file.mkdirs();

                for (String message : messages) {
                    // Each child is copied recursively under the same relative name, so the folder
                    // tree is mirrored below newPath.
                    copyAssets(activity,assetPath + "/" + message, newPath + "/" + message,isReplace);
                }


            } else {
                // 如果是文件
                try (InputStream is = activity.getAssets().open(assetPath)) {
                    File file = new File(newPath);
                    // 判断文件是否存在
                    if (!file.exists()) {
                        try (FileOutputStream fos = new FileOutputStream(new File(newPath))) {
                            byte[] buffer = new byte[1024];
                            int byteCount = 0;
                            while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取 buffer字节
                                fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                            }
                            fos.flush();// 刷新缓冲区
                        }
                    }else {
                        // 判断是否替换已有文件
                        if (isReplace){
                            file.delete();
                            try (FileOutputStream fos = new FileOutputStream(new File(newPath))) {
                                byte[] buffer = new byte[1024];
                                int byteCount = 0;
                                while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取 buffer字节
                                    fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                                }
                                fos.flush();// 刷新缓冲区
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }



}
