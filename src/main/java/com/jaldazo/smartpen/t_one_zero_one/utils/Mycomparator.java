/*
 * Sorts Integers in descending order: the larger value comes first, and equal values compare as 0.
 */
package com.jaldazo.smartpen.t_one_zero_one.utils;

import java.util.Comparator;

public class Mycomparator implements Comparator<Integer>
{
    @Override
    public int compare(Integer lhs, Integer rhs)
    {
        if(lhs>rhs)
            return -1;
        if(lhs<rhs)
            return 1;

        return 0;
    }
}
