package com.galvonex.qrcode;

/**
 * The text of a decoded QR code.
 */
public class QrCodeResult {
    private final String text;

    public QrCodeResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
