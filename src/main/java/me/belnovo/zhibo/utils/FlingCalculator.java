/*
 * Predicts the distance in pixels and the duration in milliseconds of a fling at a given velocity.
 * It uses a spline-deceleration curve scaled by the screen density and the platform scroll
 * friction, and both public methods share the same logarithmic term.
 */
package me.belnovo.zhibo.utils;

import android.content.Context;
import android.view.ViewConfiguration;

public class FlingCalculator {


    private final float physicalCoeff;
    private final float inflexion = 0.35f;


    private float friction ;
    private float deceleration;

    public FlingCalculator(Context context) {

        friction = ViewConfiguration.getScrollFriction();
        deceleration =  (float) (Math.log(0.78) / Math.log(0.9));
        final float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        physicalCoeff = ppi
                * 386.0878f // gravity in inch/s^2
                * 0.84f;
    }


    private double getSplineDeceleration(int velocity) {
        return Math.log(inflexion * Math.abs(velocity) / (friction * physicalCoeff));
    }


    /**
     * For example, at density 1 with friction 0.015 and velocity 1000, l is about -0.80, giving
     * about 194 px and a duration of 555 ms. A velocity of 0 makes l negative infinity, so both
     * results are 0.
     */
    public double getFlingDistance(int velocity) {
        final double l = getSplineDeceleration(velocity);
        final double decelMinusOne = deceleration - 1.0;
        return friction * physicalCoeff * Math.exp(deceleration / decelMinusOne * l);
    }

    public int getFlingDuration(int velocity) {
        final double l = getSplineDeceleration(velocity);
        final double decelMinusOne = deceleration - 1.0;

        return (int) (1000.0 * Math.exp(l / decelMinusOne));
    }
}
