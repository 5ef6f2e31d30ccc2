package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Legend: the stand-in chart draws no legend (the project turns it
 * off), so only setEnabled is there.
 */
public final class Legend extends ComponentBase {
}
