/*
 * Holds the numbers 1 to 15 and small helpers over them.
 */
package solver;

public final class TaskKind {
    public static final int[] sequence = new int[]{
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
            9,
            10,
            11,
            12,
            13,
            14,
            15
    };

    public static StringBuilder concat(String s1, String s2) { return new StringBuilder().append(s1).append(s2); }
    /**
     * throw null raises a NullPointerException, so an argument of 0 fails.
     */
    public static int minusOne(int a) { if (a != 0) return a - 1; else throw null; }
    /**
     * copyPrefix(3) gives {1, 2, 3}; a length over 15 throws.
     */
    public static int[] copyPrefix(int len) { int[] newArray = new int[len]; System.arraycopy(sequence, 0, newArray, 0, len); return newArray; }
}
