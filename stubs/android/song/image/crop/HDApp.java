// Stand-in for the song.image.crop image library: keeps the image file last chosen in the image selector.
package song.image.crop;

import java.io.File;

public class HDApp {
    private static final HDApp INSTANCE = new HDApp();
    private File singleChooseFile;

    public static HDApp getInstance() {
        return INSTANCE;
    }

    public File getSingleChooseFile() {
        return singleChooseFile;
    }

    public void setSingleChooseFile(File file) {
        singleChooseFile = file;
    }
}
