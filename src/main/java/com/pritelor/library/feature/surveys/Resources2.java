package com.pritelor.library.feature.surveys;

/**
 * The styleable attributes of the surveys feature's widgets, under the names its code uses.
 */
public final class Resources2 {

    private Resources2() {
    }

    public static final class Styleable {

        public static final int[] DiscreteSeekBarWithTicks = R.styleable.DiscreteSeekBarWithTicks;
        public static final int DiscreteSeekBarWithTicks_dsbwt_tickMark =
                R.styleable.DiscreteSeekBarWithTicks_dsbwt_tickMark;
        public static final int DiscreteSeekBarWithTicks_dsbwt_tickMarkTint =
                R.styleable.DiscreteSeekBarWithTicks_dsbwt_tickMarkTint;
        public static final int DiscreteSeekBarWithTicks_dsbwt_tickMarkTintMode =
                R.styleable.DiscreteSeekBarWithTicks_dsbwt_tickMarkTintMode;

        private Styleable() {
        }
    }
}
