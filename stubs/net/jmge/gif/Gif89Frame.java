// Stand-in for the Gif89Encoder API used by the ADE client; only the members the client calls, written for this project.
package net.jmge.gif;

/**
 * One frame of a GIF being encoded.
 */
public class Gif89Frame {

    private boolean interlaced;

    public void setInterlaced(boolean interlaced) {
        this.interlaced = interlaced;
    }

    boolean isInterlaced() {
        return interlaced;
    }
}
