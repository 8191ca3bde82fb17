/*
 * An empty class with no fields or methods; it carries no data.
 */
package com.dalvadex.welife.model;

public class All {

}
