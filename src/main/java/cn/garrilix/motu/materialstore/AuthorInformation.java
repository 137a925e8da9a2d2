package cn.garrilix.motu.materialstore;

import java.io.Serializable;

/**
 * The author of a store product, as the material list gives it. Serializable because it travels
 * inside ProductInformation in the detail page's intent.
 */
public class AuthorInformation implements Serializable {
    public String mAuthorName;
    public int mAuthorId;
    public String mHeadUrl;
    public String mDescription;
    public String mSignature;
}
