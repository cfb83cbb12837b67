/*
 * Lets a fragment report whether its setup has finished, and be initialised with an activity type
 * string.
 */
package com.t0750.dd.interfaces;

public interface IFragmentInit {

    boolean isInitComplete();

    void initWithActivityType(String activityType);
}
