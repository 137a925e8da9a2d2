package app.editor;

public final class ResourceIds3 {
    /**
     * Raw resource id values. They stay valid only while the resource table assigns the same ids.
     */
    public static final int RES_ID_FIRST = 2131623936;
    public static final int RES_ID_SECOND = 2131623939;
    public static final int RES_ID_THIRD = 2131623976;
}
