/*
 * Holds one album's name, label, thumbnail path, count string and path, all set once in the
 * constructor and read through getters or the public fields.
 */
package com.nr.gallerylock.Image;

public class Album {

    public  String name;
    public  String label;
    public  String thumbnail;
    public  String count;
    public  String path;

    /**
     * The argument order differs from the field order: path comes before thumbnail.
     */
    public Album(String name, String label, String path, String thumbnail, String count){

        this.name = name;
        this.label = label;
        this.thumbnail = thumbnail;
        this.count = count;
        this.path = path;

    }

    public String getCount(){
        return count;
    }

    public String getName(){
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPath() {
        return path;
    }


}
