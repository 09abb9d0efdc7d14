// Stand-in for rentara's viewlibrary (not served): a header card, photo, name and detail lines.
package com.rentara.viewlibrary.view.customcell;

public class MyHeadBean extends CellBaseBean {
    private int default_photo;
    private String name;
    private String photo;
    private String[] strings;

    public int getDefault_photo() {
        return default_photo;
    }

    public void setDefault_photo(int default_photo) {
        this.default_photo = default_photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** A local image file, or empty for the default photo. */
    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String[] getStrings() {
        return strings;
    }

    public void setStrings(String[] strings) {
        this.strings = strings;
    }
}
