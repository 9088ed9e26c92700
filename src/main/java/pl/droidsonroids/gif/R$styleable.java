/*
 * Static block fixes four int constants, two at 0 and two at 1, and two int arrays of two entries
 * each; the private constructor blocks instances.
 */
package pl.droidsonroids.gif;

public final class R$styleable {

    public static final int I1;

    public static final int II;

    static {
        I1 = 0;
        II = 1;
        l = 0;
        lI = 1;
        I = new int[]{2130968973, 2130969023};
        Il = new int[]{2130968970, 2130969226};
    }

    public static final int[] I;

    private R$styleable() {
    }

    public static final int[] Il;
    public static final int l;
    public static final int lI;
}
