/*
 * Receives an image download result as a single path string.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface DownImageCallBakc {
    void OnDownCallBcak(String path);
}
