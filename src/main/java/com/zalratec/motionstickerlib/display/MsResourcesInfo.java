package com.zalratec.motionstickerlib.display;

import java.util.HashMap;
import java.util.Map;

/**
 * The parts of one motion sticker. Each part (key: its name, e.g. "front") is an animation whose
 * frames lie in the sticker's folder under the part's name; loadOption tells BitmapLoader2 whether
 * that folder is in the app's assets or on disk.
 */
public class MsResourcesInfo {
    /** Frames are read from the app's assets. */
    public static final int LOAD_FROM_ASSETS = 1;
    /** Frames are read from files. */
    public static final int LOAD_FROM_FILE = 0;

    public String id;
    public int loadOption;
    public Map<String, MsSubResourcesInfo> subResources = new HashMap<>();

    public Map<String, MsSubResourcesInfo> getSubResources() {
        return subResources;
    }

    /**
     * One animated part of a sticker.
     */
    public static class MsSubResourcesInfo {
        public String name;
        /** The sticker's folder; the frames are in its sub-folder {@link #name}. */
        public String folder;
        public int frameCount;
        public int loadOption;
        /** Where a part hung below the face starts and how tall it is, in the sticker's design
         *  pixels (FaceStickerRenderer); 0 when the sticker gives none. */
        public int offset;
        public int size;
    }
}
