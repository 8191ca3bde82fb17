/*
 * Holds a single image URL in a public field.
 */
package com.dalvadex.welife.model;

public class Image {
    public String imageUrl;
}
