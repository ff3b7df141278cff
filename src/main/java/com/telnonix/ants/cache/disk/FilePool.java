/*
 * Keeps a directory of cached files under a byte budget. The constructor creates the directory and
 * an empty .nomedia marker, then trimToSize measures the directory and frees space if it is over
 * budget. Callers get files by name through newFile or getFile, report each written file to
 * checkDiskSize so currentSize grows, and touch files with upateFile so their modification time
 * marks recent use. free deletes the least recently modified files first. currentSize is a running
 * estimate adjusted by checkDiskSize, free and delete rather than rescanned on each call.
 */
package com.telnonix.ants.cache.disk;

import android.util.Log;

import com.telnonix.BurroDebug;
import com.telnonix.app.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilePool {
    public static final String TAG = "Cache";
    /**
     * 主目录
     */
    private File base = null;

    /**
     * 磁盘空间
     */
    private int diskSize = 0;

    /**
     * 当前已使用空间
     */
    private int currentSize = 0;

    /**
     * An empty .nomedia file asks the Android media scanner to skip this directory; being zero
     * bytes, it is also passed over by free.
     */
    private String nomediaName = ".nomedia";

    public FilePool(File base, int diskSize) {
        this.base = base;
        if (!this.base.exists()) {
            this.base.mkdir();
        }
        this.diskSize = diskSize;
        File nomedia = new File(this.base, nomediaName);
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs after diskSize is set, since trimToSize compares the measured size against it.
        trimToSize();
        Log.d(TAG, "初始化文件池--");
        Log.d(TAG, "1.主目录" + base.getPath());
        Log.d(TAG, "2.最大磁盘空间:" + CommonUtils.fomatSize(diskSize));
        Log.d(TAG, "3.当前已使用:" + CommonUtils.fomatSize(currentSize));
    }

    public void trimToSize() {
        currentSize = size();
        if (currentSize > diskSize) {
            free();
        }
    }

    /**
     * 检查所有文件 使用规则，先比较文件修改时间，越旧删除优先级越高， 一次释放指定比例的空间
     */
    public void free() {
        // Each call tries to release 40% of the budget: with diskSize 10,000,000 bytes the target
        // is 4,000,000.
        int size_per = (int) (diskSize * 0.4);
        List<File> list = new ArrayList<File>();
        for (File file : base.listFiles()) {
            list.add(file);
        }
        // Sorts oldest modification time first, so files not refreshed by upateFile are deleted
        // first.
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File fa, File fb) {
                return Long.compare(fa.lastModified(), fb.lastModified());
            }
        });

        for (File file : list) {
            if (file.length() == 0L) {
                continue;
            }
            // A file is deleted while the remaining target is not negative, so the last one can
            // overshoot: with 500 bytes left, an 800-byte file is deleted, the target becomes -300
            // and the loop stops at the next file.
            if (size_per >= 0) {
                size_per -= file.length();
                currentSize -= file.length();
                file.delete();
                Log.d(TAG, base.getPath() + "释放空间" + size_per + "(Byte)");
            } else
                break;
        }
    }

    /**
     * 新建文件
     * 
     * @param name
     * @return
     */
    public File newFile(String name) {
        return new File(base, name);
    }

    /**
     * 检查磁盘空间
     * 
     * @param f
     */
    public void checkDiskSize(File f) {
        int len = (int) f.length();
        // Frees space before counting the new file when adding its length would pass the budget;
        // the length is then added either way.
        if (currentSize + len > diskSize) {
            free();
        }
        currentSize += len;
    }

    /**
     * 更新缓存(修改最后访问时间)
     * 
     * @param name
     */
    public void upateFile(String name) {
        File f = new File(base, name);
        f.setLastModified(System.currentTimeMillis());
    }

    /**
     * 更新缓存(修改最后访问时间)
     * 
     * @param f
     */
    public void upateFile(File f) {
        f.setLastModified(System.currentTimeMillis());
    }

    /**
     * 返回当前已使用数据大小
     * 
     * @return
     */
    public int size() {
        int size = 0;
        if (base != null && base.exists() && base.listFiles() != null)
            for (File f : base.listFiles()) {
                if (BurroDebug.cacheEable()) {
                    BurroDebug.cachef(
                            "[List]:%s Size %s",
                            f.getAbsolutePath(),
                            CommonUtils.fomatSize(f.length())
                            );
                }
                size += f.length();
            }
        return size;
    }

    /**
     * 检查文件是否存在
     * 
     * @param name
     * @return
     */
    public boolean exists(String name) {
        File file = new File(base, name);
        return file.exists();
    }

    public File getFile(String name) {
        return new File(base, name);
    }

    /**
     * 根据文件名删除缓存
     */
    public boolean delete(String name) {
        File file = new File(base, name);
        if (file.exists()) {
            currentSize -= file.length();
            file.delete();
            return true;
        }
        return false;
    }

    /**
     * 清除所有缓存
     */
    public void clear() {
        for (File file : base.listFiles()) {
            currentSize = 0;
            file.delete();
        }
    }
}
