/*
 * Holds the C2D_MESSAGE permission string as a constant inside the nested permission class.
 */
package com.peldevik.dumptrek2;

/**
 * Permission names declared by this application.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.peldevik.dumptrek2.permission.C2D_MESSAGE";
    }
}
