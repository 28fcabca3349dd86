/*
 * Callback contract through which an implementer receives one string result via processFinish.
 */
package com.peldevik.dumptrek2;

public interface AsyncResponse {

    void processFinish(String output);
}
