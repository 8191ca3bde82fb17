/*
 * Pairs an int id with a text label, both set by the constructor.
 */
package com.dalvadex.welife.model;

public class Simple {
    public int id;
    public String text;
    public Simple(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
