/*
 * Saves and loads Java-serialized objects as named files in folders under the app's private files
 * directory, one folder per Dir constant. getFolder creates the folder and wraps it, and the
 * Folder methods resolve names inside it. Read and write failures are printed, then turned into
 * null or ignored rather than thrown.
 */
package com.lorberio.batterycar.main.tools;

import com.lorberio.batterycar.common.BatteryCarApplication;
import com.lorberio.batterycar.common.api.Dir;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 本地文件管理，文件存放在应用私有目录下
 */
public class JFileManager {

    /**
     * Created eagerly; the class has no fields besides this one, so one instance serves every
     * caller.
     */
    private static final JFileManager sInstance = new JFileManager();

    public static JFileManager getInstance() {
        return sInstance;
    }

    /**
     * 取得目录，不存在则创建
     */
    public Folder getFolder(Dir dir) {
        // The folder name is the enum constant's name, so Dir.Object maps to a folder called
        // Object.
        File folder = new File(BatteryCarApplication.getContext().getFilesDir(), dir.name());
        folder.mkdirs();
        return new Folder(folder);
    }

    public static class Folder {

        private final File mFolder;

        Folder(File folder) {
            mFolder = folder;
        }

        public void deleteChild(String name) {
            // No error is raised if the file is missing; delete just returns false.
            new File(mFolder, name).delete();
        }

        /**
         * 把对象序列化保存到文件
         */
        public void writeObjectToFile(Serializable object, String name) {
            // Overwrites any existing file of that name. Any non-serializable object in the graph
            // makes writeObject throw an IOException, which is caught below.
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(mFolder, name)))) {
                out.writeObject(object);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * 从文件读取对象，文件不存在或读取失败返回null
         */
        public Object readObjectFromFile(String name) {
            File file = new File(mFolder, name);
            // A missing file gives null without logging, unlike a read failure.
            if (!file.exists()) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                // Callers cast the result; a file written from an incompatible class version fails
                // here with an IOException and yields null.
                return in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
