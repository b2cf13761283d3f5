/*
 * Turns a raw code string into a read-only state. The Builder asks ServiceCodec for the type. Only
 * when that type is A, B or C does it fill the label and info. Otherwise both stay null and
 * getValid returns false.
 */
package com.galvonex.hpplay.state;

import android.text.TextUtils;

public class ServiceState {
    private String label;
    private String type;
    private boolean valid;
    private String info;

    private ServiceState() {

    }

    public boolean getValid() {
        return valid;

    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getInfo() {
        return info;
    }

    public static class Builder {
        String rawCode;

        public Builder(String rawCode) {
            this.rawCode = rawCode;
        }


        public ServiceState build() {
            ServiceState state = new ServiceState();

            String type = ServiceCodec.decodeType(rawCode);

            state.type = type;
            // only the types A, B and C carry a label and info
            state.valid = TextUtils.equals(type, "A") || TextUtils.equals(type, "B") || TextUtils.equals(type, "C");

            // The label is resolved before the info because decodeInfo takes the label as an
            // input.
            if (state.getValid()) {
                String label = ServiceCodec.typeLabel(type);
                state.label = label;
                state.info = ServiceCodec.decodeInfo(rawCode, label);
            }

            return state;
        }
    }
}
