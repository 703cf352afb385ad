/*
 * Two hooks, setMyAllText and setMyCancelText, for setting all-text and cancel-text content.
 */
package com.jaldazo.smartpen.t_one_zero_one.interfaces;

public interface SetMyTextContent {
    void setMyAllText();
    void setMyCancelText();
}
