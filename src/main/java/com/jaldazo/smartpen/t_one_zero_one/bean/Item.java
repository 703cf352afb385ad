package com.jaldazo.smartpen.t_one_zero_one.bean;

/**
 * Element type of the home screen's cover-flow list; it carries no data.
 */
public class Item {
}
