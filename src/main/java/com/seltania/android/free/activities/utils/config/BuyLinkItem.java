package com.seltania.android.free.activities.utils.config;

/**
 * One buy link, built either from a five-field config line or from a saved key/value pair.
 */
public class BuyLinkItem {
    private String country;
    private String metalCode;
    private String url;
    private String title;
    private Boolean enabled;

    /**
     * The constructor is used for creating buy link item within config "buy_links" item: <pre><code>
     * uuu,vvv,www,yyy,zzz
     * </code></pre>
     * <p/>
     * where:
     * <p/>
     * <li>uuu - Country code
     * <li>vvv - Metal code
     * <li>www - Buy link url
     * <li>yyy - Buy link title
     * <li>zzz - Enabled flag (0 means disabled)
     * <p/>
     *
     * @param configDataItem Item string
     */
    public BuyLinkItem(String configDataItem) {

        try {
            // Commas separate fields, so a URL or title containing a comma shifts later fields and
            // breaks parsing.
            String[] itemParts = configDataItem.split(",");

            for (int i = 0; i < itemParts.length; i++) {
                itemParts[i] = itemParts[i].trim();
            }
            country = itemParts[0];
            metalCode = itemParts[1];
            url = itemParts[2];
            title = itemParts[3];
            // Any nonzero integer means enabled; e.g. "2" gives true, "0" gives false.
            enabled = Integer.parseInt(itemParts[4]) != 0;
        } catch (Exception e) {
            // Fewer than five fields or a non-numeric flag surfaces here as
            // IllegalArgumentException.
            throw new IllegalArgumentException("BuyLinkItem has got incorrect data set. Root cause:", e);
        }
    }

    /**
     * Constructor for creation BuyLinkItem from previously saved key/value items:
     * <pre><code>uuu,vvv - www,yyy,zzz</code></pre>
     * where:
     * <p/>
     * <li>uuu - Country code
     * <li>vvv - Metal code
     * <li>www - Buy link url
     * <li>yyy - Buy link title
     * <li>zzz - Enabled flag
     * <p/>
     *
     * @param key   Key string
     * @param value Value string
     */
    public BuyLinkItem(String key, String value) {
        // Inverse of getKey/getValue; the flag is stored as "true"/"false", so it is read with
        // parseBoolean, not parseInt.
        String[] keyParts = key.split(",");
        String[] valueParts = value.split(",");

        country = keyParts[0];
        metalCode = keyParts[1];
        url = valueParts[0];
        title = valueParts[1];
        enabled = Boolean.parseBoolean(valueParts[2]);
    }

    /**
     * Used for obtaining key value for saving process
     *
     * @return Key value
     */
    public String getKey() {
        return country + "," + metalCode;
    }

    /**
     * Used for obtaining value for saving process
     *
     * @return Value value
     */
    public String getValue() {
        return url + "," + title + "," + enabled;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getEnabled() {
        return enabled;
    }
}
