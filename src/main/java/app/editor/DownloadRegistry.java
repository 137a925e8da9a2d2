package app.editor;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.garrilix.motu.materialstore.ProductType;

/**
 * The legacy store's downloads: the tasks running now, keyed by product id, and the material
 * packs already unpacked into the accessory folder (one folder per product id, see
 * ProductDownloadTask). Packs on disk are read in on first use.
 */
public class DownloadRegistry {
    private static DownloadRegistry instance;

    private final Map<String, ProductDownloadTask> tasks = new HashMap<>();
    private List<IconFolderList> materials;

    public static synchronized DownloadRegistry getInstance() {
        if (instance == null) {
            instance = new DownloadRegistry();
        }
        return instance;
    }

    public synchronized ProductDownloadTask getTask(String productId) {
        return tasks.get(productId);
    }

    /**
     * Registers the task and starts it; it removes itself when it ends.
     */
    public synchronized void putTask(String productId, ProductDownloadTask task) {
        tasks.put(productId, task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public synchronized void removeTask(String productId) {
        tasks.remove(productId);
    }

    public synchronized void add(IconFolderList material) {
        loadMaterials();
        for (IconFolderList known : materials) {
            if (known.getName().equals(material.getName())) {
                return;
            }
        }
        materials.add(material);
    }

    /**
     * Product ids of the unpacked packs, newest download last.
     */
    public synchronized List<Integer> getDownloadedIds() {
        loadMaterials();
        List<Integer> ids = new ArrayList<>();
        for (IconFolderList material : materials) {
            ids.add(Integer.valueOf(new File(material.getName()).getName()));
        }
        return ids;
    }

    /**
     * Reads the pack folders once: every folder named by a number that holds an img folder.
     */
    private void loadMaterials() {
        if (materials != null) {
            return;
        }
        materials = new ArrayList<>();
        String root = ProductTypeMap.getDefaultName(ProductType.ACCESSORY, true);
        File[] folders = root == null ? null : new File(root).listFiles();
        if (folders == null) {
            return;
        }
        for (File folder : folders) {
            if (folder.getName().matches("\\d+") && new File(folder, "img").isDirectory()) {
                materials.add(new IconFolderList(folder.getPath()));
            }
        }
    }
}
