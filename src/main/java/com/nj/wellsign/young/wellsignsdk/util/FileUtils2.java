package com.nj.wellsign.young.wellsignsdk.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils2 {
    /** Templates are PDFs already: the new document starts as a copy. False when it can't. */
    public static boolean convert(String source, String pdfPath) {
        try {
            File target = new File(pdfPath);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            Files.copy(new File(source).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies src over dest; false when it can't. */
    public static boolean copyFile(String src, String dest) {
        return convert(src, dest);
    }

    /** Deletes a file or a folder with all it holds. */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static void delete(File file) {
        deleteFile(file);
    }

    /** The files in dir, none when it doesn't exist. */
    public static java.util.List<File> listFiles(String dir) {
        File[] files = new File(dir).listFiles();
        return files == null ? new java.util.ArrayList<File>() : java.util.Arrays.asList(files);
    }

    /** The file's MD5 in lower-case hex, null when it can't be read. */
    public static String md5(String path) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(path).toPath()));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Downloads the file fileId from the signing server at url. */
    public static void download(android.content.Context context, String url, String fileId,
                                com.nj.wellsign.young.http.callback.FileDownloadCallback callback) {
        com.nj.wellsign.young.http.HttpUtil.download(url + "/app/file/download?fileId=" + fileId, callback);
    }

    /** Uploads the signed file to url as fileId of userId; the answer is a ResultJson. */
    public static void uploadFile(String url, String filePath, String fileId, String userId,
                                  final com.nj.wellsign.young.net.CallBack.JsonCallback callback) {
        com.nj.wellsign.young.http.HttpUtil.postFile(url + "?fileId=" + fileId + "&userId=" + userId, new File(filePath),
                new com.nj.wellsign.young.http.callback.JsonCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onResponse(result);
                    }

                    @Override
                    public void onFailure(okhttp3.Call call, Exception e) {
                        callback.onError(call, e);
                    }
                });
    }
}
