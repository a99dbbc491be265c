package stub;

/**
 * The IR battle's other side for the x9 drone stand-in: an opponent drone. The app joins with
 * g1 c0x13 type 1 and its id (16 bits), and reports itself out with type 0. While both are in the
 * game the opponent shoots the app's drone every 1.5 s; each hit shows in FlightInfo (float at 43,
 * the left IR receiver: the shooter's id) until a stick frame acknowledges it (bit 1 of byte 16).
 * The app's drone going out after hits is a kill it scores. Each app fire (g4 c0x14) that reaches
 * the drone takes one of the opponent's 4 lives; with none left it is out and revives 10 s later.
 */
public class DroneBattle {
    static final int ID = 0x2A17, LIVES = 4;
    static final long FIRE_PERIOD = 1500, REVIVE_DELAY = 10000;
    public volatile boolean appInGame;
    public volatile int appId, hits, kills, shotsTaken, lives = LIVES;
    private int hitsSinceJoin, pendingHit;
    private long lastShot, revivesAt;

    /** The game's part of a command: join or out, fire, hit acknowledged. */
    synchronized void command(int g, int c, byte[] p) {
        if (g == 1 && c == 0x13) {
            if (p[3] == 0 && appInGame && hitsSinceJoin > 0) kills++;
            appInGame = p[3] != 0;
            appId = (p[4] & 0xFF) | (p[5] & 0xFF) << 8;
            hitsSinceJoin = 0;
            pendingHit = 0;
            lastShot = System.currentTimeMillis();
        } else if (g == 4 && c == 0x14) {
            shotsTaken++;
            if (lives > 0 && --lives == 0) revivesAt = System.currentTimeMillis() + REVIVE_DELAY;
        } else if (g == 4 && c == 1 && (p[16] & 2) != 0) {
            pendingHit = 0;
        }
    }

    /** The shooter's id the app's drone feels now, 0 for none. */
    synchronized int hitSource() {
        long now = System.currentTimeMillis();
        if (lives == 0 && now >= revivesAt) lives = LIVES;
        if (appInGame && lives > 0 && pendingHit == 0 && now - lastShot >= FIRE_PERIOD) {
            lastShot = now;
            pendingHit = ID;
            hits++;
            hitsSinceJoin++;
        }
        return pendingHit;
    }
}
