/*
 * Resolves storage locations for the app's cache and download folders and offers small file
 * helpers. Removable SD card paths are found by running the shell "mount" command and filtering
 * its output. When exactly one such path exists besides primary external storage, it is preferred
 * for downloads. The remaining helpers read, write, size, delete and name files, and decode
 * bitmaps.
 */
package com.tellalia.txb.erge.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.zendevio.erge.AppConstants;
import com.tellalia.txb.erge.model.VideoItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    // 获取存储卡的目录
    public static File getExternalStorageIfMounted() {
        String status = Environment.getExternalStorageState();
        File file = null;
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            file = Environment.getExternalStorageDirectory();
        }
        return file;
    }

    public static File getPreferredStorageRoot() {
        File file;
        // Prefers a detected secondary SD card. Both fallback branches resolve to the primary
        // external storage directory.
        String sdPath = getSecondarySdPath();
        if (sdPath != null) {
            file = new File(sdPath);
        } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(getExternalStoragePath());
        } else {
            file = Environment.getExternalStorageDirectory();
        }
        return file;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getSecondarySdPath() {
        List<String> list = getMountedStoragePaths();
        // getMountedStoragePaths always includes the primary path, so a size of two means exactly
        // one other card. For example, ["/storage/sdcard1", "/storage/emulated/0"] gives
        // "/storage/sdcard1". Any other count returns null.
        if (list.size() != 2) {
            return null;
        }
        String mExternalStorage = getExternalStoragePath();
        for (String path : list) {
            if (path == null) {
                continue;
            }
            if (path.equals(mExternalStorage)) {
                continue;
            }
            return path;
        }
        return null;
    }

    public static List<String> getMountedStoragePaths() {
        List<String> stringList = new ArrayList();
        String mExternalStorage;

        mExternalStorage = getExternalStoragePath();
        try {
            Runtime runtime = Runtime.getRuntime();
            // Each output line of "mount" describes one mounted filesystem, and the mount point is
            // the second space-separated field.
            Process process = runtime.exec("mount");
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader bReader = new BufferedReader(isr);
            String line;

            while ((line = bReader.readLine()) != null) {

                // A line is dropped if it contains any of these words anywhere, including in the
                // device or option fields, not only the mount point.
                if (line.contains("secure")) continue;
                if (line.contains("asec")) continue;
                if (line.contains("media")) continue;
                if (line.contains("system")) continue;
                if (line.contains("cache")) continue;
                if (line.contains("sys")) continue;
                if (line.contains("data")) continue;
                if (line.contains("tmpfs")) continue;
                if (line.contains("shell")) continue;
                if (line.contains("root")) continue;
                if (line.contains("acct")) continue;
                if (line.contains("proc")) continue;
                if (line.contains("misc")) continue;
                if (line.contains("obb")) continue;

                // Only FAT, FUSE and NTFS filesystems are kept, since these are the types used for
                // SD card storage.
                if (!line.contains("fat") && !line.contains("fuse") && !line.contains("ntfs")) {
                    continue;
                }

                // A mount point is kept only if it contains "sd" and is not already listed. For
                // example, "/dev/fuse /storage/sdcard1 fuse rw 0 0" yields "/storage/sdcard1".
                String[] pars = line.split(" ");
                if (pars != null) {
                    if (pars.length > 1) {
                        String path = pars[1];
                        if (path != null && !stringList.contains(path)) {
                            if (path.contains("sd")) {
                                stringList.add(pars[1]);
                            }
                        }
                    }
                }
            }
            bReader.close();
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!stringList.contains(mExternalStorage)) {
            stringList.add(mExternalStorage);
        }

        return stringList;
    }

    public static File getAppCacheDir(Context pContext) {
        File cacheDir;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The cache lives at txbleyuan/cache on external storage when it is mounted, otherwise
            // in the app's internal cache directory. The directory is created if missing, and the
            // result of mkdirs is not checked.
            cacheDir = new File(Environment.getExternalStorageDirectory(), "/txbleyuan/cache");
        } else {
            cacheDir = pContext.getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        return cacheDir;
    }

    public static void clearCache(Context pContext) {
        File cacheDir = getAppCacheDir(pContext);

        // Only direct children are removed. File.delete does nothing to a non-empty subdirectory,
        // so nested content stays.
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }

        for (File f : files) {
            f.delete();
        }
    }

    public static File getMediaDownloadDir(int mediaType) {
        // Type 0 selects "videos", and any other value selects "audios".
        String folder = mediaType == 0 ? "videos" : "audios";
        File downloadDir = null;
        String sdPath = getSecondarySdPath();
        if (sdPath != null) {
            downloadDir = new File(sdPath, "/txbleyuan/download/" + folder);
            if (!downloadDir.exists()) {
                // If the folder cannot be created on the secondary card, the same relative folder
                // on primary external storage is used instead.
                if (!downloadDir.mkdirs()) {
                    downloadDir = new File(Environment.getExternalStorageDirectory(), "/txbleyuan/download/" + folder);
                }
            }
        } else {
            downloadDir = new File(Environment.getExternalStorageDirectory(), "/txbleyuan/download/" + folder);
        }
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return downloadDir;
    }

    public static String readFileToString(File file) throws IOException {
        // Returns null for a null or missing file instead of throwing.
        if (file == null || !file.exists()) {
            return null;
        }

        FileInputStream fIn = new FileInputStream(file);

        // The buffer is sized from available() and read with one call. The bytes are decoded with
        // the platform default charset.
        byte[] buffer = new byte[fIn.available()];

        fIn.read(buffer);

        fIn.close();

        return new String(buffer);
    }

    public static void writeStringToFile(File file, String content) throws IOException {
        // FileWriter without an append flag truncates any existing content.
        FileWriter fileWriter = new FileWriter(file);
        BufferedWriter writer = new BufferedWriter(fileWriter);
        writer.write(content);
        writer.close();
    }

    /**
     * Sums file lengths recursively. For a plain file it returns its own length.
     */
    public static long getFileSize(File f) {
        long size = 0;
        try {
            //如果是目录,那么遍历下面所有的文件，递归，知道获得所有文件的路径
            if (f.isDirectory()) {
                File flist[] = f.listFiles();//遍历文件夹下面的所有文件
                for (int i = 0; i < flist.length; i++) {
                    if (flist[i].isDirectory()) {//如果是目录则递归，返回size
                        size = size + getFileSize(flist[i]);
                    } else {//否则返回size
                        size = size + flist[i].length();
                    }
                }
            } else {
                size = f.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }


    /**
     * Returns null for a missing file, a decode failure, or a second OutOfMemoryError on the retry
     * with decodeFile.
     */
    public static Bitmap loadBitmap(String imgpath) {
        Bitmap bitmap = null;
        try {
            File f = new File(imgpath);
            FileInputStream fis = new FileInputStream(f);
            BufferedInputStream bis = new BufferedInputStream(fis);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            return bitmap;
        } catch (OutOfMemoryError e) {
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle(); // 回收图片所占的内存
                System.gc(); // 提醒系统及时回收
            }
            try {
                // 重试一次
                return BitmapFactory.decodeFile(imgpath);
            } catch (OutOfMemoryError retryError) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 删除指定的文件夹
     * 参数：要删除的文件夹的所在位置
     */
    public static void deleteFile(String strPath) {
        try {
            //删除文件夹内的文件
            deleteFilesInDir(strPath);
            //再删除空文件夹
            File myFilePath = new File(strPath);
            myFilePath.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 递归删除文件夹
     * 参数：文件夹的位置
     * 返回参数：boolean，是否遇到子文件夹
     */
    public static boolean deleteFilesInDir(String Path) {
        String[] tempList;
        File dir = new File(Path);
        File tempFile;
        if (!dir.exists()) {//路径不存在
            return false;
        }
        if (!dir.isDirectory()) {//路径代表的不是文件夹
            return false;
        }
        tempList = dir.list();
        boolean hasSubDir = false;
        for (int i = 0; i < tempList.length; i++) {
            // This check avoids a doubled separator when the given path already ends with one.
            if (Path.endsWith(File.separator)) {
                tempFile = new File(Path + tempList[i]);
            } else {
                tempFile = new File(Path + File.separator + tempList[i]);
            }
            if (tempFile.isFile()) {
                tempFile.delete();
            }
            if (tempFile.isDirectory()) {
                //删除子文件夹
                deleteFilesInDir(Path + "/" + tempList[i]);
                //再删除空文件夹
                deleteFile(Path + "/" + tempList[i]);
                hasSubDir = true;
            }
        }
        return hasSubDir;
    }

    public static String getFileName(String path) {
        String fileName;
        if(path == null ||"".equals(path)){
            fileName = "temp.mp4";
        } else {
            // Takes the text after the last "/", so "a/b/c.mp4" gives "c.mp4". Without a slash the
            // index is -1 and the whole string is returned, and a trailing slash gives "".
            int index = path.lastIndexOf("/");
            fileName = path.substring(index + 1, path.length());
        }
        return fileName;
    }


    public static File getExternalCacheSubDir(Context pContext) {
        // Returns null when external storage is not mounted. mkdir creates only the last path
        // level.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return null;

        File dir = new File(pContext.getExternalCacheDir(), AppConstants.APK_DIR_PATH);
        if (!dir.exists())
            dir.mkdir();
        return dir;
    }

    public static String getItemFilePath(int mediaType, VideoItem videoItem) {
        // getMediaDownloadDir creates the download folder as a side effect even when the item's
        // file is absent.
        String videoPath = getMediaDownloadDir(mediaType).getAbsolutePath() + "/" + videoItem.getFileName(mediaType);
        File file = new File(videoPath);
        if (file.exists()) {
            return videoPath;
        }
        return null;
    }

}
