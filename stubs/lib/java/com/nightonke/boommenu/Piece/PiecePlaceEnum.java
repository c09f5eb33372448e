/*
 * Stand-in for the BoomMenu library (com.nightonke.boommenu), which no package registry serves
 * here. Written for this project from its callers: only what they use.
 */
package com.nightonke.boommenu.Piece;

/**
 * How many pieces (small bars) the button shows; one boom button is built per piece.
 */
public enum PiecePlaceEnum {
    HAM_3(3), HAM_4(4), HAM_5(5);

    private final int pieceNumber;

    PiecePlaceEnum(int pieceNumber) {
        this.pieceNumber = pieceNumber;
    }

    public int pieceNumber() {
        return pieceNumber;
    }
}
