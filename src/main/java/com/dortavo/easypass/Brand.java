/*
 * Holds one stored entry as plain getters and setters: its name, site, login, password, card
 * number and extra info, three flags (template, favorite, private), a selection flag and two
 * separate identifiers. BrandLab fills these objects and keeps the integer identifier equal to the
 * entry's position in its sorted list.
 */
package com.dortavo.easypass;

public class Brand {
    /**
     * Database row id kept as a string; BrandLab sets it from Long.toString of the insert id and
     * its date sort reads it back with Integer.parseInt, so it must stay a whole-number string.
     */
    private String _id;
    /**
     * Position in BrandLab's list, not a database key; BrandLab.sortBrands rewrites it to 0, 1,
     * 2... after every sort, so it changes whenever the order changes.
     */
    private int id;
    private String brandName;
    private String brandLogin;
    private String brandSite;
    private String brandPassword;
    private String brandCardNumber;
    private String brandAddInfo;
    /**
     * Selection state for the display only, with no database column; BrandLab resets it to false
     * for every entry it builds from MainActivity's lists.
     */
    private boolean isBrandSelected;
    private boolean brandTemplate;
    private boolean brandFavorite;
    private boolean brandPrivate;

    public boolean isBrandTemplate() {
        return brandTemplate;
    }
    public void setBrandTemplate(boolean brandTemplate) {
        this.brandTemplate = brandTemplate;
    }

    public boolean isBrandSelected() {
        return isBrandSelected;
    }
    public void setBrandSelected(boolean brandSelected) {
        isBrandSelected = brandSelected;
    }

    public String getBrandCardNumber() {
        return brandCardNumber;
    }
    public void setBrandCardNumber(String brandCardNumber) {
        this.brandCardNumber = brandCardNumber;
    }

    public String getBrandAddInfo() {
        return brandAddInfo;
    }
    public void setBrandAddInfo(String brandAddInfo) {
        this.brandAddInfo = brandAddInfo;
    }

    public String getBrandSite() {
        return brandSite;
    }
    public void setBrandSite(String brandSite) {
        this.brandSite = brandSite;
    }

    public boolean isBrandFavorite() {
        return brandFavorite;
    }
    public void setBrandFavorite(boolean brandFavorite) {
        this.brandFavorite = brandFavorite;
    }

    public boolean isBrandPrivate() {
        return brandPrivate;
    }
    public void setBrandPrivate(boolean brandPrivate) {
        this.brandPrivate = brandPrivate;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public String get_id() { return _id; }
    public void set_id(String _id) { this._id = _id; }

    public String getBrandName() {
        return brandName;
    }
    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandLogin() {
        return brandLogin;
    }
    public void setBrandLogin(String brandLogin) {
        this.brandLogin = brandLogin;
    }

    public String getBrandPassword() {
        return brandPassword;
    }
    public void setBrandPassword(String brandPassword) {
        this.brandPassword = brandPassword;
    }
}
