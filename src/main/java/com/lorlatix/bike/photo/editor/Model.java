package com.lorlatix.bike.photo.editor;

/**
 * One row of the font dialog: the sample text it shows.
 */
public class Model {

    /**
     * A row whose name was never set shows no text.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
