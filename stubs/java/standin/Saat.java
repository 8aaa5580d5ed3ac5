// Stand-in game's clock, not part of the real game: game time in milliseconds, 50 ms a client
// tick. The launcher points the mod's System.currentTimeMillis calls here.
package standin;

public final class Saat {
    private static long simdi = System.currentTimeMillis();

    private Saat() {
    }

    public static long currentTimeMillis() {
        return simdi;
    }

    static void ilerle(long ms) {
        simdi += ms;
    }
}
