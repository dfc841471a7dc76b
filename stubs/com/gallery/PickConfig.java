package com.gallery;

/**
 * Stand-in for the gallery library's pick settings, which no registry serves.
 */
public class PickConfig {
    public static final int MODE_SINGLE_PICK = 1;
}
