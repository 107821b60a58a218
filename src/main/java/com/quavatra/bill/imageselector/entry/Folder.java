/*
 * Groups images under a folder name, accepting an image only when it is non-null and its path
 * passes ImageFileChecker, with a flag recording whether the folder is selected.
 */
package com.quavatra.bill.imageselector.entry;

import com.quavatra.bill.imageselector.util.ImageFileChecker;

import java.util.ArrayList;

public class Folder {

    private String name;

    private ArrayList<Image> images;

    private boolean selected;

    public Folder(String name) {
        this.name = name;
    }

    public Folder(String name, ArrayList<Image> images) {
        this.name = name;
        this.images = images;
    }

    public void addImage(Image image) {
        // Rejected images are dropped without any signal, so callers cannot tell whether an add
        // succeeded.
        if(image == null || !ImageFileChecker.isValid(image.getPath())) return;
        // The list is created lazily, so getImages returns null until the first accepted image
        // when the folder was built with the name-only constructor.
        if(images == null) {
            images = new ArrayList<>();
        }
        images.add(image);
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "Folder{" +
                "name='" + name + '\'' +
                ", images=" + images +
                '}';
    }
}
