package com.evvidor.teamateservice.show.gmenu;

/** One help label of the global menu: the key position (1..20) and its text. */
public class KeyPosition {
    private int index;
    private String value;

    public KeyPosition(int index, String value) {
        this.index = index;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public String getValue() {
        return value;
    }
}
