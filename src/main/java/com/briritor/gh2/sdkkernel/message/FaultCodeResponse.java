package com.briritor.gh2.sdkkernel.message;

/**
 * The type Fault code response.
 */
public class FaultCodeResponse extends com.briritor.kernel.protocol.BaseMessage {
    private short faultCode;
    private byte statusByte;
    private boolean enabled;
    private boolean warning;
    private int model;
    private int level = 0;

    /**
     * Instantiates a new Fault code response.
     */
    public FaultCodeResponse() {
        super();
    }

    /**
     * Is enabled boolean.
     *
     * @return the boolean
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Is warning boolean.
     *
     * @return the boolean
     */
    public boolean isWarning() {
        return warning;
    }

    public int getModel() {
        return model;
    }

    @Override
    public void unpack(com.briritor.kernel.message.packet.PacketReader packet) {
        // Reads a 16-bit fault code, then one status byte. The status flags are derived straight
        // away, so isEnabled, getModel, getLevel and isWarning reflect the last packet read.
        unpackHeader(packet);
        setFaultCode(packet.getShort());
        setStatusByte(packet.getByte());
        parseStatusByte();
    }
    /**
     * Has fault boolean.
     *
     * @return the boolean
     */
    public boolean hasFault()
    {
        // Any set bit counts as a fault, and a code of 0 means none.
        return faultCode != 0 ;
    }

    /**
     * Set status byte.
     *
     * @param mStatusByte the status byte
     */
    public void setStatusByte(byte mStatusByte)
    {
        this.statusByte = mStatusByte;
    }

    /**
     * Gets fault code.
     *
     * @return the fault code
     */
    public short getFaultCode() {
        return faultCode;
    }

    /**
     * Sets fault code.
     *
     * @param faultCode the fault code
     */
    public void setFaultCode(short faultCode) {
        this.faultCode = faultCode;
    }

    public byte getGimbalStatus() {
        return statusByte;
    }

    public int getLevel()
    {
        return level;
    }

    @Override
    public String toString() {
        return "FaultCodeResponse{" +
                "rpt=" + (int) getRpt() +
                ", version=" + (int) getVersion() +
                ", cmdId=" + (int) getCmdId() +
                ", commanType=" + (int) getCommandType() +
                ", faultCode=" + faultCode + " " + toBitString() +
                " model " + model +
                '}';
    }

    /**
     * To bit string string.
     *
     * @return the string
     */
    public String toBitString()
    {
        StringBuilder builder =  new StringBuilder();
        // Bits are listed from bit 0 upward, so the leftmost digit is the least significant. For
        // example, 0x0005 gives "1-0-1-0-" followed by twelve more "0-".
        for (int i = 0; i< 16; i++)
        {
            builder.append(faultCode >> i & 0x01);
            builder.append("-");
        }
        return builder.toString();
    }

    /**
     * Maps the first set fault bit, in priority order, to a category;
     * 1 when bit 1 is set or none of the listed bits is set.
     */
    public int getFaultCategory()
    {
        int faultCategory = 1;
        // The checks run in this fixed priority. For example, 0x0202 gives 1 because bit 1 wins
        // over bit 9, and 0x0210 gives 2 because bit 9 is checked before bit 4.
        if ((faultCode >> 0x01 & 0x01) == 1)
        {
            faultCategory = 1;
        }
        else if (((faultCode >> 0x09) & 0x01) == 1)
        {
            faultCategory = 2;
        }
        else if (((faultCode >> 0x04) & 0x01) == 1)
        {
            faultCategory = 3;
        }
        else if (((faultCode >> 0x02) & 0x01) == 1 )
        {
            faultCategory = 4;
        }
        else if (((faultCode >> 0x03) & 0x01) == 1 )
        {
            faultCategory = 5;
        }
        else if (((faultCode >> 0x00) & 0x01) == 1 )
        {
            faultCategory = 6;
        }
        else if (((faultCode >> 0x06) & 0x01) == 1 )
        {
            faultCategory = 7;
        }
        else if (((faultCode >> 0x0B) & 0x01) == 1 )
        {
            faultCategory = 8;
        }
        else if (((faultCode >> 0x0C) & 0x01) == 1 )
        {
            faultCategory = 9;
        }
        return faultCategory;
    }

    public void parseStatusByte()
    {
        // Status byte layout: bit 0 is enabled, bits 1-3 are model, bit 5 is warning, bits 6-7 are
        // level, and bit 4 is ignored. For example, 0xC7 gives enabled true, model 3, warning
        // false, level 3.
        enabled = (statusByte & 0x01) == 1;
        // Masking with 0xFF before the shift stops sign extension, so level stays in 0..3 even for
        // a negative byte.
        level = (statusByte & 0xFF) >> 6;
        model = (statusByte >> 1) & 0x7;
        warning = ((statusByte >> 5) & 0x1) == 1;
    }


}
