package com.briritor.stubs.gimbal;

import com.briritor.kernel.protocol.packet.CommandPacket;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A stand-in addition to GimbalStandIn (the gh2 gimbal under Robolectric): how its gimbal
 * calibration ends, and the firmware it takes through the C1 ... CC exchange. From C1 on, the C9
 * chunks of a module (the frame header's cmdId: 3 gimbal, 8 handle) are kept in order; the closing
 * CC of level 2 installs the image, whose first two bytes (little-endian) are its version, and the
 * module reports that version on 193 from then on. blockSize is the largest chunk the gimbal takes.
 */
public class GimbalMaintenanceStandIn {
    private static final Map<GimbalStandIn, GimbalMaintenanceStandIn> all = new WeakHashMap<>();
    /** True: the calibration reports a failure (state bit 0) instead of running to 100 %. */
    public boolean failCalibration;
    public int blockSize = 128;
    private final ByteArrayOutputStream gimbalImage = new ByteArrayOutputStream();
    private final ByteArrayOutputStream handleImage = new ByteArrayOutputStream();

    public static synchronized GimbalMaintenanceStandIn of(GimbalStandIn gimbal) {
        GimbalMaintenanceStandIn extra = all.get(gimbal);
        if (extra == null) {
            extra = new GimbalMaintenanceStandIn();
            all.put(gimbal, extra);
        }
        return extra;
    }

    /** The state bits of the calibration reply (50, cmdId 13). */
    int calibrationState() {
        return failCalibration ? 1 : 0;
    }

    private ByteArrayOutputStream image(CommandPacket p) {
        return GimbalStandIn.targetOf(p) == 8 ? handleImage : gimbalImage;
    }

    /** One upgrade frame, its payload after [9][id][seq] in `in`. */
    void upgrade(GimbalStandIn gimbal, CommandPacket p, ByteBuffer in) {
        ByteBuffer data = in.duplicate();
        ByteArrayOutputStream image = image(p);
        if (p.getMsgId() == 0xC1) {
            image.reset();
        } else if (p.getMsgId() == 0xC9) {
            data.getShort();
            image.write(data.array(), data.position(), data.remaining());
        } else if (p.getMsgId() == 0xCC && data.get() == 2 && image.size() >= 2) {
            byte[] b = image.toByteArray();
            int version = (b[0] & 0xFF) | (b[1] & 0xFF) << 8;
            if (image == handleImage) {
                gimbal.handleVersion = version;
            } else {
                gimbal.gimbalVersion = version;
            }
        }
    }
}
