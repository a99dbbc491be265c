package stub;

import java.nio.ByteBuffer;

/**
 * The camera of the x9 drone stand-in (group 2 commands). Its state as the app's main screen reads
 * it (status poll c0x12, bytes 3-6): 5 until the app has set up the stream (c0x0D), then 0 idle,
 * 3 while recording with the record seconds in bytes 51-54. c5 takes a photo, c3 / c4 start and
 * stop recording; each photo and video takes one of the card's 1024 places (the drone's
 * tfCardFiles), and with the card full they answer 9, the TF-card error.
 */
public class DroneCamera {
    static final int STATE_IDLE = 0, STATE_RECORDING = 3, STATE_NOT_READY = 5, TF_ERROR = 9, CARD_PLACES = 1024;
    private final DroneStandIn drone;
    /** Photos and videos taken since the stand-in started. */
    public volatile int photos, videos;
    public volatile boolean streamReady, recording;
    private long recordStart;

    DroneCamera(DroneStandIn drone) {
        this.drone = drone;
    }

    /** Applies camera command c and writes its reply after the 3 header bytes of r. */
    void command(int c, ByteBuffer r) {
        boolean full = drone.tfCardFiles >= CARD_PLACES;
        if (c == 0x0D) {
            streamReady = true;
        } else if (c == 5) {
            if (!full) {
                photos++;
                drone.tfCardFiles++;
            }
            r.put((byte) 0).put((byte) (full ? TF_ERROR : 0));
        } else if (c == 3) {
            if (full) {
                r.put((byte) TF_ERROR);
            } else {
                recording = true;
                recordStart = System.currentTimeMillis();
            }
        } else if (c == 4) {
            if (recording) {
                videos++;
                drone.tfCardFiles++;
            } else {
                r.put((byte) 1);
            }
            recording = false;
        } else if (c == 0x12) {
            r.putInt(!streamReady ? STATE_NOT_READY : recording ? STATE_RECORDING : STATE_IDLE).position(51);
            r.putInt(recording ? (int) ((System.currentTimeMillis() - recordStart) / 1000) : 0);
        }
    }
}
